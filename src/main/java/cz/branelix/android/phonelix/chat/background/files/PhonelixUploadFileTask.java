/*
 * Runs one file upload for a chat message record on a background thread, keyed by the integer id
 * read from the start intent. doInBackground checks that the client is online and that the
 * running-task list is not full, then hands the file to an XEP0363 uploader with this task as its
 * listener. The uploader's callbacks store the slot URL, report upload start to the main thread,
 * forward throttled progress and finally trigger sending a chat message to a group room or a
 * one-to-one chat. Record status goes to SENDED or NOT_SENDED in both item and database, and
 * onPostExecute shows any returned error text before telling the listener the task ended.
 */
package cz.branelix.android.phonelix.chat.background.files;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.example.smack.files.ChatFileParams;
import com.example.smack.files.ChatType;
import com.example.smack.files.IdNotMatchException;
import com.example.smack.files.UploadFileListener;
import com.example.smack.files.UploadFileLockMonitor;
import com.example.smack.files.XEP0363;
import com.example.smack.files.element.SlotIQ;
import com.example.smack.files.provider.ChatFileTransfer;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManagerSuperClass;
import cz.branelix.android.phonelix.chat.background.PhonelixChatOfflineException;
import cz.branelix.android.phonelix.chat.background.PhonelixChatSuperClass;
import cz.branelix.android.phonelix.chat.background.muc.PhonelixMultiUserChatManager;
import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.ChatRecordUriParams;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixBuildConfig;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jxmpp.jid.EntityBareJid;

