// Stands in for the Linphone SDK's LinphoneCallParams: the media settings of one side of a call.
package org.linphone.core;

public class LinphoneCallParams {
	boolean video;
	private LinphoneCore.MediaEncryption encryption;
	private boolean lowBandwidth;

	LinphoneCallParams(boolean video, LinphoneCore.MediaEncryption encryption, boolean lowBandwidth) {
		this.video = video;
		this.encryption = encryption;
		this.lowBandwidth = lowBandwidth;
	}

	LinphoneCallParams copy() {
		return new LinphoneCallParams(video, encryption, lowBandwidth);
	}

	public boolean getVideoEnabled() {
		return video;
	}

	public void setVideoEnabled(boolean enabled) {
		video = enabled;
	}

	public LinphoneCore.MediaEncryption getMediaEncryption() {
		return encryption;
	}

	public void setMediaEnctyption(LinphoneCore.MediaEncryption encryption) {
		this.encryption = encryption;
	}

	public void enableLowBandwidth(boolean enable) {
		lowBandwidth = enable;
	}

	public boolean isLowBandwidthEnabled() {
		return lowBandwidth;
	}
}
