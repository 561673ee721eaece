// Stands in for the Linphone SDK's LinphoneCore (a native SIP engine): keeps accounts, codecs and calls as state,
// with no media and no network. Changes are queued and iterate() delivers them to the listener on the caller's
// thread. The simulate*/remoteAcceptsVideo/setRejectedPassword members play the other side (the SIP server and
// the remote phone) for tests and the start.
package org.linphone.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.linphone.core.LinphoneCall.State;

public class LinphoneCore {
	public enum MediaEncryption { None, SRTP, ZRTP, DTLS }

	public enum RegistrationState { RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed }

	public enum EcCalibratorStatus { InProgress, Done, Failed, DoneNoEcho }

	public enum GlobalState { GlobalOff, GlobalStartup, GlobalOn, GlobalShutdown }

	public enum RemoteProvisioningState { ConfiguringSuccessful, ConfiguringFailed, ConfiguringSkipped }

	public enum LogCollectionUploadState { LogCollectionUploadStateInProgress, LogCollectionUploadStateDelivered, LogCollectionUploadStateNotDelivered }

	public enum AuthMethod { HttpDigest, Tls }

	public static class Transports {
		public int udp;
		public int tcp;
		public int tls;
	}

	/** The SIP server's side: user's registrations with this password are refused (401); null password clears. */
	private static final Map<String, String> REJECTED_PASSWORDS = new ConcurrentHashMap<>();

	public static void setRejectedPassword(String user, String password) {
		if (password == null) {
			REJECTED_PASSWORDS.remove(user);
		} else {
			REJECTED_PASSWORDS.put(user, password);
		}
	}

	private final LinphoneCoreListener listener;
	private final String userConfig;
	private final Map<String, Map<String, String>> config = new LinkedHashMap<>();
	private final PayloadType[] audioCodecs;
	private final PayloadType[] videoCodecs;
	private final Queue<Runnable> events = new ConcurrentLinkedQueue<>();
	private final List<LinphoneProxyConfig> proxies = new CopyOnWriteArrayList<>();
	private final List<LinphoneAuthInfo> authInfos = new CopyOnWriteArrayList<>();
	private final List<LinphoneCall> calls = new CopyOnWriteArrayList<>();
	private final LinphoneConference conference = new LinphoneConference();
	private final StringBuilder sentDtmfs = new StringBuilder();
	private LinphoneProxyConfig defaultProxy;
	private LinphoneCall currentCall;
	private boolean inConference;
	private int maxCalls = 5;
	private int incomingTimeout = 30;
	private MediaEncryption mediaEncryption = MediaEncryption.None;
	private boolean micMuted;
	private boolean speaker;
	private boolean echoCancellation;
	private float microphoneGain;
	private boolean networkReachable = true;
	private boolean videoAutoInitiate;
	private boolean videoAutoAccept;
	private VideoSize preferredVideoSize = VideoSize.VIDEO_SIZE_VGA;
	private int videoDevice;
	private Transports transports = new Transports();
	/** The remote phone's answer when this side asks to start video. */
	public boolean remoteAcceptsVideo = true;

	LinphoneCore(LinphoneCoreListener listener, String userConfig, String factoryConfig) throws IOException {
		this.listener = listener;
		this.userConfig = userConfig;
		readConfig(factoryConfig);
		readConfig(userConfig);
		audioCodecs = readCodecs("audio_codec_");
		videoCodecs = readCodecs("video_codec_");
	}

