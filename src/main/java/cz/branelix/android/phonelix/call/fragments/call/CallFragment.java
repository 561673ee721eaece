/*
 * Shows the service's current call on one screen: its number, the local number, status text, the
 * contact picture, an incoming-call layout while it rings, and a location panel for emergency
 * calls. onCreateView binds the views and onViewCreated fills them from the service communicator.
 * Between onResume and onPause the fragment is registered with that communicator, so its callbacks
 * reach it: local number loaded, encryption and call state. Those callbacks may arrive off the UI
 * thread, so view changes are posted through parentActivity.runOnUiThread. While a video request
 * started on this side is still unanswered, a waiting layout takes the place of the main options.
 */
package cz.branelix.android.phonelix.call.fragments.call;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.call.PhonelixCall;
import cz.branelix.android.phonelix.call.background.CallService;
import cz.branelix.android.phonelix.call.fragments.CallFragmentSuperClass;
import cz.branelix.android.phonelix.other.PhonelixPermision;
import cz.branelix.android.phonelix.other.location.PhonelixLocationManager;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneVideoConnection;

import org.linphone.core.LinphoneCall;

/**
 * Fragment contains one call information.
 * Communicates with {@link CallFragmentServiceComunicator}.
 * Layout contains call information and phone Settings
 */