public class PhonelixUploadFileTask extends AsyncTask<Intent, Void, String>
		implements UploadFileListener {

	private final static String TAG = "PhonelixUploadFileTask";

	/**
	 * These keys carry the same strings as the service's keys, since the service passes its own
	 * start intent straight to this task.
	 */
	public static final String MSG_SYNCH_KEY = "msgSynchKey",
		   TEXT_KEY = "text",   TYPE_KEY = "type",
		   ADDRESS_KEY = "address",
		   ID_KEY = "id";

	private final Context context;
	private final ChatFileTransfer<?> file;
	/**
	 * Stays 0 until doInBackground reads the intent, so getId, cancel and isInterupted see 0
	 * before then.
	 */
	private int id;
	private String address;
	private final PhonelixChatManagerSuperClass phonelixChatManagerSuperClass;
	private final PhonelixChatManager phonelixChatManager;
	private final PhonelixUploadFileTaskListener listener;
	private final PhonelixMultiUserChatManager phonelixMultiUserChatManager;
	private long lastProgressUpdateTime;
	
	public interface PhonelixUploadFileTaskListener {
		void onPhonelixUploadFileTaskEnd(PhonelixUploadFileTask task);
	}

	public PhonelixUploadFileTask(Context context, ChatFileTransfer<?> file,
			PhonelixChatManagerSuperClass phonelixChatManagerSuperClass, PhonelixUploadFileTaskListener listener) {
		this.context = context;
		this.file = file;
		this.phonelixChatManagerSuperClass = phonelixChatManagerSuperClass;
		this.listener = listener;

		phonelixChatManager = new PhonelixChatManager(context);
		phonelixMultiUserChatManager = new PhonelixMultiUserChatManager(context);
	}

	@Override
	protected String doInBackground(Intent... intents) {
		String message = null;
		// The intent must carry extras; the id is read before anything else because the failure
		// paths below delete the record by it.
		id = intents[0].getExtras().getInt(ID_KEY);

		if (file != null) {
			try {
				PhonelixChatSuperClass.checkIfIsOnline();
			} catch (PhonelixChatOfflineException e) {
				// When offline, the record is removed outright and the returned text becomes the
				// toast in onPostExecute.
				phonelixChatManagerSuperClass.deleteItem(id);
				message = getString(R.string.cant_send_file_now);
				return message;
			}
		} else {
			throw new NullPointerException("File is null, you have set him befora start service");
		}

		// The service adds this task to the list before executing it, so the size counts this task
		// too: with 21 entries the check fails and the record is deleted.
		if (PhonelixUploadService.tasks.size() > 20) {
			phonelixChatManagerSuperClass.deleteItem(id);
			message = getString(R.string.to_many_files_send_at_this_moment);
			return message;
		}

		// The other intent extras are read only after the offline and count checks. The id is read
		// at the start so those checks act on the real record.
		Intent intent = intents[0];

		id = intent.getExtras().getInt(ID_KEY);
		String msgSynchKey = intent.getExtras().getString(MSG_SYNCH_KEY);
		address = intent.getExtras().getString(ADDRESS_KEY);
		String text = intent.getExtras().getString(TEXT_KEY);
		// The stored int type is mapped to the uploader's ChatType.
		ChatType chatFileType = PhonelixChatFileParams.getChatFileType(intent.getExtras().getInt(TYPE_KEY));
		
			try {
				// A task cancelled before this point skips the upload and returns null, so no
				// toast is shown.
				if (!isCancelled()) {
					sendFileRequest(String.valueOf(id), msgSynchKey, address, text, chatFileType, file);
				}

			} catch (IOException | SmackException | InterruptedException e) {
				Log.e(TAG, "sendFile error", e);
				phonelixChatManagerSuperClass.updateItem(id,
						PhonelixMessageStatus.NOT_SENDED);
				phonelixChatManagerSuperClass.updateDb(id,
						PhonelixMessageStatus.NOT_SENDED);
				PhonelixUploadService.onFileSendError(id);
				phonelixChatManagerSuperClass.unblockCheckNewData();
				message = getString(R.string.file_upload_error);

			} catch (XEP0363.ToManyFilesUploadException e) {
				phonelixChatManagerSuperClass.deleteItem(id);
				phonelixChatManagerSuperClass.unblockCheckNewData();
				message = getString(R.string.upload_to_match_files_in_short_time);
			}catch (XEP0363.LargeFileException e) {
				phonelixChatManagerSuperClass.deleteItem(id);
				phonelixChatManagerSuperClass.unblockCheckNewData();
				message = getString(R.string.file_is_too_large);
			}

		return message;
	}
	
	public void cancelByUser() {
	}
	
	/**
	 * Marks the record NOT_SENDED through onError, then cancels with thread interruption; the
	 * service calls this for every task when it ends.
	 */
	public void cancel(){
		onError(id, 20);
		super.cancel(true);
	}

	public int getId() {
		return id;
	}

	private String getString(int id) {
		return context.getString(id);
	}

	@Override
	protected void onPostExecute(String message) {
		super.onPostExecute(message);
		if (!isCancelled()) {
			if (message != null) {
				showToast(message);
			}
		}
		// Called whether or not a message was shown, so the service removes this task from its
		// list.
		listener.onPhonelixUploadFileTaskEnd(PhonelixUploadFileTask.this);
	}

	private void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	private void sendFileRequest(String id, String msgSynchKey, String address, String text, ChatType chatFileType, ChatFileTransfer<?> file) throws IOException, InterruptedException, NoResponseException, NotConnectedException, XEP0363.ToManyFilesUploadException, XEP0363.LargeFileException {
		// The anonymous subclass builds the subject with the same helper as createMessage, so
		// uploaded file and chat message share one subject.
		XEP0363 xep0363 = new XEP0363(PhonelixFileTransfer.getConnection(),
				PhonelixBuildConfig.CHAT_ADDRESS) {
			@Override
			public String createSubject(ChatFileParams chatFileParams) {
				return PhonelixChatFileParams.createSubject(chatFileParams);
			}

		};
		xep0363.setUploadFileListener(this);
		try {
			xep0363.sendFile(id, msgSynchKey, address, setText(text), chatFileType, file);
		} catch (NotConnectedException | InterruptedException
				| NoResponseException e) {
			Log.e(TAG, "sendFileError", e);
			// Rethrown so doInBackground's catch marks the record NOT_SENDED.
			throw e;
		}

	}
	
	/**
	 * A null text becomes the service's one-space text.
	 */
	private String setText(String text){
		return PhonelixUploadService.setText(text);
	}

	@Override
	public void onSlotRecivied(String id, SlotIQ slotIQ) {
		// Stores the slot's get URL on the record identified by the uploader's string id.
		phonelixChatManagerSuperClass.updateUriParamsId(id, slotIQ.getGet());
	}

	@Override
	public void onUploadStart(ChatFileParams chatFileParams,
			final UploadFileLockMonitor lock) {
		
		// If the task is already cancelled here, nothing is posted and the lock is neither set nor
		// notified.
		if (!isCancelled()) {
			final int id = getId(chatFileParams);
			Log.i(TAG, "onUploadStart id: " + id);
			ChatRecord chatRecord = phonelixChatManagerSuperClass.getChatRecord(id);
			// A record without URI params gets them, sized to the file, before the database
			// update.
			if (chatRecord.getChatRecordUriParams() == null) {
				chatRecord.setChatRecordUriParams(new ChatRecordUriParams(
						chatFileParams.getFileSize()));
			}
			phonelixChatManagerSuperClass.updateDb(chatFileParams);

			// Posting to the main looper makes the manager's onUploadStart run on the UI thread.
			Handler uiHandler = new Handler(Looper.getMainLooper());

			final ChatFileParams f = chatFileParams;
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					// notify must be called while holding the monitor, otherwise Java throws
					// IllegalMonitorStateException; the unlock flag is set in the same block.
					synchronized (lock) {
						phonelixChatManagerSuperClass.onUploadStart(id, f);
						lock.setUnlock(true);
						Log.d(TAG, "onUploadStart let notify lock");
						lock.notify();
						Log.d(TAG, "lock has been notified");
					}
				}
				
			});
		}
	}

	@Override
	public void onProgresReport(String id, long current, long max) {
		long millis = System.currentTimeMillis();

		long diff = millis - lastProgressUpdateTime;
		// lastProgressUpdateTime starts at 0, so the first report always passes. After a forwarded
		// report at time T, reports at T+300 and T+700 ms give 300 (dropped) and 700 (forwarded).
		if ((diff > 500)) {
			PhonelixUploadService.onFileSendProgress(getId(id), current, max);
			lastProgressUpdateTime = millis;
		}
	}

	@Override
	public void onSend(ChatFileParams chatFileParams) {
		int id = getId(chatFileParams);
		Log.i(TAG, "onSend id: " + id);
		try {
			// The bare recipient JID decides whether the message goes to a group room or a
			// one-to-one chat.
			if (isMultiUserChatMessage(chatFileParams)) {
				sendToMultiUserChat(chatFileParams);
			} else {
				sendMessage(chatFileParams);
			}
			// Status is set only after the message was handed to the connection without an
			// exception.
			phonelixChatManagerSuperClass.updateItem(id,
					PhonelixMessageStatus.SENDED);
			phonelixChatManagerSuperClass.updateDb(id,
					PhonelixMessageStatus.SENDED);
			PhonelixUploadService.onFileSend(chatFileParams);

		} catch (NotConnectedException | InterruptedException e) {
			Log.e(TAG, "onSend error", e);
			// A failed send marks the record NOT_SENDED like any other upload error.
			onError(id, 0);
		}
	}

	private boolean isMultiUserChatMessage(ChatFileParams chatFileParams) {
		return PhonelixChatSuperClass.isConferenceChat(chatFileParams
				.getToAsiBare());
	}

	private void sendToMultiUserChat(ChatFileParams chatFileParams)
			throws NotConnectedException, InterruptedException {
		// The full recipient string is used as the room name for the group chat lookup.
		String room = chatFileParams.getTo();
		MultiUserChat multiUserChat = phonelixMultiUserChatManager
				.getRoom(room);
		Message message = createMessage(chatFileParams);
		multiUserChat.sendMessage(message);

	}

	private void sendMessage(ChatFileParams chatFileParams)
			throws NotConnectedException, InterruptedException {
		ChatManager chatManager = ChatManager
				.getInstanceFor(PhonelixChatSuperClass.getConnection());
		EntityBareJid jid = chatFileParams.getToAsiBare();
		Chat chat = chatManager.chatWith(jid);
		Message message = createMessage(chatFileParams);
		chat.send(message);

	}

	private Message createMessage(ChatFileParams chatFileParams) {
		Message message = new Message();
		message.setBody(chatFileParams.getText());
		// The stanza id is the params' synch id, and the body is the params' text.
		message.setStanzaId(chatFileParams.getSynchMsgId());
		
		String subject = PhonelixChatFileParams.createSubject(chatFileParams);
		message.setSubject(subject);
		return message;
	}

	@Override
	public void onError(ChatFileParams chatFileParams, int idError) {
		onError(getId(chatFileParams), idError);
	}

	// Throws IdNotMatchException when the id does not belong to this task.
	@Override
	public boolean isInterupted(String idString) {

		if (String.valueOf(this.id).equals(idString)) {
			return isCancelled();
		} else {
			throw new IdNotMatchException();
		}
	}

	/**
	 * Keeps the record, marks it NOT_SENDED in item and database and notifies the service
	 * listener.
	 */
	private void onError(int id, int idError) {
		Log.e(TAG, "onError id: " + id);
		phonelixChatManagerSuperClass.updateItem(id,
				PhonelixMessageStatus.NOT_SENDED);
		phonelixChatManagerSuperClass.updateDb(id,
				PhonelixMessageStatus.NOT_SENDED);
		PhonelixUploadService.onFileSendError(id);
	}

	private int getId(ChatFileParams chatFileParams) {
		return getId(chatFileParams.getId());
	}

	private int getId(String idString) {
		// Throws NumberFormatException when the uploader passes a non-numeric id.
		return Integer.parseInt(idString);
	}

}