	private void readConfig(String path) throws IOException {
		if (path == null || !new File(path).exists()) {
			return;
		}
		Map<String, String> section = null;
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.startsWith("[") && line.endsWith("]")) {
				section = config.computeIfAbsent(line.substring(1, line.length() - 1), k -> new LinkedHashMap<>());
			} else if (section != null && line.indexOf('=') > 0 && !line.startsWith("#")) {
				section.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
			}
		}
	}

	private PayloadType[] readCodecs(String prefix) {
		List<PayloadType> codecs = new ArrayList<>();
		for (int i = 0; config.containsKey(prefix + i); i++) {
			Map<String, String> s = config.get(prefix + i);
			codecs.add(new PayloadType(prefix + i, s.get("mime"), Integer.parseInt(s.getOrDefault("rate", "0")), !"0".equals(s.get("enabled"))));
		}
		return codecs.toArray(new PayloadType[0]);
	}

	/** Delivers the events queued so far (ones queued meanwhile wait for the next call) and times out unanswered calls. */
	public void iterate() {
		for (LinphoneCall call : calls) {
			if (call.state == State.IncomingReceived && !call.ending && System.currentTimeMillis() - call.createdAt > incomingTimeout * 1000L) {
				call.reason = Reason.NotAnswered;
				end(call, State.CallEnd, "Incoming call timeout");
			}
		}
		Runnable event;
		for (int n = events.size(); n > 0 && (event = events.poll()) != null; n--) {
			event.run();
		}
	}

	public void destroy() {
		events.clear();
		calls.clear();
		proxies.clear();
		authInfos.clear();
		conference.calls.clear();
		defaultProxy = null;
		currentCall = null;
	}

	// ---- accounts ----

	public LinphoneProxyConfig createProxyConfig() {
		return new LinphoneProxyConfig();
	}

	public void addProxyConfig(LinphoneProxyConfig proxy) {
		proxy.core = this;
		proxies.add(proxy);
		register(proxy);
	}

	public void removeProxyConfig(LinphoneProxyConfig proxy) {
		proxies.remove(proxy);
		if (defaultProxy == proxy) {
			defaultProxy = null;
		}
	}

	public void clearProxyConfigs() {
		proxies.clear();
		defaultProxy = null;
	}

	public LinphoneProxyConfig[] getProxyConfigList() {
		return proxies.toArray(new LinphoneProxyConfig[0]);
	}

	public void setDefaultProxyConfig(LinphoneProxyConfig proxy) {
		defaultProxy = proxy;
	}

	public LinphoneProxyConfig getDefaultProxyConfig() {
		return defaultProxy;
	}

	public void addAuthInfo(LinphoneAuthInfo info) {
		authInfos.add(info);
	}

	public void clearAuthInfos() {
		authInfos.clear();
	}

	public void refreshRegisters() {
		for (LinphoneProxyConfig proxy : proxies) {
			register(proxy);
		}
	}

	/** Registering: Progress, then Ok when credentials for the identity's user and domain exist and are accepted, else Failed "Unauthorized". Unregistering is immediate. */
	void register(LinphoneProxyConfig proxy) {
		if (!proxies.contains(proxy)) {
			return;
		}
		if (!proxy.registerEnabled()) {
			if (proxy.state == RegistrationState.RegistrationOk || proxy.state == RegistrationState.RegistrationProgress) {
				proxy.state = RegistrationState.RegistrationCleared;
				events.add(() -> listener.registrationState(this, proxy, RegistrationState.RegistrationCleared, "Unregistration done"));
			}
			return;
		}
		events.add(() -> registrationState(proxy, RegistrationState.RegistrationProgress, "Registration in progress"));
		events.add(() -> {
			LinphoneAddress identity = proxy.getAddress();
			boolean accepted = false;
			for (LinphoneAuthInfo info : authInfos) {
				if (info.username != null && info.username.equals(identity.getUserName())
						&& (info.domain == null || info.domain.split(":")[0].equalsIgnoreCase(identity.domain))
						&& info.password != null && !info.password.equals(REJECTED_PASSWORDS.get(info.username))) {
					accepted = true;
				}
			}
			registrationState(proxy, accepted ? RegistrationState.RegistrationOk : RegistrationState.RegistrationFailed, accepted ? "Registration successful" : "Unauthorized");
		});
	}

	private void registrationState(LinphoneProxyConfig proxy, RegistrationState state, String message) {
		if (proxies.contains(proxy) && proxy.registerEnabled()) {
			proxy.state = state;
			listener.registrationState(this, proxy, state, message);
		}
	}

	public void setNetworkReachable(boolean reachable) {
		boolean wasReachable = networkReachable;
		networkReachable = reachable;
		if (reachable && !wasReachable) {
			refreshRegisters();
		}
	}

	// ---- calls ----

	public LinphoneCallParams createCallParams(LinphoneCall call) {
		return call == null ? new LinphoneCallParams(videoAutoInitiate, mediaEncryption, false) : call.current.copy();
	}

	/** Null when maxCalls calls already exist. */
	public LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params) {
		if (calls.size() >= maxCalls) {
			return null;
		}
		LinphoneCall call = new LinphoneCall(to, params.copy(), null);
		calls.add(call);
		currentCall = call;
		queue(call, State.OutgoingInit, "Starting outgoing call", null);
		queue(call, State.OutgoingProgress, "Outgoing call in progress", null);
		queue(call, State.OutgoingRinging, "Remote ringing", null);
		return call;
	}

	public LinphoneCall[] getCalls() {
		return calls.toArray(new LinphoneCall[0]);
	}

	public LinphoneCall getCurrentCall() {
		return currentCall;
	}

	public void setMaxCalls(int max) {
		maxCalls = max;
	}

	public int getMaxCalls() {
		return maxCalls;
	}

	public void setIncomingTimeout(int seconds) {
		incomingTimeout = seconds;
	}

	/** Accepting pauses the call that was running; a call that is no longer ringing can't be accepted. */
	public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException {
		if (call.state != State.IncomingReceived || call.ending) {
			throw new LinphoneCoreException("Call is not incoming");
		}
		if (currentCall != null && currentCall != call) {
			pauseCall(currentCall);
		}
		currentCall = call;
		LinphoneCallParams accepted = params.copy();
		accepted.video = accepted.video && call.remote.video;
		queue(call, State.Connected, "Connected", () -> call.current = accepted);
		streamsRunning(call, null);
	}

	public void declineCall(LinphoneCall call, Reason reason) {
		call.reason = reason;
		end(call, State.CallEnd, "Call declined");
	}

	public void terminateCall(LinphoneCall call) {
		end(call, State.CallEnd, "Call terminated");
	}

	public void terminateAllCalls() {
		for (LinphoneCall call : calls) {
			terminateCall(call);
		}
	}

	public void pauseCall(LinphoneCall call) {
		if (call.state == State.StreamsRunning && !call.ending) {
			queue(call, State.Pausing, "Pausing call", null);
			queue(call, State.Paused, "Call paused", () -> {
				if (currentCall == call) {
					currentCall = null;
				}
			});
		}
	}

	public void pauseAllCalls() {
		for (LinphoneCall call : calls) {
			pauseCall(call);
		}
	}

	public void resumeCall(LinphoneCall call) {
		if (call.state == State.Paused && !call.ending) {
			currentCall = call;
			queue(call, State.Resuming, "Resuming", null);
			streamsRunning(call, null);
		}
	}

	/** Re-offers the call with params (null: the current ones); the remote side's answer comes with StreamsRunning. Returns -1 unless streams are running. */
	public int updateCall(LinphoneCall call, LinphoneCallParams params) {
		if (call.state != State.StreamsRunning || call.ending) {
			return -1;
		}
		LinphoneCallParams offer = (params == null ? call.current : params).copy();
		boolean remoteVideo = offer.video && remoteAcceptsVideo;
		queue(call, State.CallUpdating, "Updating call", null);
		streamsRunning(call, () -> {
			offer.video = remoteVideo;
			call.current = offer;
			call.remote.video = remoteVideo;
		});
		return 0;
	}

	public void deferCallUpdate(LinphoneCall call) throws LinphoneCoreException {
		if (call.state != State.CallUpdatedByRemote) {
			throw new LinphoneCoreException("Call is not being updated by the remote side");
		}
		call.updateDeferred = true;
	}

	public void acceptCallUpdate(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException {
		if (call.state != State.CallUpdatedByRemote) {
			throw new LinphoneCoreException("Call is not being updated by the remote side");
		}
		call.updateDeferred = false;
		LinphoneCallParams accepted = params.copy();
		accepted.video = accepted.video && call.remote.video;
		streamsRunning(call, () -> call.current = accepted);
	}

	/** CallEnd (or Error), then CallReleased, which drops the call. */
	private void end(LinphoneCall call, State state, String message) {
		if (call.ending) {
			return;
		}
		call.ending = true;
		queue(call, state, message, null);
		queue(call, State.CallReleased, "Call released", () -> {
			calls.remove(call);
			conference.calls.remove(call);
			if (currentCall == call) {
				currentCall = null;
			}
		});
	}

	/** StreamsRunning; the first time, with encryption on, callEncryptionChanged follows (ZRTP brings a short authentication string). */
	private void streamsRunning(LinphoneCall call, Runnable apply) {
		queue(call, State.StreamsRunning, "Streams running", apply);
		events.add(() -> {
			MediaEncryption encryption = call.current.getMediaEncryption();
			if (!call.ending && encryption != MediaEncryption.None && !call.encrypted) {
				call.encrypted = true;
				call.authenticationToken = encryption == MediaEncryption.ZRTP ? String.format("%04x", new Random().nextInt(0x10000)) : null;
				listener.callEncryptionChanged(this, call, true, call.authenticationToken);
			}
		});
	}

	/** The state is set when the event is delivered, after apply (if any) has run. */
	private void queue(LinphoneCall call, State state, String message, Runnable apply) {
		events.add(() -> {
			if (call.state == State.CallReleased || call.ending && state != State.CallEnd && state != State.Error && state != State.CallReleased) {
				return;
			}
			if (apply != null) {
				apply.run();
			}
			if (state == State.Connected) {
				call.connectedAt = System.currentTimeMillis();
			}
			call.state = state;
			listener.callState(this, call, state, message);
		});
	}

	// ---- the other side (for tests and the start) ----

	/** A call arrives from a number or SIP address; null (busy) when maxCalls calls already exist. */
	public LinphoneCall simulateIncomingCall(String from) throws LinphoneCoreException {
		if (calls.size() >= maxCalls) {
			return null;
		}
		String domain = defaultProxy == null ? "localhost" : defaultProxy.getAddress().domain;
		LinphoneAddress address = new LinphoneAddress(from.contains(":") ? from : "sip:" + from + "@" + domain);
		LinphoneCall call = new LinphoneCall(address, new LinphoneCallParams(false, mediaEncryption, false), new LinphoneCallParams(false, mediaEncryption, false));
		calls.add(call);
		queue(call, State.IncomingReceived, "Incoming call", null);
		return call;
	}

	public void simulateRemoteAnswer(LinphoneCall call) {
		queue(call, State.Connected, "Connected", () -> call.remote = call.current.copy());
		streamsRunning(call, null);
	}

	public void simulateRemoteDecline(LinphoneCall call) {
		call.reason = Reason.Declined;
		end(call, State.Error, "Call declined.");
	}

	public void simulateRemoteHangUp(LinphoneCall call) {
		end(call, State.CallEnd, "Call terminated");
	}

	/** The remote side turns its video on or off; unless the app defers the update, it is answered by the video policy. */
	public void simulateRemoteVideo(LinphoneCall call, boolean video) {
		queue(call, State.CallUpdatedByRemote, "Call updated by remote", () -> {
			call.remote.video = video;
			call.updateDeferred = false;
		});
		events.add(() -> {
			if (call.state == State.CallUpdatedByRemote && !call.updateDeferred) {
				LinphoneCallParams answer = call.current.copy();
				answer.video = video && (answer.video || videoAutoAccept);
				streamsRunning(call, () -> call.current = answer);
			}
		});
	}

	/** The DTMF digits sent so far. */
	public String getSentDtmfs() {
		return sentDtmfs.toString();
	}

	// ---- conference ----

	public void addAllToConference() {
		for (LinphoneCall call : calls) {
			if (!call.ending && !conference.calls.contains(call)) {
				conference.calls.add(call);
				resumeCall(call);
			}
		}
		inConference = !conference.calls.isEmpty();
	}

	public boolean isInConference() {
		return inConference;
	}

	public void leaveConference() {
		inConference = false;
	}

	public void removeFromConference(LinphoneCall call) {
		conference.calls.remove(call);
		pauseCall(call);
	}

	public void terminateConference() {
		for (LinphoneCall call : conference.calls) {
			terminateCall(call);
		}
		inConference = false;
	}

	public LinphoneConference getConference() {
		return conference.calls.isEmpty() ? null : conference;
	}

	// ---- media settings ----

	public PayloadType[] getAudioCodecs() {
		return audioCodecs;
	}

	public PayloadType[] getVideoCodecs() {
		return videoCodecs;
	}

	public boolean isPayloadTypeEnabled(PayloadType pt) {
		return pt.enabled;
	}

	/** Kept in the user config file, as the engine does. */
	public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
		pt.enabled = enable;
		config.get(pt.section).put("enabled", enable ? "1" : "0");
		if (userConfig != null) {
			StringBuilder out = new StringBuilder();
			for (Map.Entry<String, Map<String, String>> section : config.entrySet()) {
				out.append('[').append(section.getKey()).append("]\n");
				section.getValue().forEach((k, v) -> out.append(k).append('=').append(v).append('\n'));
				out.append('\n');
			}
			try {
				Files.write(Paths.get(userConfig), out.toString().getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new LinphoneCoreException(e.toString());
			}
		}
	}

	public void setMediaEncryption(MediaEncryption encryption) {
		mediaEncryption = encryption;
	}

	public MediaEncryption getMediaEncryption() {
		return mediaEncryption;
	}

	public void muteMic(boolean mute) {
		micMuted = mute;
	}

	public boolean isMicMuted() {
		return micMuted;
	}

	public void enableSpeaker(boolean enable) {
		speaker = enable;
	}

	public boolean isSpeakerEnabled() {
		return speaker;
	}

	/** Sent on the current call. */
	public void sendDtmf(char digit) {
		if (currentCall != null) {
			sentDtmfs.append(digit);
		}
	}

	public void setMicrophoneGain(float gain) {
		microphoneGain = gain;
	}

	public float getMicrophoneGain() {
		return microphoneGain;
	}

	public void enableEchoCancellation(boolean enable) {
		echoCancellation = enable;
	}

	public boolean isEchoCancellationEnabled() {
		return echoCancellation;
	}

	public boolean hasBuiltInEchoCanceler() {
		return false;
	}

	public boolean needsEchoCalibration() {
		return true;
	}

	/** The stand-in has no sound card, so calibration fails. */
	public void startEchoCalibration(LinphoneCoreListener calibrationListener) throws LinphoneCoreException {
		events.add(() -> calibrationListener.ecCalibrationStatus(this, EcCalibratorStatus.Failed, -1, null));
	}

	public boolean isVideoSupported() {
		return true;
	}

	public boolean hasCrappyOpenGL() {
		return false;
	}

	public void setVideoPolicy(boolean autoInitiate, boolean autoAccept) {
		videoAutoInitiate = autoInitiate;
		videoAutoAccept = autoAccept;
	}

	public void setPreferredVideoSize(VideoSize size) {
		preferredVideoSize = size;
	}

	public VideoSize getPreferredVideoSize() {
		return preferredVideoSize;
	}

	public void setVideoDevice(int id) {
		videoDevice = id;
	}

	public int getVideoDevice() {
		return videoDevice;
	}

	public void setSignalingTransportPorts(Transports ports) {
		transports = ports;
	}

	public Transports getSignalingTransportPorts() {
		return transports;
	}

	// Settings of the native engine with no effect without media or network.
	public void enableVideo(boolean capture, boolean display) {
	}

	public void setDeviceRotation(int rotation) {
	}

	public void setVideoWindow(Object window) {
	}

	public void setPreviewWindow(Object window) {
	}

	public void setZrtpSecretsCache(String file) {
	}

	public void setRootCA(String path) {
	}

	public void setPlayFile(String path) {
	}

	public void setRing(String path) {
	}

	public void setCpuCount(int count) {
	}

	public void setNortpTimeout(int seconds) {
	}

	public void setUserAgent(String name, String version) {
	}

	public void enableKeepAlive(boolean enable) {
	}

	public void enableAdaptiveRateControl(boolean enable) {
	}
}