public class CallFragment extends CallFragmentSuperClass
        implements CallFragmentServiceComunicator {

    private static final String TAG = "CallFragment";
    RelativeLayout callLayout;
    TextView txtLocalNumber;
    TextView txtName;
    TextView txtEmergencyPosition;
    TextView txtInfo;
    ImageView imgProfilePicture;
    private PhonelixLocationManager phonelixLocationManager;
    View mainOptions;
    View waitForVideoRequestResultLayout;

    @Override
    public void clipNumberLoadingComplete() {
        // Posted to the UI thread because the service reports the loaded number from outside it;
        // nothing happens when no communicator is set.
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (serviceComunicator != null) {
                    String number = serviceComunicator.getLocalNumber();
                    // An empty local number means calls cannot be placed, so a long toast is shown
                    // instead and the field keeps its previous text.
                    if (number.equals("")) {
                        Toast.makeText(
                                context,
                                getString(R.string.you_cant_call_to_GMS_contact_administrator),
                                Toast.LENGTH_LONG)
                                .show();

                    } else {
                        txtLocalNumber.setText(number);
                    }
                }
            }
        });
    }

    @Override
    public void encryptionChange(final int encryption) {
        super.encryptionChanged(encryption);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Takes the shared location manager without a listener; setAsEmegrencyCall may later
        // replace it with one bound to a listener.
        this.phonelixLocationManager = PhonelixLocationManager.getIntance(context);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only binds views here; they are filled in onViewCreated, once every field below is set.
        View rootView = inflater.inflate(R.layout.fragment_call, container, false);
        callLayout = (RelativeLayout) rootView.findViewById(R.id.callLayout);
        txtLocalNumber = (TextView) rootView.findViewById(R.id.txtLocalNumber);
        txtName = (TextView) rootView.findViewById(R.id.txtTitle);
        txtEmergencyPosition = (TextView) rootView.findViewById(R.id.txtEmergncyPosition);
        txtInfo = (TextView) rootView.findViewById(R.id.txtInfo);
        imgProfilePicture = (ImageView) rootView.findViewById(R.id.imgAvatar);
        mainOptions = rootView.findViewById(R.id.mainOptions);
        waitForVideoRequestResultLayout = rootView.findViewById(R.id.waitForVideoRequestResultLayout);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so every view field the layout code touches is already bound.
        setCallLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks the waiting layout again before registering, since call-state callbacks were not
        // delivered while the fragment was paused.
        showVideoDialogWaiting();
        serviceComunicator.addFragmentCommunicator(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters so the service stops calling into a fragment that is no longer visible; this
        // pairs with the registration in onResume.
        serviceComunicator.removeFragmentCommunicator(this);
    }


    /**
     * Layout for one call
     */
    public void setCallLayout() {
        // Without a communicator nothing is filled; the emergency panel is added on top of the
        // normal layout, not in place of it.
        if (serviceComunicator != null) {
            setOneCallLayout();
            if (serviceComunicator.isEmergencyCall())
                setAsEmegrencyCall();
        }
    }

    /**
     * Set call information from {@link CallService} to layout
     */
    private void setOneCallLayout() {
        PhonelixCall phonelixCall = serviceComunicator.getCurrentCall();
        // With no current call, every field keeps its layout default.
        if (phonelixCall != null) {
            txtName.setText(CallService.getNumber(phonelixCall));
            txtLocalNumber.setText(serviceComunicator.getLocalNumber());
            String information = CallService.callInformation(context, phonelixCall);
            txtInfo.setText(information);
            showVideoDialogWaiting();
            PhonelixPictureManager.setContactImage(imgProfilePicture, context, phonelixCall.getPhotoID());

            // A ringing call switches to the incoming-call layout; any other state dismisses it.
            if (phonelixCall.isRinging())
                setIncomingCall();
            else
                dismisIncomingLayout();

        }
    }


    /**
     * start or finish dialog waiting for video request result
     */
    @Override
    public void callStatusUpdate(LinphoneCall linphoneCall, LinphoneCall.State state, @Nullable String message) {
        // The superclass handles the state change first; then the waiting layout is checked
        // against the updated call.
        super.callStatusUpdate(linphoneCall, state, message);
        showVideoDialogWaiting(linphoneCall);
    }

    private boolean hasLocalSideEnableVideo(LinphoneCall linphoneCall) {
        return linphoneCall.getCurrentParams().getVideoEnabled();
    }

    private boolean hasOtherSideEnableVideo(LinphoneCall linphoneCall) {
        return linphoneCall.getRemoteParams().getVideoEnabled();
    }

    private void showVideoDialogWaiting() {
        final LinphoneCall linphoneCall;
        try {
            // A missing current call throws here and is only logged, so the waiting layout stays
            // as it was.
            linphoneCall = serviceComunicator.getCurrentCall().getLinphoneCall();
            showVideoDialogWaiting(linphoneCall);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    /**
     * show waiting dialog when you try start video call
     */
    private void showVideoDialogWaiting(final LinphoneCall linphoneCall) {
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The layout shows only when all three hold: the call is renegotiating
                    // (CallUpdating), local video is not yet on, and the request came from this
                    // side. Example: once the remote side accepts, local video becomes enabled and
                    // the next update hides the layout.
                    boolean isCallUpdating = linphoneCall.getState() == LinphoneCall.State.CallUpdating;
                    boolean hasLocalSideEnableVideo = hasLocalSideEnableVideo(linphoneCall);

                    boolean startByThisSide = PhonelixLinphoneVideoConnection.getInstance().startByThisSide;
                    showVideoDialogWaiting(isCallUpdating && !hasLocalSideEnableVideo && startByThisSide);


                } catch (NullPointerException e) {
                    // Any null met on the way, such as a null call or null params, hides the
                    // waiting layout.
                    showVideoDialogWaiting(false);

                }
            }
        });
    }

    private boolean isVideoDialogWaitingShow() {
        return waitForVideoRequestResultLayout.getVisibility() == View.VISIBLE;
    }

    private void showVideoDialogWaiting(boolean show) {
        // Visibility changes only when the requested state differs from the current one, and the
        // waiting layout and mainOptions are always swapped together.
        if (show && !isVideoDialogWaitingShow()) {
            waitForVideoRequestResultLayout.setVisibility(View.VISIBLE);
            mainOptions.setVisibility(View.GONE);
        } else if (!show && isVideoDialogWaitingShow()) {
            waitForVideoRequestResultLayout.setVisibility(View.GONE);
            mainOptions.setVisibility(View.VISIBLE);
        }
    }


    public void showKeyboard() {
        // Fades the calling item out over the inherited short duration; only alpha changes, so the
        // item keeps its place in the layout.
        callingItemLayout.animate()
                .alpha(0.0f)
                .setDuration(mShortAnimationDuration)
                .start();
    }

    public void hideKeyboard() {
        callingItemLayout.animate()
                .alpha(1.0f)
                .setDuration(mShortAnimationDuration)
                .start();
    }


    /**
     * Set GPS position in case of emergency call
     */
    public void setAsEmegrencyCall() {

        // Found through the inherited rootView; the avatar is set INVISIBLE, so it keeps its
        // space.
        RelativeLayout emergencyLayout = (RelativeLayout) rootView.findViewById(R.id.emergencyLayout);
        emergencyLayout.setVisibility(View.VISIBLE);
        imgProfilePicture.setVisibility(View.INVISIBLE);

        if (PhonelixPermision.checkLocationPermission(parentActivity)) {
            PhonelixLocationManager.PhonelixLocationListener listener = new PhonelixLocationManager.PhonelixLocationListener() {
                @Override
                public void onLocationChange() {
                    phonelixLocationManager.getPosition(txtEmergencyPosition);
                }
            };
            // Replaces the manager taken in onAttach with one whose listener rewrites the position
            // text on each location change; the direct call after it shows a position without
            // waiting for the first change.
            phonelixLocationManager = PhonelixLocationManager.getIntance(context, listener);
            phonelixLocationManager.getPosition(txtEmergencyPosition);

        } else {
            // Without permission the text says so, and the button only asks for the permission.
            txtEmergencyPosition.setText(R.string.not_has_permision_fot_show_position);
            Button positionEmergencyPermisionBtn = (Button) rootView.findViewById(R.id.positionEmergencyPermisionBtn);
            positionEmergencyPermisionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhonelixPermision.requsetLocationPermision(parentActivity);
                }
            });
        }
    }


}
