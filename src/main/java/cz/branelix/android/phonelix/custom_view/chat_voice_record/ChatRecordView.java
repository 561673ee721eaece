/*
 * Records a voice message from the microphone into a cache file and passes that file's path to the
 * host. Child views are picked up as they are added: the amplitude graph, a progress bar, and a
 * button row whose start button toggles between record and send, and whose cancel button stops and
 * hides. Making the view visible builds a fresh, prepared MediaRecorder and resets the progress
 * bar. Starting a recording launches a background thread that posts a redraw of the graph and
 * progress about every 20 ms; stopping ends that thread before the recorder stops. The
 * communicator must be set before any button or recorder event, and the host forwards onPause and
 * onDestroy.
 */
package cz.branelix.android.phonelix.custom_view.chat_voice_record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.other.Log;

import java.io.File;
import java.io.IOException;

public class ChatRecordView extends LinearLayout implements Runnable{
    private final static String TAG = "ChatRecordFragment";

    /**
     * The same file under the cache's record directory is reused for every recording.
     */
    public final static String VOICERECORD_NAME = "phonelixRecord.wav";    // Název záznamu

    /**
     * 60,000 ms; the progress bar's maximum of 60 seconds matches this limit.
     */
    private final int maxVoiceMsgDurationInMilisicond = 1 * 60 * 1000;  // Maximální doba hlasové zprávy

    /**
     * Replaced by setRecorder each time the view is shown, and released in onDestroy.
     */
    private MediaRecorder recorder = null;
    private String recordTempPath;                                      // Cesta zdásočasného záznamu

    private AmplitudeGraph amplitudeGraph;

    /**
     * Set when recording starts and cleared on stop; startStopRecord reads it to choose between
     * starting and sending.
     */
    private boolean isRecording;                                        // Indikace zdali probýhá záznam
    public boolean isRecording(){return isRecording;}

    private ChatRecordComunicator chatRecordComunicator;
    public void setChatRecordComunicator(ChatRecordComunicator chatRecordComunicator){this.chatRecordComunicator = chatRecordComunicator;}

    public ChatRecordView(Context context) {
        super(context);
    }

