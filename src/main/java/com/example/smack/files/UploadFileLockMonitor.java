/*
 * Holds a single flag that the upload thread polls while it waits on this object.
 */
package com.example.smack.files;

public class UploadFileLockMonitor {

    private boolean isUnlock = false;

    public boolean isUnlock() {
        return isUnlock;
    }

    public void setUnlock(boolean unlock) {
        isUnlock = unlock;
    }
}
