// Stands in for SimpleCropView's LoadCallback (library not served): told when CropImageView.startLoad has shown the image or failed.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