    public ChatRecordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRecordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every addView overload passes the child to getViews, so children added by layout inflation
     * are captured as well.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        getViews(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        getViews(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        getViews(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        getViews(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        getViews(child);
    }

    @Override
    public void setVisibility(int visibility) {
        // Each showing prepares a new recorder and restores the original start label, which
        // setButtons saved; the button may still be null if the view is shown before its button
        // row is added.
        super.setVisibility(visibility);

        if(visibility == VISIBLE) {
            setRecorder();
            setRecordProgressMax();
            if (startRecordButton != null)
                startRecordButton.setText(startRecordText);
        }
    }

    private ProgressBar recordProgress;

    /**
     * Only these three kinds of child are accepted and any other throws, so the layout may contain
     * only them; the LinearLayout check comes last so that the more specific types match first.
     */
    private void getViews(View child){
        if (child instanceof AmplitudeGraph) {
            amplitudeGraph = (AmplitudeGraph) child;
        }else if(child instanceof ProgressBar){
            recordProgress = (ProgressBar)child;
        }else if (child instanceof LinearLayout) {
            // A LinearLayout child is taken to be the button row and must contain startRecord and
            // cancelRecord.
            setButtons(child);
        } else {
            throw new IllegalArgumentException("View " + child.toString() + " is not supported");
        }
    }

    private Button startRecordButton;
    private CharSequence startRecordText;

    private void setButtons(View view){
        startRecordButton = (Button) view.findViewById(R.id.startRecord);
        // The original label is kept so it can be restored after a recording switches the button
        // to the send text.
        startRecordText = startRecordButton.getText();
        view.findViewById(R.id.startRecord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startStopRecord(view);
            }
        });

        view.findViewById(R.id.cancelRecord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecord();
            }
        });
    }

    /**
     * Stops without sending and asks the host to hide the panel.
     */
    public void onPause() {
        stopRecord();
    }

    public void onDestroy() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    // Uloží tempovou verzi záznamu a zastaví probíhající animaci
    private void stopRecordOrThrwow() {
        stopInvaliding();
        if(recorder !=null) {
            isRecording = false;
            recorder.stop();
        }
    }

    private long startRecordTime;
    /**
     * If stopping fails, the label is restored and a new recorder is prepared so the user can try
     * again, and nothing is sent. Max-duration handling calls this with a null view, which only
     * happens while recording, so the view argument is not used in that case.
     */
    private void startStopRecord(View view) {
        if (isRecording) {
            isRecording = false;

            try {
                stopRecordOrThrwow();
            } catch (Exception e) {
                e.printStackTrace();
                startRecordButton.setText(startRecordText);
                setRecorder();
                return;
            }

            // Odešle zprávu na chat activitu
            chatRecordComunicator.sendVoiceMessage(recordTempPath);

        } else {
            startInvalidion();
            recorder.start();
            // startRecordTime is the reference point for the progress bar.
            startRecordTime = System.currentTimeMillis();
             ((Button) view).setText(R.string.send);
            isRecording = true;
        }
    }

    /**
     * Shared by cancel, pause, errors and the file-size limit; any failure to stop is ignored, and
     * the host is always asked to hide the panel.
     */
    private void stopRecord(){
        try {
            stopRecordOrThrwow();
        } catch (Exception e) {
            e.printStackTrace();
        }

        chatRecordComunicator.hideRecordLayout();
    }

    /**
     * Builds the recorder in the order MediaRecorder requires: source, then output format, then
     * file, then encoder, then prepare. If the path cannot be created, a toast is shown and the
     * previous recorder and graph link are left as they were.
     */
    public void setRecorder() {

        // Vytvoří cestu pro ukládání záznamu
        {
            try {
                setAudioPath();
            } catch (IOException e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Nastavení Recorderu
        {
            if (recorder != null) {
                recorder.release();
            }
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setOutputFile(recordTempPath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // When this limit is reached the info listener fires, and the recording made so far is
            // stopped and sent.
            recorder.setMaxDuration(maxVoiceMsgDurationInMilisicond);
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        Toast.makeText(getContext(), R.string.maximum_voice_msg_duration, Toast.LENGTH_LONG).show();
                        startStopRecord(null);
                    }

                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                        Toast.makeText(getContext(), R.string.no_place_for_saving, Toast.LENGTH_LONG).show();
                        stopRecord();
                    }
                }
            });

            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                        Toast.makeText(getContext(), R.string.no_place_for_saving, Toast.LENGTH_LONG).show();
                        stopRecord();
                    } else {
                        Toast.makeText(getContext(), R.string.unknown_error, Toast.LENGTH_LONG).show();
                        stopRecord();
                    }
                }
            });

            try {
                recorder.prepare();
            } catch (IOException e) {
                Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_LONG).show();
                chatRecordComunicator.hideRecordLayout();
                Log.e("ChatActivity", "prepare() failed: ", e);
                return;
            }
        }

        // From now on the graph polls this recorder's amplitude.
        amplitudeGraph.setOnReccordListener(recorder);
    }

    // Vytvoření pomocné cesty pro dočasnou verzi záznamu
    private void setAudioPath() throws  IOException {
        // The resulting path is the app cache directory plus /record/phonelixRecord.wav; the
        // caller shows the failure message as a toast.
        recordTempPath = getContext().getCacheDir().getAbsolutePath() + "/record/";

        File directory = new File(recordTempPath);

        // Pokud adresář neexistuje a nelze ho vytvořit, vyhodí chybu
        if (!directory.exists()) {
            if (!directory.mkdirs())
                throw new IOException(getContext().getString(R.string.cant_craete_file_for_record));
        }

        recordTempPath += VOICERECORD_NAME;
        Log.d(TAG, "AudioPath is "+ recordTempPath);
    }

    /**
     * Loop flag written on the main thread and read by the redraw thread.
     */
    private boolean lisening;
    private Thread invalideThread;
    /**
     * A new thread is started on every call.
     */
    public void startInvalidion(){
        lisening = true;
        invalideThread = new Thread(this);
        invalideThread.start();
    }

    /**
     * join waits for the loop to finish its current sleep, at most about 20 ms, so no new posts
     * are queued once this returns; any exception from join is swallowed, including the one raised
     * when no thread was ever started.
     */
    public void stopInvaliding(){
        lisening = false;
        try {
            invalideThread.join();
        }catch (Exception e){};
        invalideThread = null;
    }

    @Override
    public void run() {
        while (lisening){
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() { // Překreslení v hlavním vlákně
                        amplitudeGraph.invalidate(); // překeslí view
                        invalideRecordProgress();   // Přemístí progress ba
                    }
                });
        }
    }

    private void setRecordProgressMax(){
        recordProgress.setProgress(0);
        // The maximum is in seconds, matching the 60-second recording limit.
        recordProgress.setMax(60);
    }

    private void invalideRecordProgress(){
        // For example, 42,500 ms elapsed becomes 42 after integer division; the clamp keeps the
        // value at 60 or below.
        int duration = (int)(System.currentTimeMillis() - startRecordTime);
        if(duration > 60_000)
            duration = 60_000;

        // Převdení milisekund na sekundy
        duration = duration/1000;

        recordProgress.setProgress(duration);
    }

}
