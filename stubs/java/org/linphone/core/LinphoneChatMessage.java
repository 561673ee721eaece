// Stands in for the Linphone SDK's LinphoneChatMessage, its State and its listener.
package org.linphone.core;

public class LinphoneChatMessage {
	public enum State { Idle, InProgress, Delivered, NotDelivered, FileTransferError, FileTransferDone }

	public interface LinphoneChatMessageListener {
		void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, State state);

		void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage msg, LinphoneContent content, LinphoneBuffer buffer);

		void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage msg, LinphoneContent content, int offset, int size, LinphoneBuffer buffer);

		void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage msg, LinphoneContent content, int offset, int total);
	}
}
