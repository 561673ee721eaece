/*
 * Callbacks for one upload, keyed by message id or ChatFileParams: slot received, upload start
 * with a monitor to release, progress, success, error with an HTTP code, and a cancel check polled
 * while bytes are written.
 */
package com.example.smack.files;

import com.example.smack.files.element.SlotIQ;

public interface UploadFileListener {

    void onSlotRecivied(String id, SlotIQ slotIQ);

    void onUploadStart(ChatFileParams chatfileParams, UploadFileLockMonitor uploadFileLockMonitor);

    void onProgresReport(String id, long current, long max);

    void onSend(ChatFileParams chatFileParams);

    void onError(ChatFileParams chatFileParams, int httpCode);

    boolean isInterupted(String id);

}
