// Stands in for the Linphone SDK's LinphoneCall: one call of the stand-in core (no media).
package org.linphone.core;

public class LinphoneCall {
	public enum State {
		Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia, Connected,
		StreamsRunning, Pausing, Paused, Resuming, Refered, Error, CallEnd, PausedByRemote, CallUpdatedByRemote,
		CallIncomingEarlyMedia, CallUpdating, CallReleased, CallEarlyUpdatedByRemote, CallEarlyUpdating;

		public int value() {
			return ordinal();
		}
	}

	private final LinphoneAddress remoteAddress;
	final long createdAt = System.currentTimeMillis();
	long connectedAt;
	State state = State.Idle;
	LinphoneCallParams current;
	LinphoneCallParams remote;
	String authenticationToken;
	private boolean authenticationTokenVerified;
	private boolean camera = true;
	boolean echoCancellation;
	boolean echoLimiter;
	boolean updateDeferred;
	boolean encrypted;
	boolean ending;
	Reason reason = Reason.None;

	LinphoneCall(LinphoneAddress remoteAddress, LinphoneCallParams current, LinphoneCallParams remote) {
		this.remoteAddress = remoteAddress;
		this.current = current;
		this.remote = remote;
	}

	public State getState() {
		return state;
	}

	/** Encryption shows as None until the streams are secured (callEncryptionChanged), as the engine reports it. */
	public LinphoneCallParams getCurrentParams() {
		if (encrypted || current.getMediaEncryption() == LinphoneCore.MediaEncryption.None) {
			return current;
		}
		LinphoneCallParams unsecured = current.copy();
		unsecured.setMediaEnctyption(LinphoneCore.MediaEncryption.None);
		return unsecured;
	}

	/** Null until the other side has sent its media description. */
	public LinphoneCallParams getRemoteParams() {
		return remote;
	}

	public LinphoneAddress getRemoteAddress() {
		return remoteAddress;
	}

	/** The ZRTP short authentication string, once ZRTP has run. */
	public String getAuthenticationToken() {
		return authenticationToken;
	}

	public boolean isAuthenticationTokenVerified() {
		return authenticationTokenVerified;
	}

	public void setAuthenticationTokenVerified(boolean verified) {
		authenticationTokenVerified = verified;
	}

	public boolean cameraEnabled() {
		return camera;
	}

	public void enableCamera(boolean enabled) {
		camera = enabled;
	}

	public void enableEchoCancellation(boolean enable) {
		echoCancellation = enable;
	}

	public void enableEchoLimiter(boolean enable) {
		echoLimiter = enable;
	}

	/** 0-5 while media runs (the stand-in's media path is lossless), -1 otherwise. */
	public float getCurrentQuality() {
		return state == State.StreamsRunning ? 5f : -1f;
	}

	/** Seconds since the call was connected. */
	public int getDuration() {
		return connectedAt == 0 ? 0 : (int) ((System.currentTimeMillis() - connectedAt) / 1000);
	}

	@Override
	public String toString() {
		return "LinphoneCall " + remoteAddress + " " + state;
	}
}
