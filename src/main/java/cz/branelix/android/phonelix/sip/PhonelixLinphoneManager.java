/*
 * Wraps one Linphone core for the app. It copies bundled config and media files into app storage,
 * creates and tunes the core, registers SIP accounts, and places, accepts, pauses and ends calls.
 * It also drives video, camera, echo and encryption settings. Construction must run off the main
 * thread and be followed by postInit, which sets the domain and encryption, adds or re-enables one
 * proxy per account and starts a 20 ms timer that calls iterate on the core. Most public methods
 * and the timer task synchronize on this manager, so core calls and the library callbacks fired
 * during iterate do not interleave. Callbacks reach the app through a started CallService for
 * incoming calls, broadcasts and status intents for registration, and the PhonelixLinphoneListener
 * list for other call states and encryption changes.
 */
package cz.branelix.android.phonelix.sip;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.support.annotation.Nullable;
import android.support.v4.os.OperationCanceledException;
import android.view.SurfaceView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.AppStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.background.PhonelixNetworkStatus;
import cz.branelix.android.phonelix.call.PhonelixLinphoneListener;
import cz.branelix.android.phonelix.call.background.CallService;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixBuildConfig;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.phonelix.sip.SecurityProtocol;
import cz.branelix.phonelix.sip.SipAccount;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAddress.TransportType;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCall.State;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCallStats;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneConference;
import org.linphone.core.LinphoneContent;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCore.AuthMethod;
import org.linphone.core.LinphoneCore.EcCalibratorStatus;
import org.linphone.core.LinphoneCore.GlobalState;
import org.linphone.core.LinphoneCore.LogCollectionUploadState;
import org.linphone.core.LinphoneCore.RegistrationState;
import org.linphone.core.LinphoneCore.RemoteProvisioningState;
import org.linphone.core.LinphoneCore.Transports;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneEvent;
import org.linphone.core.LinphoneFriend;
import org.linphone.core.LinphoneFriendList;
import org.linphone.core.LinphoneInfoMessage;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PublishState;
import org.linphone.core.Reason;
import org.linphone.core.SubscriptionState;
import org.linphone.core.VideoSize;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration.AndroidCamera;

public class PhonelixLinphoneManager implements LinphoneCoreListener {
	private static final String TAG = "PhonelixLinphoneManager";
	private static final String LAST_GAIN_KEY = "lastGainKey";
	/**
	 * Action of the broadcast sent, with no extras, on every registration state change of any
	 * proxy.
	 */
	public static final String PROXY_REGISTRATION_CHANGE = "proxyRegistationChange";

	/**
	 * Call limit applied at start-up; callState lowers the core's limit to 1 once an incoming call
	 * arrives while it is the only live call.
	 */
	public static final int MAX_CALL_COUNT = 4;
	/**
	 * Registration expiry passed to setExpires on each new proxy, in seconds; 1800 seconds is
	 * thirty minutes.
	 */
	private static final int expirationTime = 1800;
	private static final int DEFAULT_PORT = 5060;
	/**
	 * Signalling port used for every transport when the "portSwitched" user preference is on,
	 * which is the default; getDomain also appends it to the domain.
	 */
	private static final int ALTERNATIVE_PORT = 6886;
	/**
	 * Microphone gain in dB used when no gain has been saved for the user.
	 */
	public static final int DEFAULT_MIC_GAIN = -2;

	public Context mContext;

	/**
	 * Preferences file named after the logged-in user's email, read for the transport protocol
	 * choice; the gain, port and echo flags come from PhonelixAcountService.getUserSharePreference
	 * instead.
	 */
	private SharedPreferences preferences;

	/**
	 * Set only at the end of a successful constructor run and cleared by destroy, so the
	 * no-argument getInstance returns null before init, after a failed init and after destroy.
	 */
	private static PhonelixLinphoneManager mInstance;

	private LinphoneCore mLinphoneCore;
	/**
	 * Updated on each IncomingReceived callback; it keeps pointing at that call after the call
	 * ends.
	 */
	private LinphoneCall lastIncomingCall;
	private Timer mTimer;
	private final Object singOutLock = new Object();

	/**
	 * Guards construction through getInstance(Context). isRunning is true while one thread is
	 * building the core, and other callers wait on this lock until notifyAll.
	 */
	private static final Object lock = new Object();
	private static boolean isRunning = false;
	/**
	 * Host with an optional ":6886" suffix, set by postInit through setDomain. It is null until
	 * then, so createIdentity and call need postInit first.
	 */
	@Nullable
	private String domain;
	/**
	 * Chosen media encryption. It stays null until postInit or switchDefaulProxy assigns it, so
	 * the core starts with no media encryption.
	 */
	public SecurityProtocol securityProtocol;

	/**
	 * Not synchronized; the callback loops catch ConcurrentModificationException when a listener
	 * is added or removed while an event is being delivered.
	 */
	private ArrayList<PhonelixLinphoneListener> phonelixLinphoneListeners = new ArrayList<>();
	/**
	 * SIP user names whose proxy has already been rebuilt after an "Unauthorized" registration.
	 * Each name gets at most one rebuild, which stops a rejected password from looping.
	 */
	private ArrayList<String> refreshedSipNumber = new ArrayList<>();

	/**
	 * File paths filled by linphonePreInit before the core is created; path is the app's private
	 * files directory.
	 */
	String path;
	String linphoneCoreConfig;
	String linphoneFactoryConfigFile;
	String rootCaPath;
	String holdPlaySong;

	/**
	 * Set in postInit: true only when the device has a front camera and more than one camera.
	 */
	public boolean isAbleToCameraSwitch;

	public static PhonelixLinphoneManager getInstance(Context context) throws InterruptedException {
		// If a build is in progress the caller waits once, then returns mInstance if that build
		// succeeded. Each call that finds mInstance null builds a new manager, and its constructor
		// sets mInstance only on success. The finally block clears the flag and wakes waiters even
		// when the constructor throws.
		synchronized (lock) {
			if (isRunning) {
				lock.wait();
			}
			if (mInstance == null) {
				isRunning = true;
				try {
					return new PhonelixLinphoneManager(context);
				} finally {
					isRunning = false;
					lock.notifyAll();
				}
			} else {
				return mInstance;
			}
		}
	}

	/**
	 * Creates nothing; returns null until a constructor run has succeeded.
	 */
	public static PhonelixLinphoneManager getInstance() {
		return mInstance;
	}

	/**
	 * 	this call is block and should be called on background thread
	 * @param context
	 */
	public PhonelixLinphoneManager(Context context) {
		// A call on the main looper throws NetworkOnMainThreadException before any state is set.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new NetworkOnMainThreadException();
		}

		mContext = context;
		preferences = mContext.getSharedPreferences(PhonelixAcountService.getUserEmail(mContext), Context.MODE_PRIVATE);
		//android port needs the below call to enable extra logs from Linphone lib
		LinphoneCoreFactory.instance().setDebugMode(true, "PhonelixLinphone");

