/*
 * Plays one chat voice message inside a LinearLayout, using a play/pause image, a SeekBar and a
 * duration TextView that it picks up as its children are added. setChatVoice either prepares a new
 * MediaPlayer from a ChatRecord in a background AsyncTask or reuses a player already held by a
 * view holder. The background task tries the local file first, then downloads the URL into a cache
 * file, and otherwise streams the URL directly. The OnStatusChangeChange listener is told about
 * each new player and each finished preparation, and it is asked to stop other playback before
 * this message starts. While audio plays, a worker thread polls the player every 500 ms and moves
 * the SeekBar; isLoading blocks clicks until preparation finishes.
 */
package cz.branelix.android.phonelix.custom_view;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.holders.ChatRecyclerVoiceMsgViewHolder;
import cz.branelix.android.phonelix.database.MessageDatabase;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixTime;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;

import java.io.File;
import java.io.IOException;

public class ChatVoiceMsg extends LinearLayout {
    private static final String TAG = "ChatVoiceMsg";
    private ImageView imgStart;
    /**
     * Millisecond position where startPlay resumes. It is saved on pause, set when the user
     * releases the SeekBar thumb, and reset to 0 when playback completes.
     */
    private int playerPosition;
    private boolean error;

    public SeekBar getProgressBar() {
        return progressBar;
    }

    private SeekBar progressBar;
    /**
     * Worker started by startProgressBar; stopSeekThread waits for it to end and then clears the
     * reference.
     */
    private Thread seekInvalideThread;
    private MediaPlayer mPlayer;
    /**
     * Size taken from the last measure spec. It is stored as a double so that seekTo's x / width
     * division is done in floating point.
     */
    double width;
    double height;

    /**
     * Id passed to every listener callback, so the owner can tell which message an event belongs
     * to.
     */
    public Integer chatVoiceId;
    private OnStatusChangeChange listener;

    public TextView getTextDurration() {
        return textDurration;
    }

    private TextView textDurration;
    /**
     * Starts true so that clicks made before any player is prepared do nothing.
     */
    private boolean isLoading = true;

    public ChatVoiceMsg(Context context) {
        super(context);
    }

