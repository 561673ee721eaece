/*
 * Chat row holder that also keeps the AsyncTask loading its image, so callers can reach that task
 * through the holder.
 */
package cz.branelix.android.phonelix.chat.background.holders;

import android.os.AsyncTask;

public class ChatRecyclerImageViewHolder extends ChatViewHolder {
    private final AsyncTask<?, ?, ?> imageLoading;

    public ChatRecyclerImageViewHolder(Integer id, AsyncTask<?, ?, ?> imageLoading) {
        super(id);
        this.imageLoading = imageLoading;
    }

    public AsyncTask<?, ?, ?> getImageLoading() {
        return imageLoading;
    }
}
