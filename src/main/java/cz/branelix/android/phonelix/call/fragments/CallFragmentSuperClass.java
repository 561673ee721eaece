/*
 * Base fragment for the in-call screens that binds the shared call controls to the call service
 * and the host activity. onAttach takes the service singleton and the activity as communicator,
 * and onViewCreated looks up the views, then wires the mic gain slider and the audio-route popup.
 * Both popups are placed next to their buttons once the first layout has given those buttons
 * screen positions. onResume and callStatusUpdate refresh the selection states, the info text, the
 * signal icon and the encryption indicator, and callStatusUpdate and encryptionChanged post their
 * view work to the UI thread. A background thread fades the mic gain popup out three seconds after
 * the last interaction.
 */
package cz.branelix.android.phonelix.call.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.call.PhonelixCall;
import cz.branelix.android.phonelix.call.activity.CallActivityFragmentComunicator;
import cz.branelix.android.phonelix.call.background.CallService;
import cz.branelix.android.phonelix.call.background.CallServiceCommunicator;
import cz.branelix.android.phonelix.custom_view.CallAccept;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;

import java.util.ArrayList;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class CallFragmentSuperClass extends Fragment {

    /**
     * Bundle key under which the info text is saved in onSaveInstanceState and read back in
     * onViewStateRestored.
     */
    private static final String INFO_TEXT_KEY="infoTextKey";

    protected CallActivityFragmentComunicator activityComunicator;
    protected CallServiceCommunicator serviceComunicator;
    protected Context context;
    protected TextView txtInfo;
    private ImageView imgMute, imgRepro, imgSecurity, imgSignal, imgVideo;
    protected ImageView imgPause;
    private TextView txtZrtpCod;

    private View securityIndicatioLayout;

    protected View rootView;
    protected RelativeLayout incomingCallLayout, callingItemLayout;
    /**
     * Duration of the mic gain fade, read from the platform's short animation time in onAttach.
     */
    protected int mShortAnimationDuration;

    private SeekBar seekBarMicGain;
    private LinearLayout micGainLayout;
    private LinearLayout audioProfilesLayout;

    protected Activity parentActivity;
    private final String TAG=getClass().getSimpleName();
    /**
     * Screen density from onAttach, used to turn the 8 dp mic popup offset into pixels.
     */
    protected float scale;
    /**
     * The running auto-hide timer; restartMicGainTimer replaces it on each gain change or long
     * press.
     */
    private Thread micGainWaitingThread;


    /**
     * Resolves the call at pos in the service's call list and does nothing when the list is empty
     * or pos is past its end. The update is posted because callEncryptionChanged changes views.
     */
    protected void encryptionChanged(int pos) {
        ArrayList<PhonelixCall> calls = serviceComunicator.getCalls();
        if(calls.size()>0 && pos<calls.size()) {
            final LinphoneCall linphoneCall = calls.get(pos).getLinphoneCall();
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callEncryptionChanged(linphoneCall);
                }
            });
        }

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context=activity;
        parentActivity=activity;
        // May be null when the service is not running; the activity is then told through
        // onCallServiceNull, but the field stays null.
        serviceComunicator=CallService.getInstance();
        // The host activity must implement the communicator interface, or this cast throws
        // ClassCastException.
        activityComunicator=(CallActivityFragmentComunicator) activity;
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        scale = getResources().getDisplayMetrics().density;

        if(serviceComunicator==null) activityComunicator.onCallServiceNull();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so that setIncomingCall can look up the accept widgets later.
        this.rootView=view;
        Log.d(TAG, "onViewCreated");
        imgSignal= (ImageView) view.findViewById(R.id.imgCallSignal);
        txtInfo= (TextView) view.findViewById(R.id.txtInfo);

        imgMute= (ImageView) view.findViewById(R.id.imgMute);
        imgRepro= (ImageView) view.findViewById(R.id.imgRepro);
        imgVideo = (ImageView) view.findViewById(R.id.imgVideo);
        imgPause= (ImageView) view.findViewById(R.id.imgPause);
        imgSecurity=(ImageView) view.findViewById(R.id.imgSecurity);
        txtZrtpCod=(TextView) view.findViewById(R.id.txtZrtpKey);
        securityIndicatioLayout=view.findViewById(R.id.securityIndicatioLayout);

        incomingCallLayout=(RelativeLayout) view.findViewById(R.id.incomingCallLayout);
        callingItemLayout=(RelativeLayout) view.findViewById(R.id.callingItemLayout);

        seekBarMicGain= (SeekBar) view.findViewById(R.id.seekBarMicGain);
        micGainLayout= (LinearLayout) view.findViewById(R.id.micGainLayout);
        audioProfilesLayout= (LinearLayout) view.findViewById(R.id.audioProfilesLayout);

        // Must come after all lookups, because setView uses imgMute, imgRepro, the seek bar and
        // both popup layouts.
        setView();
    }

    private void setView() {
        setSeekBarMicGain();
        setAudioProfilesLayout();

        // INVISIBLE keeps the indicator's space in the layout until callEncryptionChanged decides
        // whether to show it.
        securityIndicatioLayout.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The info text is saved only when the view exists; otherwise nothing is stored under the
        // key.
        if(txtInfo!=null) outState.putString(INFO_TEXT_KEY, txtInfo.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onViewCreated, so txtInfo has already been found when the saved text is put
        // back.
        if(savedInstanceState!=null && txtInfo!=null) {
            String txtInfoSaved=savedInstanceState.getString(INFO_TEXT_KEY);
            txtInfo.setText(txtInfoSaved);
        }
    }

    private void setSeekBarMicGain() {
        // Screen coordinates are unknown before layout, so the popup is placed on the first global
        // layout and the listener is then removed so that later passes don't move it again. The
        // removal call differs by API level.
        imgMute.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        setMicGainLayoutPosition();
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            imgMute.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else imgMute.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

        imgMute.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showMicGainLayout();
                return true;
            }
        });

        setSeekBarValues();

        seekBarMicGain.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags set the gain and restart the timer; the programmatic setProgress
                // in setSeekBarValues falls through.
                if(fromUser) {
                    sendGain(progress);
                    restartMicGainTimer();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Gain is stored only when the finger lifts, not at every step of the drag.
                saveLastGain();
            }

            private void saveLastGain() {
                // The middle of the bar is 0 dB. With a max of 20, progress 15 stores 15-10=5.
                // This uses the bar's max, which setSeekBarValues sets to maxGainInDb, so it
                // matches sendGain.
                int gain=seekBarMicGain.getProgress()-seekBarMicGain.getMax()/2;
                PhonelixLinphoneManager.saveLastGain(context, gain);
            }

            private void sendGain(int progress) {
                int maxGain=getResources().getInteger(R.integer.maxGainInDb);
                // maxGain/2 is integer division before the subtraction. With maxGainInDb 20,
                // progress 3 gives 3-10=-7 dB; with 15 the midpoint would be 7.
                float gain=(float)progress-maxGain/2;
                if(serviceComunicator!=null) serviceComunicator.setMicGain(gain);
            }
        });
    }

    /**
     * Applies the stored gain to the service and moves the bar to match. Stored -4 dB with max 20
     * gives round(-4+10)=6. It does nothing without a seek bar or a service, and setProgress is
     * posted to run later on the UI thread.
     */
    private void setSeekBarValues() {
        if(seekBarMicGain!=null && serviceComunicator!=null) {
            int maxGain=context.getResources().getInteger(R.integer.maxGainInDb);
            float gainInDb=PhonelixLinphoneManager.getLastGainInDb(context);
            serviceComunicator.setMicGain(gainInDb);
            final int progressValue= Math.round(gainInDb+maxGain/2);
            seekBarMicGain.setMax(maxGain);
            seekBarMicGain.post(new Runnable() {
                @Override
                public void run() {
                    seekBarMicGain.setProgress(progressValue);
                }
            });
        }
    }

    private void setMicGainLayoutPosition() {
        setLayoutPosition(micGainLayout, imgMute, getMicGainLayoutOffSet());
    }

    /**
     * x is 8 dp (16 px at scale 2) and y is 90% of the popup's height, both subtracted from the
     * mute icon's position, so the popup sits mostly above the icon.
     */
    protected int[] getMicGainLayoutOffSet() {
        return new int[]{Math.round(8f*scale), (int) (micGainLayout.getHeight()*0.9f)};
    }

    /**
     * Interrupting the old thread while it sleeps throws InterruptedException there, so it never
     * posts its hide. A timer that has already posted is not stopped. The new thread starts a
     * fresh 3-second countdown.
     */
    private void restartMicGainTimer() {
        if(micGainWaitingThread!=null)  {
            micGainWaitingThread.interrupt();
        }
        micGainWaitingThread=new Thread(micGainWaitingRunnable);
        micGainWaitingThread.start();
    }

    private void showMicGainLayout() {
        restartMicGainTimer();
        showMicGainLayout(true);
    }

    /**
     * Fades alpha to 1 or 0. The layout becomes VISIBLE when a fade-in starts and GONE when a
     * fade-out ends, so a hidden popup takes no space or touches.
     */
    private void showMicGainLayout(final boolean show) {
        int alphaValue=show ? 1 : 0;
        micGainLayout.animate().alpha(alphaValue)
                .setDuration(mShortAnimationDuration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        if(show) micGainLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if(!show) hideMicGainLayout();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
    }

    protected void hideMicGainLayout() {
        if(micGainLayout!=null) micGainLayout.setVisibility(View.GONE);
    }

    /**
     * Sleeps 3000 ms off the UI thread, then posts the fade-out to the main looper, because views
     * may only be changed there.
     */
    private Runnable micGainWaitingRunnable =new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(3000);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showMicGainLayout(false);
                    }
                });
            }
            catch (InterruptedException e) {e.printStackTrace();}
        }
    };

    public View getMicImg() {
        return imgMute;
    }

    private void setAudioProfilesLayout() {
        // Places the audio-route popup once after the first layout, as is done for the mic gain
        // popup.
        imgRepro.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        setAudioProfilesLayoutPosition();
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            imgMute.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else imgMute.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

        // Speaker off: the Bluetooth hands-free route and the speaker are both turned off, then
        // the icon is updated and the popup closed.
        audioProfilesLayout.findViewById(R.id.imgSpeakerOff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceComunicator.useBlouToothHandFree(false);
                serviceComunicator.speakerOn(false);
                setSpeakerImage(false);
                hideAudioProfileLayout();
            }
        });

        audioProfilesLayout.findViewById(R.id.imgSpearkerOn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceComunicator.useBlouToothHandFree(false);
                serviceComunicator.speakerOn(true);
                setSpeakerImage(true);
                hideAudioProfileLayout();
            }
        });

        // The Bluetooth route is applied only when useBlouToothHandFree(true) reports a
        // connection; otherwise nothing else changes and the popup stays open.
        audioProfilesLayout.findViewById(R.id.imgBlueToothSpeaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isConect=serviceComunicator.useBlouToothHandFree(true);
                if(isConect) {
                    serviceComunicator.speakerOn(false);
                    setSpeakerBlueToothImage();
                    hideAudioProfileLayout();
                }
            }
        });

    }

    /**
     * While Bluetooth hands-free is in use the Bluetooth icon wins over the speaker flag;
     * otherwise the speaker drawable is shown and selected only when the speaker is on.
     */
    private void setSpeakerImage(boolean speaker) {
        if(imgRepro!=null) {
            if (serviceComunicator.isBlueToothHandFreeUse()) setSpeakerBlueToothImage();
            else {
                Drawable imgSpeaker = ContextCompat.getDrawable(context, R.drawable.speaker_view);
                imgRepro.setImageDrawable(imgSpeaker);
                imgRepro.setSelected(speaker);
            }
        }
    }

    /**
     * Marks exactly one of the three route options as selected: Bluetooth if it is in use,
     * otherwise speaker on or off from the service.
     */
    private void setAudioProfileSelected() {

        if(serviceComunicator!=null && serviceComunicator.isBlueToothHandFreeUse()) {
            setSelected(audioProfilesLayout.findViewById(R.id.imgBlueToothSpeaker), true);
            setSelected(audioProfilesLayout.findViewById(R.id.imgSpeakerOff), false);
            setSelected(audioProfilesLayout.findViewById(R.id.imgSpearkerOn), false);
        }
        else {
            setSelected(audioProfilesLayout.findViewById(R.id.imgSpeakerOff), serviceComunicator.isSpeakerOn() ? false : true);
            setSelected(audioProfilesLayout.findViewById(R.id.imgSpearkerOn), serviceComunicator.isSpeakerOn());
            setSelected(audioProfilesLayout.findViewById(R.id.imgBlueToothSpeaker), false);
        }

    }

    private void setSpeakerBlueToothImage() {

        Drawable imgSpeaker =ContextCompat.getDrawable(context, R.drawable.bluetooth_view);
        imgRepro.setImageDrawable(imgSpeaker);
        imgRepro.setSelected(false);
    }

    private void setAudioProfilesLayoutPosition() {
        setLayoutPosition(audioProfilesLayout, imgRepro, getAudioProfileLayoutOffSet());
    }

    /**
     * Toggles the audio-route popup: hidden if visible, shown otherwise.
     */
    public void onReproClickAndBlueToothConnected() {
        if(audioProfilesLayout.getVisibility()==View.VISIBLE) hideAudioProfileLayout();
        else showAudioProfileLayout();
    }

    protected void hideAudioProfileLayout() {

        audioProfilesLayout.setVisibility(View.GONE);
    }

    protected void showAudioProfileLayout() {
        audioProfilesLayout.setVisibility(View.VISIBLE);
    }

    /**
     * x centres the popup over the repro icon: with a 300 px popup and a 60 px icon, 150-30=120.
     * The second value, named right, is used as the vertical offset and comes from the mic gain
     * popup's height.
     */
    protected int[] getAudioProfileLayoutOffSet() {

        int left=audioProfilesLayout.getWidth()/2-imgRepro.getWidth()/2;
        int right=(int)(micGainLayout.getHeight()*0.9f);
        return new int[]{left, right};
    }

    /**
     * Moves layoutToSet to layoutToFix's on-screen location minus the offset. An icon at
     * (400,1500) with offset (16,90) puts the popup at (384,1410).
     */
    private void setLayoutPosition(View layoutToSet, View layoutToFix, int[] offset) {
        int[] reproLocation = new int[2];
        layoutToFix.getLocationOnScreen(reproLocation);
        float x = reproLocation[0]-offset[0];
        float y = reproLocation[1]-offset[1];
        layoutToSet.setX(x);
        layoutToSet.setY(y);
    }


    /**
     * Encryption and control states are read again on each resume instead of being kept from
     * earlier updates.
     */
    @Override
    public void onResume() {
        super.onResume();
        callEncryptionSet();
        setSelected();
    }


    @Override
    public void onPause(){
        super.onPause();
    }


    /**
     * Mirrors the service state on the mute, video, pause and speaker icons for the current call.
     */
    protected void setSelected() {
        PhonelixCall call=serviceComunicator.getCurrentCall();
        setSelected(imgMute, serviceComunicator.isMuteMic());
        setSelected(imgVideo, CallService.isVideoRunning(call));
        setSelected(imgPause, CallService.isPaused(call));
        setSelectedRepro();
    }

    /**
     * Without Bluetooth hands-free the route popup is hidden and the repro icon acts as a plain
     * speaker toggle; with it, the icon shows Bluetooth or the speaker.
     */
    private void setSelectedRepro() {
        boolean speaker =serviceComunicator.isSpeakerOn();
        if(serviceComunicator.isBlueToothHandFreeAvaible()) setSpeakerImage(speaker);
        else {
            hideAudioProfileLayout();
            setSelected(imgRepro, serviceComunicator.isSpeakerOn());
        }
        setAudioProfileSelected();
    }

    /**
     * findViewById results may be null; those views are skipped.
     */
    protected void setSelected(@Nullable View img, boolean select) {
        if(img!=null) img.setSelected(select);
    }

    /**
     * Swaps to the incoming-call layout and puts the slide widget back at its start before
     * registering its targets.
     */
    protected void setIncomingCall() {
        incomingCallLayout.setVisibility(View.VISIBLE);
        callingItemLayout.setVisibility(View.INVISIBLE);

        final ImageView decide=(ImageView) rootView.findViewById(R.id.decideCall);
        final ImageView accept=(ImageView) rootView.findViewById(R.id.acceptCall);
        final CallAccept callAccept=(CallAccept) rootView.findViewById(R.id.touchAccept);
        callAccept.resetPosition();


        setTouchAccept(callAccept, accept, decide);
    }

    /**
     * Both images are registered as targets only once they have a nonzero height. The listener is
     * removed after its first call either way, so if a height was still 0 no targets are added.
     */
    private void setTouchAccept(final CallAccept callAccept, final ImageView accept, final ImageView decide) {

        ViewTreeObserver vto = accept.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(decide.getHeight()!=0 && accept.getHeight()!=0) {
                    callAccept.addView(CallAccept.ViewType.DECIDE_CALL, decide);
                    callAccept.addView(CallAccept.ViewType.ACCEPT_CALL, accept);
                }
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) accept.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                else accept.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        callAccept.setOnTouchSelectListener(new CallAccept.OnTouchSelectListener() {
            @Override
            public void onAcceptSelected() {
                acceptCall();
            }

            @Override
            public void onDecideselected() {
                // After a decline, the slider is reset when other calls remain so it can be used
                // for the next one.
                declideCall();
                if(serviceComunicator.moreCalls()) callAccept.resetPosition();
            }
        });
    }


    /**
     * Maps the LinphoneCall to its PhonelixCall by position in the service list, then updates the
     * views on the UI thread. The catch covers only the lookup and the posting, not the posted
     * runnable, which runs later.
     */
    public void callStatusUpdate(final LinphoneCall call, LinphoneCall.State state, @Nullable String message) {
        try {
            final PhonelixCall currentCall =serviceComunicator.getCalls().get(serviceComunicator.getCallPosition(call));
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setSelected();
                    // With several calls, the text and signal icon are updated only while the
                    // video view is visible.
                    if(!serviceComunicator.moreCalls() || activityComunicator.isVideoViewVisible()) { //if more call only video onActivity
                        if (txtInfo != null) {
                            String currentTxtInfo = txtInfo.getText().toString();
                            String informetion = CallService.callInformation(context, currentCall);
                            // setText is skipped when the text is unchanged.
                            if (!currentTxtInfo.equals(informetion)) txtInfo.setText(informetion);
                        }
                        if (imgSignal != null) {
                            Drawable drawableSignalPicture = CallService.getDrawableSignalPicture(context, call);
                            imgSignal.setImageDrawable(drawableSignalPicture);
                        }
                    }

                }
            });
        }
        catch (IllegalStateException | NullPointerException  e) {
            Log.e(TAG, "callStatusUpdate error", e);
        }
    }

    /**
     * With no current call the chain throws NullPointerException, which is logged and the
     * indicator hidden.
     */
    protected void callEncryptionSet() {
        try{
            callEncryptionChanged(serviceComunicator.getCurrentCall().getLinphoneCall());
        } catch (NullPointerException e) {
            Log.d(TAG, "callEncryptionChanged error, probably is call not init", e);
            showSecurityLayout(false);
        }
    }


    /**
     * Updates the indicator only for the current call. None hides it, ZRTP shows its icon and the
     * authentication token and tells the activity when the token is unverified, and SRTP shows its
     * icon only when both local and remote params use SRTP.
     */
    public void callEncryptionChanged(LinphoneCall call) {
        try {
            LinphoneCore.MediaEncryption mediaEncryption=call.getCurrentParams().getMediaEncryption();
            String authToken=call.getAuthenticationToken();

            Log.i(TAG, "callEncryptionChanged number: " + call.getRemoteAddress().getDisplayName());
            Log.i(TAG, "callEncryptionChanged mediaEncryption: " + mediaEncryption);


            // Reference comparison: the call must be the same object that the service holds as
            // current.
            if(call==serviceComunicator.getCurrentCall().getLinphoneCall()) {
                securityIndicatioLayout.setVisibility(View.VISIBLE);
                // The token is hidden first and shown again only in the ZRTP branch.
                setTxtZrtpCod(false, authToken);
                if (mediaEncryption == LinphoneCore.MediaEncryption.None)
                    showSecurityLayout(false);
                else if (call.getCurrentParams().getMediaEncryption() == LinphoneCore.MediaEncryption.ZRTP) {//show Zrtp Key
                    showSecurityLayout(true);
                    setZrtpImageSecurity();
                    setTxtZrtpCod(true, authToken);
                    if (!call.isAuthenticationTokenVerified()) activityComunicator.onZrtpNotAuthentication();
                }
                else if (call.getCurrentParams().getMediaEncryption() == LinphoneCore.MediaEncryption.SRTP &&
                        call.getRemoteParams().getMediaEncryption() == LinphoneCore.MediaEncryption.SRTP) {
                    showSecurityLayout(true);
                    setSdesImageSecurity();
                }
            }
        }
        catch (NullPointerException e) {    Log.e(TAG, "callEncryptionChanged error", e); }
    }



    protected void setSdesImageSecurity() {
        setImgSecurityImage(R.drawable.call_security_sdes_view);
    }

    protected void setZrtpImageSecurity() {
        setImgSecurityImage(R.drawable.call_security_zrtp_view);
    }

    private void showSecurityLayout(boolean show) {
        securityIndicatioLayout.setVisibility(show? View.VISIBLE : View.INVISIBLE);
    }

    private void setTxtZrtpCod(boolean show, String auth) {
        setZrtpCode(txtZrtpCod, show, auth);
    }

    /**
     * INVISIBLE keeps the text's space in the layout; the text is set even when it is hidden.
     */
    protected void setZrtpCode(TextView txtZrtpCod, boolean show, String auth) {
        txtZrtpCod.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        txtZrtpCod.setText(auth);
    }

    protected void setImgSecurityImage(@DrawableRes int res) {
        Drawable drawableZrtpSecurity = ContextCompat.getDrawable(context, res);
        imgSecurity.setImageDrawable(drawableZrtpSecurity);
    }


    /**
     * Accepting is delegated to the activity, then the incoming layout gives way to the in-call
     * layout.
     */
    public void acceptCall() {
        activityComunicator.acceptCall();
        dismisIncomingLayout();
    }

    protected void dismisIncomingLayout() {
        incomingCallLayout.setVisibility(View.INVISIBLE);
        callingItemLayout.setVisibility(View.VISIBLE);
    }


    private void declideCall() {
        activityComunicator.declideCall();
    }
}
