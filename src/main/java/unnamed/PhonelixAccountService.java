/*
 * Defines a one-method Binder interface with its receiving stub and calling proxy. Callers obtain
 * an instance through asInterface; the proxy writes the interface token and transacts, and the
 * stub's onTransact checks that token, runs isLocalTask and writes an empty, exception-free reply.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PhonelixAccountService extends IInterface {
	
	public void isLocalTask () throws RemoteException;
	
	/**
	 * Binder stub that dispatches incoming transactions to {@link PhonelixAccountService}.
	 */
	public  abstract class PhonelixAccountServiceStub extends Binder implements
			PhonelixAccountService {

		/**
		 * Proxy and stub must use this same token, since the proxy writes it and the stub enforces
		 * it.
		 */
		private static final String DESCRIPTOR = "com.phonelix.android.debug.IPhonelixAcountServiceBinder";	
		static final int TRANSACTION_isLocalTask 	= IBinder.FIRST_CALL_TRANSACTION;
		
		/**
		 * Registers this stub under the interface token
		 */
		public PhonelixAccountServiceStub() {
			// Registering here lets queryLocalInterface on this binder return the stub itself.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Cast an IBinder object into an PhonelixAccountService interface, generating a proxy if
		 * needed.
		 * 
		 * @param binder The association binder
		 * @return association binder or null
		 */
		public static PhonelixAccountService asInterface(IBinder binder) {
			
			if (binder == null)
				return null;
			
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			
			// In the same process the stub comes back directly, so calls skip parceling.
			if ((iInterface != null) && (iInterface instanceof PhonelixAccountService))
				return (PhonelixAccountService) iInterface;
			
			return new AccountServiceProxy(binder);
		}
		

		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel src, Parcel dst, int flags) throws RemoteException {

			switch (code) {
			
			case INTERFACE_TRANSACTION: {
				dst.writeString(DESCRIPTOR);
				return true;
			}
			
			case TRANSACTION_isLocalTask: {
				// Throws if the token written by the proxy does not match.
				src.enforceInterface(DESCRIPTOR);
				this.isLocalTask();
				// The proxy's readException expects this header in the reply.
				dst.writeNoException();
				
				return true;
			}
			}
			
		
			// Codes not handled above go to the Binder default.
			return super.onTransact(code, src, dst, flags);
		}

		static class AccountServiceProxy implements PhonelixAccountService {

			private IBinder remote;
			
			AccountServiceProxy(IBinder remote) {
				this.remote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return this.remote;
			}


			@Override
			public void isLocalTask() throws RemoteException {
				Parcel src = Parcel.obtain();
				Parcel dst = Parcel.obtain();
				
				try {
					src.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 makes the call synchronous, blocking until the reply is filled.
					this.remote.transact(TRANSACTION_isLocalTask, src, dst, 0);
					dst.readException();
				} finally {
					// Recycling in finally returns both parcels to the pool even when transact
					// throws.
					dst.recycle();
					src.recycle();
				}
				
			}			
		}
	}
}
