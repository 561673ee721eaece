/*
 * Holder for video cells that keeps the VideoView and a duration label. The constructor makes the
 * VideoView the thumbnail view and attaches its listeners once, and these stay for every video
 * bound to this holder later. Once a video is prepared it is muted and set to loop, and any
 * playback error replaces the duration text with an "unavailable" string.
 */
package cz.branelix.android.phonelix.activities.galery.adapter.holders;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.other.Log;

public class PhonelixGaleryVideoHolder extends PhonelixGaleryViewHolder {

    private final String TAG = "PhonelixGaleryVideoHolder";

	public VideoView videoView;
    public TextView duration;

	public PhonelixGaleryVideoHolder(View view) {
		super(view);

		videoView = (VideoView) view.findViewById(R.id.galeryVideoView);
        // Unlike image cells, the thumbnail view here is the VideoView itself, not the whole cell.
        thubView = videoView;

        duration = (TextView) view.findViewById(R.id.txtGaleryVideoDuration);

        setAsListener();
	}

    /**
     * Pauses, not stops, so the current position is kept. It does nothing if the view was never
     * found.
     */
    public void stopVideo(){
        if(videoView != null)
            videoView.pause();
    }

    private void setAsListener(){

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("PhonelixGaleryVideoHolder", "videoPlay error");
                duration.setText(R.string.unavailable);

                // Returning true marks the error as handled, so the completion listener is not
                // called for it.
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                try{
                    // A player that is already playing skips the mute and loop setup. The
                    // exception only jumps to the catch, which logs it.
                    if(mp.isPlaying())
                        throw new IllegalStateException("View is playing");

                    mp.setVolume(0, 0);
                    mp.setLooping(true);
                }catch (Exception ex){
                    Log.e(TAG, "setVideoView error", ex);
                }
            }
        });

    }
}