    public ChatVoiceMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatVoiceMsg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every addView overload routes through setChild, so children inflated from XML get wired the
     * same way as children added in code.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        setChild(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        setChild(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        setChild(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        setChild(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        setChild(child);
    }


    /**
     * A LinearLayout child must contain an ImageView tagged "start" and the SeekBar with id
     * voiceMsgProgress. A TextView child becomes the duration label, and children of any other
     * type are ignored. The click handler toggles play and pause only after loading has finished
     * and when no error is flagged.
     */
    private void setChild(View view) {
        if (view instanceof LinearLayout) {
            imgStart = (ImageView) view.findViewWithTag("start");
            imgStart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "on startClick: " + isLoading);
                    if(!isLoading  && !error){

                        if(!mPlayer.isPlaying()){
                            startPlay();
                        }else {
                            stopPlay();
                        }
                    }


                }
            });
            progressBar = (SeekBar) view.findViewById(R.id.voiceMsgProgress);

        } else if (view instanceof TextView) {
            textDurration = (TextView) view;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    private void setLoadingText(){
        setText(getContext().getString(R.string.loading));
    }
    private  void setText(String text){
        textDurration.setVisibility(VISIBLE);
        textDurration.setText(text);
    }



    /**
     * If getPath yields null (no existing local file and no URL), only the loading text is shown,
     * and the previous id, listener and player are kept. Otherwise the state is reset and
     * background preparation starts.
     */
    public void setChatVoice(ChatRecord voice, OnStatusChangeChange listener) {
        int id  = voice.getId();

        if (getPath(voice.getFilePath(),voice.getURLpath()) == null){
            setLoadingText();
        }else {
            chatVoiceId = id;
            isLoading = true;
            playerPosition = 0;
            this.listener = listener;
            preparePlayer(voice);
        }
    }

    /**
     * Reuses the holder's MediaPlayer. A prepared player restores the UI at once from its current
     * position. An unprepared one shows the loading text and finishes setup in the player's own
     * prepared callback.
     */
    public void setChatVoice(ChatRecyclerVoiceMsgViewHolder voice, OnStatusChangeChange listener){
        chatVoiceId = voice.getId();
        mPlayer = voice.getMediaPlayer();
        this.listener = listener;
        playerPosition = voice.isPrepared() ? mPlayer.getCurrentPosition() : 0;
        if (voice.isPrepared()){
            setPreparedChatVoice(voice);
        }else {

            isLoading = true;
            setLoadingText();
            setOnPrepareListener();
        }
    }

    /**
     * Returns the local path when it names an existing file; otherwise it returns the URL, which
     * may itself be null.
     */
    private  String getPath(String f_path, String u_path){
        return (f_path == null || !new File(f_path).exists()) ? u_path : f_path;
    }

    private void setPreparedChatVoice(ChatRecyclerVoiceMsgViewHolder voice){
        isLoading = false;
        int duration = mPlayer.getDuration();
        setTextDurration(duration);
        setPrograssBar(
                duration,
                mPlayer.getCurrentPosition());

        // The holder remembers when buffering finished, so the secondary progress is filled to the
        // full duration right away.
        if (voice.isBufferingComplete()){
            progressBar.setSecondaryProgress(duration);
        }


        // A player that is still playing from an earlier binding gets its poll thread restarted
        // and the pause icon shown.
        if(mPlayer.isPlaying()){

            imgStart.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.pause_view));
           startProgressBar();
        }else{
            imgStart.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.play_view));
            stopSeekThread();
        }
    }

    private void voiceMsgIsNotAvaitble(){
        setText(getContext().getString(R.string.unavailable));
    }


    private void setTextDurration(int duration) {
        // Integer division to whole seconds, for example 65432 ms becomes 65 before formatting.
        setText(PhonelixTime.convertToDuration(duration/ 1000));
    }

    private void setPrograssBar(int maxDurration){
        setPrograssBar(maxDurration,0);
    }

    /**
     * The SeekBar max is the duration in ms, so progress values are positions in ms. On release, a
     * playing player jumps there at once; a paused player seeks there on the next startPlay.
     */
    private void setPrograssBar(int max, int position){
        setPrograssBarValues(max, position);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            public void onStartTrackingTouch(SeekBar seekBar) {}

            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPlayer.isPlaying()){
                    mPlayer.seekTo(seekBar.getProgress());
                }
                playerPosition = seekBar.getProgress();
            }
        });
    }

    private void setPrograssBarValues(int max, int position){
        progressBar.setMax(max);
        progressBar.setProgress(position);
    }



    private void startProgressBar(){
        // Checks the loop condition before each sleep, then copies the player position into the
        // SeekBar every 500 ms. It ends once the position reaches max or the player stops playing.
        seekInvalideThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int max = progressBar.getMax();
                int currentPosition = 0;
                while (currentPosition < max && mPlayer.isPlaying()){
                    Log.d(TAG, "SeekThreadIsRunning");
                    try {
                        Thread.sleep(500);
                        currentPosition = mPlayer.getCurrentPosition();
                        progressBar.setProgress(currentPosition);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        seekInvalideThread.start();

    }


    /**
     * Asks the listener to stop other players before seeking to playerPosition. The completion
     * listener rewinds everything to the start, and any failure is logged and shown as a short
     * toast instead of being thrown.
     */
    private void startPlay(){
        if (isLoading){
            return;
        }
        try {
            listener.stopOtherPlay(chatVoiceId);
            mPlayer.seekTo(playerPosition);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d(TAG, " playing complete");
                    reset();
                }
            });
            mPlayer.start();
            startProgressBar();
            imgStart.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.pause_view));
            Log.d(TAG, "start");
        } catch (Exception e) {
            Log.w(TAG, "StartError ",e);
            Toast.makeText(getContext(),"Nahrávku nelze přehrát", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The position is saved before pausing so the next start resumes there. Pausing comes before
     * stopSeekThread so the poll loop's isPlaying check fails and the join can return. The icon is
     * set to play even when nothing was playing, which lets reset reuse this method after
     * completion.
     */
    public void stopPlay(){
        if (mPlayer != null && mPlayer.isPlaying()) {
            playerPosition = mPlayer.getCurrentPosition();
            mPlayer.pause();
            stopSeekThread();
            Log.d(TAG, "pause");
        }
        imgStart.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.play_view));
    }

    /**
     * After completion the player is no longer playing, so stopPlay here only switches the icon.
     * Resetting playerPosition makes the next start begin at 0.
     */
    private void reset(){
        progressBar.setProgress(0);
        mPlayer.seekTo(0);
        playerPosition = 0;
        stopPlay();
    }

    /**
     * Maps a touch x to a time: x = 150, width = 300 and duration = 60000 give 0.5, which is 30000
     * ms.
     */
    private void seekTo(float x){
        int duration = mPlayer.getDuration();
        double half = x / width;
        int percent = (int) (half * duration);
        mPlayer.seekTo(percent);
    }

    /**
     * join blocks the caller until the poll thread leaves its loop, which can take up to one 500
     * ms sleep.
     */
    private void stopSeekThread(){
        try {
            seekInvalideThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        seekInvalideThread = null;
    }



    /**
     * Inner class, so it reads and replaces the outer view's mPlayer, chatVoiceId and listener
     * from the background thread.
     */
    @SuppressLint("StaticFieldLeak")
    class ChatVoicePrepareTask extends AsyncTask<ChatRecord, Void, Boolean> {

        private ChatVoicePrepareTask() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setLoadingText();

        }

        /**
         * Returns true once a player is prepared. A false result makes onPostExecute show the
         * unavailable text.
         */
        @Override
        protected Boolean doInBackground(ChatRecord... records) {
                ChatRecord chatVoiceMsg = records[0];
                // try to prepare local file
            boolean status = existFile(chatVoiceMsg.getFilePath()) && prepareMediaPlayer(chatVoiceMsg.getFilePath());
            Log.d(TAG, "localFilePrepareStatus: " + status);
            if (status) {
                return true;
            }else {
                String url = chatVoiceMsg.getURLpath();
                String localPath = PhonelixFileManager.getCachedAudioPath(getContext(),url);
                // If the download into the cache path succeeds, the cached file is played; if it
                // fails, the player streams straight from the URL.
                return saveAudioMsg(localPath, url) ? prepareMediaPlayer(localPath) : prepareMediaPlayer(url);


            }

        }

        /**
         * Removes an earlier cached copy so the download writes a fresh file.
         */
        private void deleteOld(File file){
            if (file.exists()) {
                Log.d(TAG, "File exists, lets try delete it");
                if (file.delete()) {
                    Log.d(TAG, "old file has been deleted");
                } else {
                    Log.e(TAG, "Delete olf file error");
                }
            }
        }



        /**
         * Creates the parent folder if needed, downloads the URL to path and records the path in
         * the database for chatVoiceId. On IOException it deletes the partial file and returns
         * false.
         */
        private boolean saveAudioMsg(String path, String url){
            File file = new File(path);
            deleteOld(file);
            try{
                File fileFolder = file.getParentFile();
                if (!fileFolder.exists()){
                    if (!fileFolder.mkdirs()){
                        Log.e(TAG, "DownloadingTask cant create folder");
                    }
                    Log.d(TAG, "Folder created: " + fileFolder.getAbsolutePath());
                }
                PhonelixFileManager.saveUrl(path, url);

                Log.d(TAG, "filePath is: " + path);
                updateData(chatVoiceId, path);
                return true;

            } catch (IOException e){
                Log.e(TAG, "DownloadingTask error", e);
                boolean deleted = file.delete();
                if (!deleted){
                    Log.e(TAG, "file cant be deleted");
                }
            }
            return false;


        }

        /**
         * Stores the cached path in the "_filaPath" column of the message row whose id is given as
         * a string.
         */
        private void updateData(int id,String path){
            ContentValues values = new ContentValues();
            values.put("_filaPath",path);
            new MessageDatabase(getContext()).update(String.valueOf(id),values);
        }


         private boolean existFile(String path){
            return path != null && new File(path).exists();
        }

        /**
         * Each call creates a new MediaPlayer and reports it to the listener before a data source
         * is set. prepare() blocks, which is acceptable here because the task runs off the UI
         * thread. Only IOException is turned into false.
         */
        private boolean prepareMediaPlayer(String path){
            try {
                Log.d(TAG, "prepareMediaPlayer");
                Log.d(TAG, "prepareMediaPlayer, path is: " + path);
                mPlayer = new MediaPlayer();
                listener.onNewInstanceInit(chatVoiceId, path,mPlayer);
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setDataSource(path);
                Log.d(TAG, "Lest prepare it");
                mPlayer.prepare();
                return true;
            } catch (IOException e) {
                Log.e(TAG, "preparePlayer error", e);
                return false;
            }
        }

        /**
         * Runs on the UI thread, so it can update the views after the background work.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result){
                ChatVoiceMsg.this.onPrepared();
            }else {
                voiceMsgIsNotAvaitble();
            }
        }

    }

    private void preparePlayer(ChatRecord chatVoice){
        ChatVoicePrepareTask task = new ChatVoicePrepareTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,chatVoice);
    }


    /**
     * Used when the holder's player is still preparing; the callback completes the same setup as
     * the background task.
     */
    private void setOnPrepareListener(){
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                ChatVoiceMsg.this.onPrepared();
            }
        });
    }

    /**
     * Sets the label and the SeekBar max from the duration before clearing isLoading, so a click
     * is only accepted after the SeekBar has its range.
     */
    private void onPrepared(){
        setTextDurration(mPlayer.getDuration());
        setPrograssBar(
                mPlayer.getDuration());

        isLoading = false;
        listener.onPrepared(chatVoiceId);

    }

    private void setOnBufferingUpdateListener(){
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

                int progress = progressBar.getMax();
                // Scales the buffered percent to SeekBar units: with max 60000 and 40 %, the
                // secondary progress becomes 24000.
                percent = (int) ((float) percent / (float)100 * (float)  progress);
                progress = progress >= percent ? percent : progress;
                Log.v(TAG, "onBufferingUpdate precent: " + progress + " and progress is: " + percent);
                progressBar.setSecondaryProgress(percent);


                if (progress == 100){
                    listener.onBuffeingComplete(chatVoiceId);
                }
            }
        });
    }



    /**
     * Callbacks the owner implements to keep track of players across several message views.
     */
    public interface OnStatusChangeChange{
        void onPrepared(Integer chatVoiceMsg);
        void onBuffeingComplete(Integer chatVoiceMsg);
        void onNewInstanceInit(Integer chatVoiceMsg, String path, MediaPlayer mPlayer);
        void stopOtherPlay(Integer chatVoiceMsgId);
      }
}