		try {
			linphonePreInit();

			// The core gets this manager as its listener, plus the writable config and the factory
			// config copied to files. The timer is not running yet, so callbacks are not delivered
			// until postInit starts iterate.
			mLinphoneCore = LinphoneCoreFactory.instance().createLinphoneCore(this, linphoneCoreConfig, linphoneFactoryConfigFile, null, context);
			initLinphoneCoreValues();
			setUserAgent();
			// Reached only when creation and setup did not throw. On failure a RegistrationFailed
			// status carrying the exception message is sent, and mInstance stays unset.
			mInstance = this;// start has been called
		} catch (LinphoneCoreException | IOException e) {
			sendRegistrationStatus(LinphoneCore.RegistrationState.RegistrationFailed.toString(), e.getMessage());
			Log.e(TAG, "linphone Start error", e);

		}

		// Resets the build flag and wakes threads blocked in getInstance(Context); notifyAll needs
		// the caller to hold lock, which getInstance(Context) does.
		isRunning = false;
		lock.notifyAll();
	}

	public LinphoneCall getLastIncomingCall() {
		return lastIncomingCall;
	}

	/**
	 * Normalises the domain through getDomain before storing it, so the stored value carries the
	 * alternative port when that preference is on.
	 */
	private void setDomain(String domain) {
		domain = getDomain(domain);
		Log.i(TAG, "domain: " + domain);
		this.domain = domain;
	}

	public void postInit(String domain, List<PhonelixSipAccount> accounts, SecurityProtocol securityProtocol) {
		// postInit needs a core from a successful constructor; with none it throws
		// NullPointerException at once.
		if (mLinphoneCore == null) {
			throw new NullPointerException("Core is not init. You have to init core before calls this constructor)");
		}
		// The domain must be set before the proxies are checked, because addLinphoneProxiConfig
		// builds the identity and auth info from it.
		setDomain(domain);
		this.securityProtocol = securityProtocol;
		setEncryption(securityProtocol);
		Log.i(TAG, "starting linphoneManager");
		try {
			checkLinphoneProxyConfig(accounts);

			isAbleToCameraSwitch = AndroidCameraConfiguration.hasFrontCamera() && AndroidCameraConfiguration.hasSeveralCameras();
			// Starts the timer that drives the core; until now nothing has been iterated, so the
			// registrations queued above only begin here.
			startIterate();
		} catch (LinphoneCoreException e) {
			sendRegistrationStatus(LinphoneCore.RegistrationState.RegistrationFailed.toString(), e.getMessage());
			Log.e(TAG, "linphone Start error", e);

		}

	}

	private String getDomain(String domain) {
		// Drops any ":port" suffix and, when the alternative port flag is on, appends ":6886". For
		// example "host:5060" becomes "host:6886", and it becomes "host" when the flag is off.
		// Stripping first makes repeated calls on an already processed domain give the same
		// result.
		domain = domain.split(":")[0];

		if (isAlternativePortEnable()) {
			domain += ":" + ALTERNATIVE_PORT;
		}
		return domain;
	}

	private boolean isAlternativePortEnable() {
		// Defaults to true when the user has never set "portSwitched".
		return PhonelixAcountService.getUserSharePreference(mContext).getBoolean("portSwitched", true);
	}

	private boolean isEchoCancetion() {
		// User setting for echo handling; defaults to true.
		return PhonelixAcountService.getUserSharePreference(mContext).getBoolean("isEchoCanceled", true);
	}

	private void checkLinphoneProxyConfig(List<PhonelixSipAccount> phonelixSipAccounts) throws LinphoneCoreException {
		// Each account is either re-enabled or added; one refreshRegisters afterwards asks the
		// core to re-register all proxies.
		for (PhonelixSipAccount phonelixSipAccount : phonelixSipAccounts) {
			checkLinphoneProxyConfig(phonelixSipAccount.getUserName(), phonelixSipAccount.getPassword(), phonelixSipAccount.isDefault());
		}
		refreshRegisters();
	}

	/**
	 * Check if left sipNumber is already register,
	 * if it's not try to do it
	 * @param phone
	 * @param password
	 * @param defaultAccount
	 */
	private void checkLinphoneProxyConfig(String phone, String password, boolean defaultAccount) throws LinphoneCoreException {
		// Matches existing proxies by the user part of their address only. The first match is
		// re-enabled for registration without changing its password, domain or transport; a new
		// proxy with the given credentials is created only when none matches.
		boolean proxyConfigExist = false;
		LinphoneProxyConfig[] linphoneProxyConfigs;
		linphoneProxyConfigs = mLinphoneCore.getProxyConfigList();
		for (LinphoneProxyConfig linphoneProxyConfig : linphoneProxyConfigs) {
			if (linphoneProxyConfig.getAddress().getUserName().equals(phone)) {
				LinphoneProxyConfig lpc = linphoneProxyConfig;
				lpc.edit().enableRegister(true).done();
				proxyConfigExist = true;
				break;
			}
		}
		Log.i(TAG, "checkLinphoneProxyConfig proxyConfig found: " + proxyConfigExist);

		if (!proxyConfigExist) {
			addLinphoneProxiConfig(phone, password, defaultAccount);
		}
	}


	private void addLinphoneProxiConfig(String phone, String password, boolean defaultAccount) throws LinphoneCoreException {

		// For example, phone "1001" with stored domain "host:6886" gives "sip:1001@host:6886".
		String createSip = createIdentity(phone);
		Log.i(TAG, "createSip:" + createSip);

		LinphoneProxyConfig lpc = mLinphoneCore.createProxyConfig();

		LinphoneAddress identity = LinphoneCoreFactory.instance().createLinphoneAddress(createSip);
		// The transport comes from the user preference and is carried on the identity, which is
		// reused below as the proxy URI.
		identity.setTransport(getTrasnportType());

		// Auth info is keyed by the user name and the current domain, and is added to the core
		// before the proxy so the first registration challenge can be answered.
		LinphoneAuthInfo authInfo = LinphoneCoreFactory.instance().createAuthInfo(identity.getUserName(), null, password, null, null, domain);

		mLinphoneCore.addAuthInfo(authInfo);

		lpc.setIdentity(createSip);
		lpc.setExpires(expirationTime);
		// The proxy is the identity URI itself, including the transport, so the registrar is the
		// same host and port as the identity's domain.
		lpc.setProxy(identity.asStringUriOnly());

		lpc.enableRegister(true);
		lpc.enableAvpf(true);
		lpc.enablePublish(false);

		mLinphoneCore.addProxyConfig(lpc);

		// Only a proxy flagged as default becomes the core's default; otherwise the core's
		// existing default is kept.
		if (defaultAccount) {
			mLinphoneCore.setDefaultProxyConfig(lpc);
		}

		Log.i(TAG, "addLinphoneProxiConfig complete");
	}

	/**
	 * Create Identity when we know domain
	 * @param phone
	 */
	private String createIdentity(String phone) {
		return "sip:" + phone + "@" + getDomain(domain);
	}

	private TransportType getTrasnportType() {
		TransportType typ;
		// The stored value is compared with the localised tls, tcp and udp strings, and a missing
		// preference means TLS. Any other value throws IllegalArgumentException, which escapes
		// addLinphoneProxiConfig and both switch methods.
		String transportType = preferences.getString("transportProtocolKey", mContext.getString(R.string.tls));

		if (transportType.equals(mContext.getString(R.string.tls))) {
			typ = TransportType.LinphoneTransportTls;

		} else if (transportType.equals(mContext.getString(R.string.tcp))) {
			typ = TransportType.LinphoneTransportTcp;

		} else if (transportType.equals(mContext.getString(R.string.udp))) {
			typ = TransportType.LinphoneTransportUdp;

		} else {
			throw new IllegalArgumentException("Transport type: " + transportType + ", is not valid");
		}
		return typ;
	}

	public LinphoneCore getLinphoneCore() {
		return mLinphoneCore;
	}

	public LinphoneCall[] getLinphoneCalls() {
		return mLinphoneCore.getCalls();
	}

	/**
	 * Filters out calls already in CallEnd, so the count reflects live calls; callState uses it to
	 * decide on one-call mode.
	 */
	public ArrayList<LinphoneCall> getLinphoneActualCalls() {
		ArrayList<LinphoneCall> actualLinphoneCalls = new ArrayList<>();
		LinphoneCall[] calls =  getLinphoneCalls();
		for (LinphoneCall call : calls) {
			if (call.getState() != LinphoneCall.State.CallEnd) {
				actualLinphoneCalls.add(call);
			}
		}
		return actualLinphoneCalls;
	}

	/**
	 * Synchronizing on this waits for a running iterate tick to finish. Failures are only logged,
	 * and the finally block clears the core and the singleton in every case, so getInstance()
	 * returns null afterwards.
	 */
	public synchronized void destroy() {
		Log.i(TAG, "Linphone going to be destroyed....");
		try {
			// Auth infos and proxies are dropped first, then the timer is cancelled so no further
			// iterate is scheduled, and only then is the core destroyed.
			clearAllSipRegistrations();
			if (mTimer != null) {
				mTimer.cancel();
			}
			Log.i(TAG, "Timer stop");
			mLinphoneCore.destroy();
			Log.i(TAG, "Linphone destroyed");
		} catch (Throwable t) {
			Log.e(TAG, "linphone deystroy error", t);
		} finally {
			mLinphoneCore = null;
			mInstance = null;
		}
	}

	private void startIterate() {
		// Each tick takes this manager's monitor, so iterate and every library callback it fires
		// run on the timer thread under the same lock the synchronized methods use. After destroy
		// the null check turns ticks into no-ops.
		final TimerTask lTask = new TimerTask() {
			@Override
			public void run() {

				synchronized (PhonelixLinphoneManager.this) {

					if (mLinphoneCore != null) {
						mLinphoneCore.iterate();
					}

				}
			}
		};
		// iterate the core every 20 ms (fixed delay)
		mTimer = new Timer("Phonelix scheduler");
		mTimer.schedule(lTask, 0, 20);
	}

	/**
	 * Removes credentials and proxies from the core without waiting for unregistration to
	 * complete.
	 */
	public synchronized void clearAllSipRegistrations() {
		mLinphoneCore.clearAuthInfos();
		mLinphoneCore.clearProxyConfigs();
	}

	public synchronized void unregisterAllProxyes() {
		// Only turns registration off on each proxy; the proxies and auth infos stay in the core.
		if (mLinphoneCore != null) {
			LinphoneProxyConfig[] linphoneProxyConfigs;
			linphoneProxyConfigs = getLinphoneCore().getProxyConfigList();
			for (LinphoneProxyConfig linphoneProxyConfig : linphoneProxyConfigs) {
				unregister(linphoneProxyConfig);
			}
		}
	}

	public synchronized void unregisterDefaultProxy() {
		Log.i(TAG, "unregistration start");
		// Expects a default proxy to exist.
		LinphoneProxyConfig defaultProxyConfig = getLinphoneCore().getDefaultProxyConfig();
		unregister(defaultProxyConfig);
		// wait(5) releases this manager's monitor between polls, letting the timer task run
		// iterate and process the unregistration; without that release the loop could not end.
		// Interrupts are printed and polling continues.
		while (defaultProxyConfig.isRegistered()) {
			try {
				wait(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Clears all proxies and credentials, not only the default one, once the default has
		// unregistered.
		clearAllSipRegistrations();
		Log.i(TAG, "unregistration complete");
	}

	public static synchronized void setStaticNetworkReachable(boolean isReachable) {
		// Static synchronized locks the class, not the instance. When no manager exists, the
		// NullPointerException is caught and only a warning is logged.
		try {
			getInstance().setNetworkReachable(isReachable);
		} catch (NullPointerException lE) {
			Log.w(TAG, "setStaticNetworkReachable error", lE);
		}
	}

	public synchronized void setNetworkReachable(boolean isReachable) {
		mLinphoneCore.setNetworkReachable(isReachable);
	}

	public synchronized void unregister(LinphoneProxyConfig proxyConfig) {
		// Registration changes sit between edit and done so the core applies them as one change.
		proxyConfig.edit();
		proxyConfig.enableRegister(false);
		proxyConfig.done();
	}

	public synchronized void refreshRegisters() {
		mLinphoneCore.refreshRegisters();
	}

	private synchronized void registerProxy(LinphoneProxyConfig proxyConfig) {
		Log.e(TAG, "registerProxy: " + proxyConfig.toString());
		proxyConfig.edit();
		proxyConfig.enableRegister(true);
		proxyConfig.done();
	}

	/**
	 * The security protocol field is set even when no proxy matches. Encryption is applied only on
	 * a match, and no match throws IllegalArgumentException.
	 */
	public synchronized void switchDefaulProxy(String userName, SecurityProtocol securityProtocol) {
		this.securityProtocol = securityProtocol;

		boolean proxyWasChanged = false;

		for (LinphoneProxyConfig linphoneProxyConfig : mLinphoneCore.getProxyConfigList()) {
			if (linphoneProxyConfig.getAddress().getUserName().equals(userName)) {
				mLinphoneCore.setDefaultProxyConfig(linphoneProxyConfig);
				setEncryption(securityProtocol);
				proxyWasChanged = true;
				break;
			}
		}
		if (!proxyWasChanged) {
			throw new IllegalArgumentException();
		}
	}

	public synchronized void switchDomain() throws LinphoneCoreException {
		// Rebuilds each proxy's identity and proxy URI from its user name with the current domain
		// and transport preference. It then resets the signalling ports, since the port flag may
		// have changed, and re-registers.
		for (LinphoneProxyConfig linphoneProxyConfig : mLinphoneCore.getProxyConfigList()) {
			linphoneProxyConfig.edit();

			String identityString = createIdentity(linphoneProxyConfig.getAddress().getUserName());
			LinphoneAddress identity = LinphoneCoreFactory.instance().createLinphoneAddress(identityString);
			identity.setTransport(getTrasnportType());

			linphoneProxyConfig.setAddress(identity);
			linphoneProxyConfig.setProxy(identity.toString());

			linphoneProxyConfig.done();
		}
		setLinphoneTransportSignalPorts();
		refreshRegisters();
	}

	/**
	 * Like switchDomain, but leaves signaling ports untouched.
	 */
	public synchronized void switchTransportProtocol() throws LinphoneCoreException {
		// Same rebuild as switchDomain, used for a changed transport preference; it does not call
		// setLinphoneTransportSignalPorts.
		for (LinphoneProxyConfig linphoneProxyConfig : mLinphoneCore.getProxyConfigList()) {
			linphoneProxyConfig.edit();

			String identityString = createIdentity(linphoneProxyConfig.getAddress().getUserName());
			LinphoneAddress identity = LinphoneCoreFactory.instance().createLinphoneAddress(identityString);

			identity.setTransport(getTrasnportType());

			linphoneProxyConfig.setAddress(identity);
			linphoneProxyConfig.setProxy(identity.toString());

			linphoneProxyConfig.done();
		}
		refreshRegisters();
	}

	private synchronized void setUserAgent() {
		// The user agent includes the device name; the version falls back to "version error" if
		// the package lookup throws.
		String userAgent = "PHONElix - Android: " + PhonelixBuildConfig.getDeviceName();
		String appVersion = "version error";

		try {
			appVersion = PhonelixBuildConfig.getVersion(mContext);
		} catch (PackageManager.NameNotFoundException lE) {
			// not possible
		}
		mLinphoneCore.setUserAgent(userAgent, appVersion);
	}

	private synchronized void initLinphoneCoreValues() {
		// Applied once after core creation, in this order: file paths, limits, saved mic gain,
		// keep-alive and adaptive rate, echo setup, media encryption, reachability, no ring file,
		// video, ports, audio defaults and the front camera.
		int availableCores = Runtime.getRuntime().availableProcessors();

		mLinphoneCore.setZrtpSecretsCache(path + "/zrtp_secrets");
		mLinphoneCore.setRootCA(rootCaPath);
		mLinphoneCore.setPlayFile(holdPlaySong);
		mLinphoneCore.setCpuCount(availableCores);

		mLinphoneCore.setMaxCalls(MAX_CALL_COUNT);
		// Timeouts are in seconds: 60 for an unanswered incoming call and 5 without RTP on a
		// running call.
		mLinphoneCore.setIncomingTimeout(60);
		mLinphoneCore.setNortpTimeout(5);
		setMicGain(getLastGainInDb(mContext));

		mLinphoneCore.enableKeepAlive(true);
		mLinphoneCore.enableAdaptiveRateControl(true);

		setEcho();

		// securityProtocol is still null during construction, so getLinphoneEncryption yields None
		// until postInit sets the chosen protocol.
		mLinphoneCore.setMediaEncryption(getLinphoneEncryption(securityProtocol));
		setNetworkReachable(true);

		mLinphoneCore.setRing(null);

		// Video capture and display are enabled, but the policy neither starts nor accepts video
		// automatically; call sets the policy for each outgoing call.
		mLinphoneCore.enableVideo(true, true);
		mLinphoneCore.setVideoPolicy(false, false);

		setLinphoneTransportSignalPorts();

		setToDefault();

		setCam(false);
	}

	public void setLinphoneTransportSignalPorts() {
		// -1 asks for a random free port, per the overload below; 6886 is used when the port flag
		// is on.
		int port = -1;

		if (isAlternativePortEnable()) {
			port = ALTERNATIVE_PORT;
		}
		setLinphoneTransportSignalPorts(port);
	}

	/**
	 *
	 * @param port -1 if should be used random idle port
	 */
	private void setLinphoneTransportSignalPorts(int port) {
		// The same port is used for TCP, TLS and UDP.
		Transports transports = new Transports();
		transports.tcp = port;
		transports.tls = port;
		transports.udp = port;
		mLinphoneCore.setSignalingTransportPorts(transports);
	}

	public synchronized boolean shouldUserEchoCancellation() {
		boolean echo;
		// Software echo cancellation is wanted only when the device lacks a built-in canceller.
		if (mLinphoneCore.hasBuiltInEchoCanceler()) {
			echo = false;
		} else {
			echo = true;
		}
		return echo;
	}

	public synchronized void setEcho() {
		// Does nothing when the user setting is off, leaving whatever the core config set.
		if (isEchoCancetion()) {
			if (shouldUserEchoCancellation()) {
				mLinphoneCore.enableEchoCancellation(true);
				startEchoCalibration();
			} else {
				mLinphoneCore.enableEchoCancellation(false);
			}
		}
	}

	private synchronized void startEchoCalibration() {
		Log.e(TAG, "startEchoCalibration call");
		// Calibration runs only when the core reports it is needed. Its listener turns
		// cancellation off when no echo is found, and keeps it on after a normal result or a
		// failed calibration.
		if (mLinphoneCore.needsEchoCalibration()) {
			try {
				Log.e(TAG, "startEchoCalibration start");
				mLinphoneCore.startEchoCalibration(new LinphoneCoreListenerBase() {
					@Override
					public void ecCalibrationStatus(LinphoneCore lc, EcCalibratorStatus status, int delay_ms, Object data) {
						Log.i(TAG, "ecCalibrationStatus status: " + status + " delayMs: " + delay_ms);
						if (status == EcCalibratorStatus.DoneNoEcho) {
							mLinphoneCore.enableEchoCancellation(false);
						} else if (status == EcCalibratorStatus.Done) {
							mLinphoneCore.enableEchoCancellation(true);
						} else if (status == EcCalibratorStatus.Failed) {
							mLinphoneCore.enableEchoCancellation(true);
						}
					}
				});
			} catch (LinphoneCoreException e) {
				Log.e(TAG, "startEchoCalibration faild", e);
			}
		}
	}


	private synchronized void linphonePreInit() {
		// The writable config, factory config, root CA bundle and hold music all live in the app's
		// files directory.
		path = mContext.getFilesDir().getAbsolutePath();
		linphoneCoreConfig = path + "/.linphonerc";
		linphoneFactoryConfigFile = path + "/linphonerc";
		rootCaPath = path + "/rootca.pem";
		holdPlaySong = path + "/hold_linphone.mkv";

		// copyIfNotExist keeps files already present, so a changed config survives restarts. A
		// copy failure is only logged, and core creation goes ahead.
		try {
			PhonelixFileManager.copyIfNotExist(mContext, R.raw.linphone_core_config, linphoneCoreConfig);
			PhonelixFileManager.copyIfNotExist(mContext, R.raw.linphonerc_factory, linphoneFactoryConfigFile);
			PhonelixFileManager.copyIfNotExist(mContext, R.raw.rootca, rootCaPath);
			PhonelixFileManager.copyIfNotExist(mContext, R.raw.hold_linphone, holdPlaySong);
		} catch (IOException e) {
			Log.e(TAG, "initLinphoneCoreValues error", e);
		}
	}

	@Override
	public void globalState(LinphoneCore lc, GlobalState state, String message) {
		Log.i(TAG, "Global state: " + state + "(" + message + ")");
	}

	/**
	 * IncomingReceived is handled here and is not passed to listeners. The call is remembered and
	 * CallService is started with the caller's user name and an audio-only flag. If it is the only
	 * live call, the core's limit drops to 1 so no further call comes in. Every other state goes
	 * to the listeners.
	 */
	@Override
	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
		if (state == LinphoneCall.State.IncomingReceived) {
			lastIncomingCall = call;
			Intent intent = new Intent(mContext, CallService.class);
			intent.setAction("incomingCall");
			intent.putExtra("data1", call.getRemoteAddress().getUserName());
			intent.putExtra("startAsVideoCall", false);
			mContext.startService(intent);
			if (getLinphoneActualCalls().size() == 1) {//we can get another second call so we switch to only one call mode
				synchronized (this) {
					mLinphoneCore.setMaxCalls(1);
				}
			}
		} else {
			callStateUpdate(call, state, message);
		}
	}

	private void callStateUpdate(LinphoneCall call, LinphoneCall.State state, @Nullable String message) {
		Log.d(TAG, "callStateUpdate called");

		// Runs on the timer thread inside iterate. A listener that changes the list during
		// delivery stops delivery to the remaining listeners for that event.
		if (phonelixLinphoneListeners != null) {
			try {
				for (PhonelixLinphoneListener listener : phonelixLinphoneListeners) {
					listener.callStatusUpdate(call, state, message);
				}
			} catch (ConcurrentModificationException e) {
				Log.w(TAG, "callStateUpdate erro", e);
			}
		}
	}

	private void callEncryptionChanged(LinphoneCall call) {
		Log.d(TAG, "callEncryptionChanged called");

		if (phonelixLinphoneListeners != null) {
			try {
				for (PhonelixLinphoneListener listener : phonelixLinphoneListeners) {
					listener.callEncryptionChanged(call);
				}
			} catch (ConcurrentModificationException e) {
				Log.w(TAG, "callStateUpdate erro", e);
			}
		}
	}

	@Override
	public void authInfoRequested(LinphoneCore lc, String realm, String username, String Domain) {
		Log.i(TAG, "authInfoRequested called");

	}

	@Override
	public void authenticationRequested(LinphoneCore lc, LinphoneAuthInfo authInfo, AuthMethod method) {
	}

	@Override
	public void callStatsUpdated(LinphoneCore lc, LinphoneCall call, LinphoneCallStats stats) {
		Log.d(TAG, "callStatsUpdated " + call.toString());
		Log.d(TAG, "callStatsUpdated " + stats);
	}

	@Override
	public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken) {
		callEncryptionChanged(call);
	}

	/**
	 * Every change on any proxy sends the PROXY_REGISTRATION_CHANGE broadcast. An "Unauthorized"
	 * message for a user not yet refreshed rebuilds that proxy with credentials fetched again;
	 * otherwise only changes on the default proxy are reported as registration status.
	 */
	@Override
	public void registrationState(LinphoneCore lc, LinphoneProxyConfig proxy, RegistrationState state, String message) {
		Log.i(TAG, "registration state: " + state + "(" + message + ")");

		sendProxyRegistrationChange();
		if (message.equals("Unauthorized") && !hasBeenRefreshed(proxy)) {
			refreshOldProxi(proxy);
		} else if (proxy == lc.getDefaultProxyConfig()) {
			sendRegistrationStatus(state.toString(), message);
		}

	}

	private void sendProxyRegistrationChange() {
		Intent intent = new Intent(PROXY_REGISTRATION_CHANGE);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Any exception from the rebuild is logged and reported as RegistrationFailed with its
	 * message.
	 */
	private void refreshOldProxi(LinphoneProxyConfig proxy) {
		try {
			refreshOldProxiOrThrow(proxy);
		} catch (Exception e) {
			Log.e(TAG, "refreshOldProxi error", e);
			sendRegistrationStatus(LinphoneCore.RegistrationState.RegistrationFailed.toString(), e.getMessage());
		}
	}

	private boolean hasBeenRefreshed(LinphoneProxyConfig proxy) {
		String sipNumber = proxy.getAddress().getUserName();
		return refreshedSipNumber.contains(sipNumber);
	}

	private synchronized void refreshOldProxiOrThrow(LinphoneProxyConfig proxy) throws Exception {
		// Whether the proxy was the default is read before removal, because afterwards it can no
		// longer be compared with the default. If the account fetch throws, the proxy stays
		// removed.
		String sipNumber = proxy.getAddress().getUserName();

		boolean isDefault = (proxy == mLinphoneCore.getDefaultProxyConfig());
		mLinphoneCore.removeProxyConfig(proxy);
		// The user name is recorded before the new proxy is added, so an Unauthorized reply to the
		// rebuilt proxy is reported instead of triggering another fetch.
		WpServices wpServices = new WpServices(mContext);
		SipAccount sipAccount = wpServices.getSipAcount(sipNumber);
		refreshedSipNumber.add(sipNumber);
		addLinphoneProxiConfig(sipAccount.getUsername(), sipAccount.getPassword(), isDefault);
	}

	/**
	 * Status goes out through AppStatus with the LINPHONE_REGISTRATION_STATE action, carrying the
	 * state name as "msg" and the reason text as "errorType".
	 */
	private void sendRegistrationStatus(String msgString, String errorType) {
		Intent intent = new Intent();
		intent.setAction("com.phonelix.android.LINPHONE_REGISTRATION_STATE");
		intent.putExtra("msg", msgString);
		intent.putExtra("errorType", errorType);
		AppStatus.statusUpdate(mContext, intent);
	}

	@Override
	public void newSubscriptionRequest(LinphoneCore lc, LinphoneFriend lf, String url) {
		Log.i(TAG, "newSubscriptionRequest called url: " + url);

	}

	@Override
	public void notifyPresenceReceived(LinphoneCore lc, LinphoneFriend lf) {
	}

	@Override
	public void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message) {
	}

	@Override
	public void messageReceivedUnableToDecrypted(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message) {
	}

	@Override
	public void networkReachableChanged(LinphoneCore lc, boolean enable) {
		Log.i(TAG, "networkReachableChanged: " + enable);
	}

	@Override
	public void isComposingReceived(LinphoneCore lc, LinphoneChatRoom cr) {
		Log.i(TAG, "Composing received from " + cr.getPeerAddress().asString());
	}

	@Override
	public void dtmfReceived(LinphoneCore lc, LinphoneCall call, int digit) {
		Log.i(TAG, "dtmfReceived called: " + digit);
	}

	@Override
	public void ecCalibrationStatus(LinphoneCore lc, EcCalibratorStatus status, int delay_ms, Object data) {
		Log.i(TAG, "ecCalibrationStatus called: " + status);
	}

	@Override
	public void uploadProgressIndication(LinphoneCore lc, int offset, int total) {
		Log.i(TAG, "uploadProgressIndication called");
	}

	@Override
	public void uploadStateChanged(LinphoneCore lc, LogCollectionUploadState state, String info) {
		Log.i(TAG, "uploadStateChange called");
	}

	@Override
	public void friendListCreated(LinphoneCore lc, LinphoneFriendList list) {
	}

	@Override
	public void friendListRemoved(LinphoneCore lc, LinphoneFriendList list) {
	}

	@Override
	public void notifyReceived(LinphoneCore lc, LinphoneCall call, LinphoneAddress from, byte[] event) {
		Log.i(TAG, "notifyReceived called, from " + from + ",event: " + event.toString());
	}

	@Override
	public void transferState(LinphoneCore lc, LinphoneCall call, State new_call_state) {
		Log.i(TAG, "transferState called, newstate: " + new_call_state);
	}

	@Override
	public void infoReceived(LinphoneCore lc, LinphoneCall call, LinphoneInfoMessage info) {
		Log.i(TAG, "infoReceived called, info: " + info);
	}

	@Override
	public void subscriptionStateChanged(LinphoneCore lc, LinphoneEvent ev, SubscriptionState state) {
		Log.i(TAG, "subscriptionStateChanged called, state: " + state);
	}

	@Override
	public void notifyReceived(LinphoneCore lc, LinphoneEvent ev, String eventName, LinphoneContent content) {
		Log.i(TAG, "Notify received: " + eventName + " -> " + content.getDataAsString());
	}

	@Override
	public void publishStateChanged(LinphoneCore lc, LinphoneEvent ev, PublishState state) {
		Log.i(TAG, "publishStateChanged called,event:" + ev + ", state: " + state);
	}

	@Override
	public void configuringStatus(LinphoneCore lc, RemoteProvisioningState state, String message) {
		Log.i(TAG, "Configuration state: " + state + "(" + message + ")");
	}

	@Override
	public void show(LinphoneCore lc) {
		Log.d(TAG, "show called");

	}

	@Override
	public void displayStatus(LinphoneCore lc, String message) {
		Log.i(TAG, "displayStatus called: " + message);
	}

	@Override
	public void displayMessage(LinphoneCore lc, String message) {
		Log.i(TAG, "displayMessage called: " + message);
	}

	@Override
	public void displayWarning(LinphoneCore lc, String message) {
		Log.i(TAG, "displayWarning called: " + message);
	}

	@Override
	public void fileTransferProgressIndication(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, int progress) {
		Log.i(TAG, "fileTransferProgressIndication");
	}

	@Override
	public void fileTransferRecv(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, byte[] buffer, int size) {
		Log.i(TAG, "fileTransferRecv called");
	}

	@Override
	public int fileTransferSend(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, ByteBuffer buffer, int size) {
		Log.i(TAG, "fileTransferSend called");
		return 0;
	}


	/**
	 * @throws IllegalStateException if the default identity can't be parsed
	 */
	public synchronized String getCurrentSipNumber() {
		// Parses the default proxy's identity and returns its user part; for example
		// "sip:1001@host:6886" gives "1001". A parse failure is logged and turned into
		// IllegalStateException.
		String identity = mLinphoneCore.getDefaultProxyConfig().getIdentity();
		try {
			return LinphoneCoreFactory.instance().createLinphoneAddress(identity).getUserName();
		} catch (LinphoneCoreException e) {
			Log.e(TAG, "getCurrentSipNumber error", e);
		}
		throw new IllegalStateException("Something wen wrong when try to confer identity: " + identity + " to Linphone adress");
	}

	/**
	 * check if userName is NOT configured as account
	 * @param userName
	 * @return
	 */
	public synchronized boolean isAbleToCallOnNumber(String userName) {
		// Returns false when the user name matches one of this device's own proxies, so a call to
		// an own account can be refused. It returns true otherwise, including when there are no
		// proxies.
		LinphoneProxyConfig[] proxies = mLinphoneCore.getProxyConfigList();
		boolean found = false;

		for (LinphoneProxyConfig proxy : proxies) {
			if (proxy.getAddress().getUserName().equals(userName)) {
				found = true;
				break;
			}
		}
		return !found;
	}

	public synchronized void call(String phoneNumber, boolean isVideo) throws LinphoneCoreException {
		// The video policy for outgoing calls is set for each call, and the accept side is left
		// false.
		mLinphoneCore.setVideoPolicy(isVideo, false);
		if (isVideo) {
			Log.i(TAG, "Call start...Video is enebla");
		} else {
			Log.i(TAG, "Call start...Video is disable");
		}

		Log.i(TAG, "Start call to: " + phoneNumber);

		// Same form as createIdentity, so the callee is addressed on the current domain and port.
		String destinationSip = "sip:" + phoneNumber + "@" + getDomain(domain);

		// drop the running calls' video while they run, then pause them before placing the new one
		disableAllVideo();
		pauseAllCalls();
		LinphoneAddress address = LinphoneCoreFactory.instance().createLinphoneAddress(destinationSip);
		// Default parameters for a new call, with low bandwidth decided by the network type.
		LinphoneCallParams params = checkLowBandWidht(null);

		// A null call means the invite could not be placed; this is only logged, and the earlier
		// pause is not undone.
		if (mLinphoneCore.inviteAddressWithParams(address, params) == null) {
			Log.w(TAG, "Could not place call to " + address);
			Log.w(TAG, "Aborting");
		}
	}

	public synchronized boolean isAbleToNextCall() {
		// Counts every call the core lists against the current limit, which may be 1 after an
		// incoming call.
		return (getLinphoneCalls().length < mLinphoneCore.getMaxCalls());
	}

	public synchronized void acceptCall(LinphoneCall call) throws LinphoneCoreException {
		Log.i(TAG, "Accept Linphone call: " + call);

		// Parameters are derived from the incoming call, with low bandwidth on unless the
		// connection counts as high bandwidth.
		LinphoneCallParams params = checkLowBandWidht(call);
		mLinphoneCore.acceptCallWithParams(call, params);
	}

	private LinphoneCallParams checkLowBandWidht(@Nullable LinphoneCall call) {

		LinphoneCallParams params = mLinphoneCore.createCallParams(call);

		// low bandwidth mode unless the connection is a high bandwidth one
		if (PhonelixNetworkStatus.isHighBandwidthConnection(mContext)) {
			params.enableLowBandwidth(false);
		} else {
			params.enableLowBandwidth(true);

		}
		return params;
	}

	/**
	 * Declines with reason Declined.
	 */
	public synchronized void decideCall(LinphoneCall call) {
		Log.i(TAG, "Decline Linphone call: " + call);
		mLinphoneCore.declineCall(call, Reason.Declined);
		Log.i(TAG, "Call decided...");
	}

	public synchronized void hangUpCall(LinphoneCall call) {
		Log.i(TAG, "HangUp called..." + call);
		mLinphoneCore.terminateCall(call);

	}

	public synchronized void hangUpAllCalls() {
		mLinphoneCore.terminateAllCalls();
	}

	/**
	 * Ignores a listener already in the list, so each one is notified once per event.
	 */
	public void addPhonelixLinphoneListener(PhonelixLinphoneListener phonelixLinphoneListener) {
		Log.d(TAG, "addPhonelixLinphoneListener called");
		if (!phonelixLinphoneListeners.contains(phonelixLinphoneListener)) {
			phonelixLinphoneListeners.add(phonelixLinphoneListener);
		}
	}

	public void removePhonelixLinphoneListener(PhonelixLinphoneListener phonelixLinphoneListener) {
		Log.d(TAG, "removePhonelixLinphoneListener called");
		phonelixLinphoneListeners.remove(phonelixLinphoneListener);
	}


	/**
	 * Returns the live list, not a copy, so changing it affects delivery.
	 */
	public ArrayList<PhonelixLinphoneListener> getPhonelixLinphoneListeners() {
		Log.d(TAG, "getPhonelixLinphoneListeners called");
		return phonelixLinphoneListeners;

	}

	/**
	 * Start-up audio and video defaults: mic on, speaker off and VGA as the preferred size.
	 */
	private synchronized void setToDefault() {


		mLinphoneCore.muteMic(false);
		mLinphoneCore.enableSpeaker(false);

		mLinphoneCore.setPreferredVideoSize(VideoSize.VIDEO_SIZE_VGA);
	}

	public synchronized void micMute(boolean muteMic) {
		mLinphoneCore.muteMic(muteMic);
	}
	public synchronized void enableSpeaker(boolean enable) {
		mLinphoneCore.enableSpeaker(enable);
	}

	/**
	 * Enable disable echo on outgoing audio stream.
	 * If speaker is enabled, echo limiter is enabled and echo cancellation disabled, otherwise the opposite.
	 */
	public synchronized void updateEcho() {
		// With the speaker on, each call gets the echo limiter and no canceller; with it off, the
		// reverse. Both helpers do nothing when echo handling is off or a built-in canceller
		// exists.
		boolean isSpeaker = mLinphoneCore.isSpeakerEnabled();
		LinphoneCall[] allLinphoneCalls = getLinphoneCalls();
		for (LinphoneCall linphoneCall : allLinphoneCalls) {
			if (linphoneCall != null) {
				enableEchoCancellation(linphoneCall, !isSpeaker);
				enableEchoLimiter(linphoneCall, isSpeaker);
			}
		}

	}

	private void enableEchoCancellation(LinphoneCall linphoneCall, boolean enable) {
		if (isEchoCancetion() && shouldUserEchoCancellation()) {
			Log.d(TAG, "enableEchoCancellation: " + enable);
			linphoneCall.enableEchoCancellation(enable);
		}
	}

	private void enableEchoLimiter(LinphoneCall linphoneCall, boolean enable) {
		if (isEchoCancetion() && shouldUserEchoCancellation()) {
			Log.d(TAG, "enableEchoLimiter: " + enable);
			linphoneCall.enableEchoLimiter(enable);
		}
	}

	public synchronized void pauseCall(LinphoneCall call) {
		mLinphoneCore.pauseCall(call);
	}

	public synchronized void pauseAllCalls() {
		Log.d(TAG, "pauseAllCalls");
		mLinphoneCore.pauseAllCalls();
	}

	private void disableAllVideo() {
		disableAllVideo(null);
	}

	/**
	 * Only acts when more than one call exists, and only on running calls: the engine does not
	 * update a held call. startVideo can throw OperationCanceledException, which propagates to the
	 * caller.
	 */
	private void disableAllVideo(@Nullable LinphoneCall linphoneCallToSkip) {
		// Each matching call gets startVideo with false: its camera is switched off and video is
		// removed from its parameters through updateCall.
		LinphoneCall[] allLinphoneCalls = getLinphoneCalls();
		if (allLinphoneCalls.length > 1) {
			for (LinphoneCall linphoneCall : allLinphoneCalls) {
				if (linphoneCall != linphoneCallToSkip && linphoneCall.getState() == LinphoneCall.State.StreamsRunning) {
					startVideo(linphoneCall, false);
				}
			}
		}
	}

	public synchronized void resumeCall(LinphoneCall linphoneCall) {
		// Every call is paused first, so only the resumed call is active afterwards.
		pauseAllCalls();
		mLinphoneCore.resumeCall(linphoneCall);
	}

	private int updateVideoStatusCall(LinphoneCall linphoneCall, boolean isVideo) {
		// A null call returns 0, the same as success, without touching the core. Otherwise the
		// camera is switched and the call is updated with video on or off, and the core's result
		// is returned, non-zero meaning failure.
		if (linphoneCall == null) {
			return 0;
		}

		Log.e(TAG, "Video call change. Video running " + isVideo);
		linphoneCall.enableCamera(isVideo);
		LinphoneCallParams linphoneCallParams = mLinphoneCore.createCallParams(linphoneCall);

		linphoneCallParams.setVideoEnabled(isVideo);
		return mLinphoneCore.updateCall(linphoneCall, linphoneCallParams);
	}

	public void startVideo(LinphoneCall call, boolean videoEnabled) {
		// Throws OperationCanceledException with a user-facing message while an update is already
		// in progress, when the core's update fails, or when video is requested on a device
		// without video support. Turning video off on such a device does nothing.
		if (call.getState() == LinphoneCall.State.CallUpdating) {
			throw new OperationCanceledException(mContext.getString(R.string.cant_change_this_item_not_try_it_in_a_moment));
		}

		if (getLinphoneCore().isVideoSupported()) {
			int result = updateVideoStatusCall(call, videoEnabled);
			if (result != 0) {
				throw new OperationCanceledException(mContext.getString(R.string.operation_failed));
			}
		} else {
			if (videoEnabled) {
				throw new OperationCanceledException(mContext.getString(R.string.your_device_not_support_video));
			}

		}

	}

	public synchronized void setVideoWindow(AndroidVideoWindowImpl androidVideoWindowImpl) {
		mLinphoneCore.setVideoWindow(androidVideoWindowImpl);
	}

	public synchronized void setPreviewWindow(SurfaceView preview) {
		mLinphoneCore.setPreviewWindow(preview);
	}

	public synchronized void enableCamera(LinphoneCall call, boolean enable) {

		// Refused while the call is updating; otherwise only the camera flag changes, and the call
		// is updated with parameters copied from itself.
		if (call.getState() == LinphoneCall.State.CallUpdating) {
			throw new OperationCanceledException(mContext.getString(R.string.cant_change_this_item_not_try_it_in_a_moment));
		}
        call.enableCamera(enable);

        mLinphoneCore.updateCall(call, mLinphoneCore.createCallParams(call));
	}

	public synchronized void setCam(boolean useBackCam) {
		// Picks the first camera whose facing matches the request. For example, cameras [back id
		// 0, front id 1] with useBackCam false give id 1; with no front camera, toUse stays null
		// and id 0 is used.
		AndroidCamera[] cameras = AndroidCameraConfiguration.retrieveCameras();
		AndroidCamera toUse = null;
		for (AndroidCamera androidCamera : cameras) {
			if (!androidCamera.frontFacing && useBackCam) {
				toUse = androidCamera;
				break;
			} else if (androidCamera.frontFacing && !useBackCam) {
				toUse = androidCamera;
				break;
			}

		}
		// falls back to camera ID 0 when no matching camera is found
		int id = 0;
		if (toUse != null) {
			id = toUse.id;
		}

		mLinphoneCore.setVideoDevice(id);
		Log.i(TAG, "Linphone set DefCam as BackCam");
	}

	public boolean isCurentFrontentCamera() {
		// True only when the core's current video device id belongs to a front-facing camera.
		int id = mLinphoneCore.getVideoDevice();

		AndroidCamera[] cameras = AndroidCameraConfiguration.retrieveCameras();

		for (AndroidCamera androidCamera : cameras) {
			if (androidCamera.frontFacing && id == androidCamera.id) {
				return true;
			}

		}
		return false;
	}

	public synchronized int changeVideoSize(LinphoneCall call, VideoSize videoSize) {
		// Stores the preferred size in the core, then updates the call and returns the updateCall
		// result.
		mLinphoneCore.setPreferredVideoSize(videoSize);
		return mLinphoneCore.updateCall(call, null);
	}

	/**
	 * Not synchronized; applies the gain to the core without saving it, since saveLastGain is
	 * separate.
	 */
	public void setMicGain(float db) {
		mLinphoneCore.setMicrophoneGain(db);
	}

	/**
	 * @param call
	 * @param useBackCam default camera is set in {@link #initLinphoneCoreValues() })}
	 * @return <code> 0 </code> if successful, -1 otherwise.
	 */
	public synchronized int changeCam(LinphoneCall call, boolean useBackCam) {
		// The core's capture device changes first, then the call is updated so the new camera
		// takes effect.
		setCam(useBackCam);
		return mLinphoneCore.updateCall(call, null);
	}

	public synchronized void rotationChange(int newRotation) {
		Log.d(TAG, "Phone orientation changed to " + newRotation);
		// Ignored after destroy. The current call is updated only if its camera and video are
		// enabled, so audio-only calls are not re-negotiated.
		if (mLinphoneCore == null) {
			return;
		}

		setDeviceRotation(newRotation);
		LinphoneCall call = mLinphoneCore.getCurrentCall();

		if (call != null && call.cameraEnabled()
				&& call.getCurrentParams().getVideoEnabled()) {
			mLinphoneCore.updateCall(call, null);
		}

	}

	/**
	 * Should be called first if we want to change correctly video status
	 * @param rotation
	 */
	public synchronized void setDeviceRotation(int rotation) {
		// Convert device rotation to linphone's internal representation
		rotation = (360 - rotation) % 360;
		// For example, 90 becomes 270, 270 becomes 90 and 0 stays 0; with no core the value is
		// dropped.
		if (mLinphoneCore != null) {
			mLinphoneCore.setDeviceRotation(rotation);
		}
	}

	public synchronized void setEncryption(SecurityProtocol securityProtocol) {
		// Only the core default changes; calls already running keep their encryption.
		setEncryption(getLinphoneEncryption(securityProtocol));
	}

	public void setEncryption(LinphoneCore.MediaEncryption mediaEncryption) {
		mLinphoneCore.setMediaEncryption(mediaEncryption);
	}

	/**
	 * Per-call variant: copies the call's parameters, sets the encryption and returns the core's
	 * updateCall result.
	 */
	@Deprecated
	public synchronized int setEncryption(LinphoneCore.MediaEncryption mediaEncryption, LinphoneCall call) {
		Log.d(TAG, "coreEncryption: " + mLinphoneCore.getMediaEncryption());

		Log.i(TAG, "setEncryption:" + mediaEncryption);

		LinphoneCallParams linphoneCallParams = mLinphoneCore.createCallParams(call);
		linphoneCallParams.setMediaEnctyption(mediaEncryption);

		return mLinphoneCore.updateCall(call, linphoneCallParams);
	}

	public static LinphoneCore.MediaEncryption getLinphoneEncryption(SecurityProtocol securityProtocol) {
		LinphoneCore.MediaEncryption linphoneMediaEncryption;
		// Optimistic and strict variants map to the same engine mode; null or any other protocol
		// gives None.
		if (securityProtocol == SecurityProtocol.SDES_OPTIMISTIC || securityProtocol == SecurityProtocol.SDES_STRICT) {
			linphoneMediaEncryption = LinphoneCore.MediaEncryption.SRTP;
		} else if (securityProtocol == SecurityProtocol.ZRTP_OPTIMISTIC || securityProtocol == SecurityProtocol.ZRTP_STRICT) {
			linphoneMediaEncryption = LinphoneCore.MediaEncryption.ZRTP;
		} else if (securityProtocol == SecurityProtocol.DTLS_OPTIMISTIC || securityProtocol == SecurityProtocol.DTLS_STRICT) {
			linphoneMediaEncryption = LinphoneCore.MediaEncryption.DTLS;
		} else {
			linphoneMediaEncryption = LinphoneCore.MediaEncryption.None;
		}
		return linphoneMediaEncryption;
	}

	public static boolean isOnline() {
		boolean isOnline;
		try {
			// Any missing link (no manager, no core or no default proxy) throws
			// NullPointerException, which is reported as offline.
			isOnline = getInstance().getLinphoneCore().getDefaultProxyConfig().isRegistered();
		} catch (NullPointerException e) {
			isOnline = false;
			Log.e(TAG, "isOnline error", e);
		}
		return isOnline;
	}

	public static void setDefaultMicGain(Context context) {
		// Stores -2 dB as the last gain; initLinphoneCoreValues applies the saved gain when a core
		// is created.
		saveLastGain(context, DEFAULT_MIC_GAIN);
	}

	public static void saveLastGain(Context context, float lastGain) {
		Log.d(TAG, "saveLastGain: " + lastGain);
		SharedPreferences gainPref = PhonelixAcountService.getUserSharePreference(context);
		SharedPreferences.Editor editor = gainPref.edit();
		editor.putFloat(LAST_GAIN_KEY, lastGain);
		editor.apply();
	}

	public static float getLastGainInDb(Context context) {
		SharedPreferences gainPref = PhonelixAcountService.getUserSharePreference(context);
		// Reads the user's stored gain, or -2 dB if none was saved.
		float gain = gainPref.getFloat(LAST_GAIN_KEY, DEFAULT_MIC_GAIN);
		Log.d(TAG, "getLastGainInDb: " + gain);
		return gain;
	}

	public synchronized boolean isInConference() {
		return mLinphoneCore.isInConference();
	}

	/**
	 * Conference operations go straight to the core and need a live core.
	 */
	public synchronized void addAllToConference() {
		mLinphoneCore.addAllToConference();
	}

	public synchronized void removeFromConference(LinphoneCall linphoneCall) {
		mLinphoneCore.removeFromConference(linphoneCall);
	}

	public synchronized void leaveConference() {
		mLinphoneCore.leaveConference();
	}

	/**
	 * Unlike the other conference methods, this one is not synchronized.
	 */
	public void terminateConference() {
		mLinphoneCore.terminateConference();
	}

	public  synchronized LinphoneConference getConference() {
		return mLinphoneCore.getConference();
	}

}
