/*
 * Chat row holder for a voice message, keeping the audio path and the MediaPlayer used for it. It
 * also keeps two flags that callers set as buffering and preparation finish.
 */
package cz.branelix.android.phonelix.chat.background.holders;

import android.media.MediaPlayer;

public class ChatRecyclerVoiceMsgViewHolder extends ChatViewHolder {
    private final String path;
    private final MediaPlayer mediaPlayer;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean isBufferingComplete;
    private boolean isPrepared;

    public ChatRecyclerVoiceMsgViewHolder(Integer id, String path, MediaPlayer mediaPlayer) {
        super(id);
        this.path = path;
        this.mediaPlayer = mediaPlayer;
    }


    public String getPath() {
        return path;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isBufferingComplete() {
        return isBufferingComplete;
    }

    public void setBufferingComplete(boolean bufferingComplete) {
        isBufferingComplete = bufferingComplete;
    }

    public void setPrepared(boolean prepared) {
        isPrepared = prepared;
    }

    public boolean isPrepared() {
        return isPrepared;
    }
}
