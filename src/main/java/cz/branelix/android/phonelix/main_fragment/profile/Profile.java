/*
 * Shows the signed-in user's profile screen: name, photo, SIP number, public caller number,
 * security string, credit and online status, plus rows that open other screens through
 * fragmentComunicator. onCreateView binds every view and click handler. onViewCreated fills the
 * online status and restores the avatar behavior saved by onSaveInstanceState, and onResume calls
 * setValues. setValues starts one step per value; each networked step first shows a cached value
 * or a loading text, fetches through wpServices on a background task and posts the result to its
 * view. Scrolling the collapsing app bar reports offsets that drive the alpha of the title pieces
 * and toolbars.
 */
package cz.branelix.android.phonelix.main_fragment.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.custom_view.behavior.ProfileAvatarImageBehavior;
import cz.branelix.android.phonelix.main_fragment.ActivityType;
import cz.branelix.android.phonelix.main_fragment.FragmentLoadTask;
import cz.branelix.android.phonelix.main_fragment.super_classes.PhonelixFragment;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;

import java.math.BigDecimal;
import java.util.List;

/**
 * Registered as its own app bar offset listener in onCreateView, so onOffsetChanged runs on every
 * scroll step of the collapsing header.
 */
public class Profile extends PhonelixFragment implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Key under which the avatar behavior is stored in the saved-state bundle, and the log tag.
     */
    private static final String PROFILE_AVATAR_IMAGE_BEHAVIOR_KEY = "profileAvatarImageBehavior", TAG = "Profile";
    private TextView txtName, txtSipNumber, txtPublicNumber, txtSecurity, txtOnlineStatus, txtNameToolbar, txtKredit;
    /**
     * Last list of caller numbers passed to setPublicNumber; together with clipNumber it lets a
     * later refresh show the previous result instead of a loading text.
     */
    private List<String> clipNumbers = null;
    /**
     * Last credit fetched in refreshKredit; null until the first success, after which it is shown
     * as the placeholder on the next refresh.
     */
    private BigDecimal kredit;
    private View kreditLayout;
    private View myAcountLayout;
    private View onlineStatusLayout;
    private ImageView onlineStatusIcon, myAccountIcon, settingIcon, helpIcon, feedBackIcon;
    private View settingLayout, helpLayout, mapLayout, sendFeedBackLayout;
    private Toolbar toolbar;
    private ImageView imgProfilePicture;
    /**
     * Cached public number and security string; null means nothing has been cached yet, which
     * makes the next refresh show a loading text.
     */
    private String clipNumber, security;
    private RelativeLayout profileFakeToolbar, toolBarContainer;
    /**
     * Collapse fractions (0 = fully expanded, 1 = fully collapsed) that split handleAlphaOnTitle
     * into a fade-out range for the header container and a fade-in range for the toolbar name.
     */
    private static final float
            PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.2f,
            PERCENTAGE_TO_SHOW_TOOLBAR_TITLE = 0.8f;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        txtName = (TextView) view.findViewById(R.id.txtTitle);
        txtNameToolbar = (TextView) view.findViewById(R.id.profileToolbarTitle);
        txtSipNumber = (TextView) view.findViewById(R.id.txtSipNumber);
        txtPublicNumber = (TextView) view.findViewById(R.id.txtPublicNumber);
        txtSecurity = (TextView) view.findViewById(R.id.txtSecurity);
        txtOnlineStatus = (TextView) view.findViewById(R.id.textViewOnlineStatus);
        txtKredit = (TextView) view.findViewById(R.id.txtKredit);

        imgProfilePicture = (ImageView) view.findViewById(R.id.imgProfilePicture);
        toolbar = (Toolbar) view.findViewById(R.id.profileToolbar);
        settingIcon = (ImageView) view.findViewById(R.id.settingIcon);

        onlineStatusIcon = (ImageView) view.findViewById(R.id.imgCloud);
        myAccountIcon = (ImageView) view.findViewById(R.id.imgMyProfile);

        onlineStatusLayout = view.findViewById(R.id.onlineStatusLayout);
        kreditLayout = view.findViewById(R.id.kreditLayout);
        myAcountLayout = view.findViewById(R.id.myAcountLayout);

        settingLayout = view.findViewById(R.id.settingLayout);
        helpLayout = view.findViewById(R.id.helpLayout);
        helpIcon = (ImageView) view.findViewById(R.id.imgHelp);
        mapLayout = view.findViewById(R.id.mapLayout);
        sendFeedBackLayout = view.findViewById(R.id.sendFeedBackLayout);
        feedBackIcon = (ImageView) view.findViewById(R.id.feedBackIcon);

        toolBarContainer = (RelativeLayout) view.findViewById(R.id.profileToolBarContainer);
        profileFakeToolbar = (RelativeLayout) view.findViewById(R.id.profileFakeToolbar);


        AppBarLayout appbarLayout = (AppBarLayout) view.findViewById(R.id.profileAppbar);
        appbarLayout.addOnOffsetChangedListener(this);
        TextView signOutTextView = (TextView) view.findViewById(R.id.txtSignOut);

        // Sign-out only asks for confirmation here; the actual sign-out starts from the dialog's
        // positive button.
        signOutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOutDialogShow();
            }
        });

        onlineStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon view and a string resource go to startActivity as a pair; that pair is
                // only forwarded on Lollipop and newer.
                Pair<View, String> p2 = new Pair<>((View) onlineStatusIcon,
                        getString(R.string.statusAnimIcon));

                startActivity(ActivityType.STATUS_ACTIVTY, p2);
            }
        });

        kreditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Credit, account and map rows pass no pair, so only the activity type is sent.
                startActivity(ActivityType.KREDIT_ACTIVITY, null);
            }
        });

        myAcountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityType.MY_ACCOUNT_ACTIVTY, null);
            }
        });

        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pair<View, String> p2 = new Pair<>((View) settingIcon,
                        getString(R.string.settingAnimIcon));
                startActivity(ActivityType.SETTING_ACTIVITY, p2);
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pair<View, String> p2 = new Pair<>((View) helpIcon,
                        getString(R.string.helpAnimIcon));
                startActivity(ActivityType.HELP, p2);
            }
        });

        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityType.MAP, null);
            }
        });

        sendFeedBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pair<View, String> p2 = new Pair<>((View) feedBackIcon,
                        getString(R.string.feedbackAnimIcon));
                startActivity(ActivityType.FEEDBACK, p2);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Status comes from the hosting communicator at view creation; later changes arrive
        // through the public setOnlineStatus.
        setOnlineStatus(fragmentComunicator.getCurrentStatus());
        // Restoring after inflation replaces the behavior the layout attached with the one saved
        // earlier, so the avatar keeps its previous state.
        restoreBehivators(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a Parcelable, so ProfileAvatarImageBehavior must implement Parcelable;
        // getProfileBehivator reads the image view's layout params, so the view must exist when
        // state is saved.
        outState.putParcelable(
                PROFILE_AVATAR_IMAGE_BEHAVIOR_KEY, getProfileBehivator());
    }


    /**
     * Behavior of the profile picture; saved and restored so its state
     * survives recreation of the view (ie. screen orientation change)
     */
    private ProfileAvatarImageBehavior getProfileBehivator() {
        // The cast throws ClassCastException unless imgProfilePicture's layout params are
        // CoordinatorLayout params; a missing behavior simply yields null.
        return (ProfileAvatarImageBehavior) ((CoordinatorLayout.LayoutParams) imgProfilePicture.getLayoutParams())
                .getBehavior();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes false as the force flag, leaving the decision to canBeRefresh; external callers
        // may pass true.
        setValues(false);
    }

    private void restoreBehivators(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the behavior from the layout is kept.
        if (savedInstanceState != null) {
            setBehavior(imgProfilePicture, savedInstanceState, PROFILE_AVATAR_IMAGE_BEHAVIOR_KEY);
        }
    }

    private void setBehavior(View view, Bundle savedInstanceState, String key) {
        ProfileAvatarImageBehavior behavior = savedInstanceState.getParcelable(key);
        // A missing key leaves the layout's behavior unchanged.
        if (behavior != null) {
            setBehavior(view, behavior);
        }
    }

    private void setBehavior(View target, CoordinatorLayout.Behavior behavior) {
        CoordinatorLayout.LayoutParams cllp = (CoordinatorLayout.LayoutParams) target.getLayoutParams();
        cllp.setBehavior(behavior);
        // Setting the params back makes the view request a new layout with the replaced behavior.
        target.setLayoutParams(cllp);
    }

    private void startActivity(ActivityType actType, Pair<View, String> pair) {
        // Below API 21 the pair is dropped and the screen opens without the shared view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragmentComunicator.startActivity(actType, null, pair);
        } else {
            fragmentComunicator.startActivity(actType, null);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // offset is 0 when expanded and grows negative while collapsing, so its absolute value
        // over the total scroll range gives a fraction from 0 to 1; e.g. offset -150 with range
        // 300 gives 0.5.
        final int maxScroll = appBarLayout.getTotalScrollRange();
        final float percentage = createPercentage(Math.abs(offset), maxScroll);
        handleAlphaOnTitle(percentage);
        handleToolbarTitleVisibility(percentage);
    }

    private void handleToolbarTitleVisibility(final float percentage) {
        // Both toolbars fade in linearly with collapse: at 0.5 collapsed their alpha is 0.5.
        toolbar.setAlpha(percentage);
        profileFakeToolbar.setAlpha(percentage);
    }

    private void handleAlphaOnTitle(final float percentage) {
        // Up to 0.2 collapse the header container fades out: at 0.1, 0.1 / 0.2 = 0.5, reversed to
        // alpha 0.5; at 0.2 it reaches 0.
        if (percentage <= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            final float alpha = createPercentage(percentage, PERCENTAGE_TO_HIDE_TITLE_DETAILS);
            toolBarContainer.setAlpha(createReversValues(alpha));
        } else {
            // Past 0.2 the toolbar name alpha is measured against the range above 0.8: at 0.9,
            // (0.9 - 0.8) / 0.2 = 0.5; at full collapse it is 1.
            final float alpha = createPercentage(percentage - PERCENTAGE_TO_SHOW_TOOLBAR_TITLE,
                    (1f - PERCENTAGE_TO_SHOW_TOOLBAR_TITLE));
            txtNameToolbar.setAlpha(alpha);
        }
    }


    /**
     * Plain division without clamping, so the result lies in 0..1 only when value does not exceed
     * totalValue.
     */
    private float createPercentage(final float value, final float totalValue) {
        return value / totalValue;
    }


    private float createReversValues(final float alpha) {
        // Maps 0 to 1 and 1 to 0; for inputs in 0..1 this equals 1 - alpha.
        return Math.abs(alpha - 1f);
    }

    public void setOnlineStatus(final OnlineStatus status) {
        // The view is null before onCreateView, so calls arriving that early are ignored; post
        // moves the update onto the UI thread for callers on other threads.
        if (txtOnlineStatus != null) {
            txtOnlineStatus.post(new Runnable() {
                @Override
                public void run() {
                    txtOnlineStatus.setText(OnlineStatus.getStatus(context, status));
                }
            });
        }
    }

    public void setValues(boolean forceRefresh) {
        // Every step runs in order inside one try; an exception thrown while starting one step is
        // logged and the remaining steps are skipped. Failures inside background work happen later
        // and are handled within each task.
        if (canBeRefresh(forceRefresh)) {
            try {
                setName();
                setProfilePhoto();
                setSipNumber();
                refreshPublicNumber();
                refreshSecurity();
                refreshKredit();
            } catch (Exception e) {
                Log.w(TAG, "setValuesError ", e);
            }
        }
    }


    private void setName() {

        // Started with execute, unlike the other refreshes, which run on the thread pool executor.
        new FragmentLoadTask<Void, Void, String>() {

            @Override
            public boolean isAdded() {
                return Profile.this.isAdded();
            }

            @Override
            protected void onFragmentPreExecute() {
                super.onFragmentPreExecute();
                // Preferences file named after the user's email; the locally stored name is shown
                // at once while the remote name loads.
                String locallyName = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), Context.MODE_PRIVATE)
                        .getString("userName", "");

                setName(locallyName);
            }

            @Override
            protected String doFragmentInBackground(Void... params) {
                initWpService(context);
                String name;
                try {
                    // Any failure of the remote call falls back to the same stored name, or an
                    // empty string if nothing is stored.
                    name = wpServices.getAccount().getName();
                } catch (Exception e) {
                    name = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), Context.MODE_PRIVATE)
                            .getString("userName", "");
                }
                return name;
            }

            @Override
            protected void onFragmentPostExecute(String data) {
                super.onFragmentPostExecute(data);
                // The fetched or fallback name replaces the stored one on both the header and the
                // toolbar title.
                setName(data);
            }
        }.execute();
    }

    private void setProfilePhoto() {
        // Only the time to post the runnable is measured; the photo lookup itself runs later on
        // the UI thread.
        long start = System.currentTimeMillis();
        imgProfilePicture.post(new Runnable() {
            @Override
            public void run() {
                final String contactPhotoID =
                        new PhonelixContactsManager(context).getContactPhotoIDByEmail(PhonelixAcountService.getUserEmail(context));
                // The same rounded value, 100 times scale, is passed for both size arguments.
                int photoViewRadiusPx = Math.round(100 * scale);
                PhonelixPictureManager.setContactImage(imgProfilePicture, context, contactPhotoID, photoViewRadiusPx, photoViewRadiusPx);
            }
        });
        long end = System.currentTimeMillis();
        long total = end - start;
        Log.e(TAG, "setProfilePhoto durration: " + total);
    }

    /**
     * Header and toolbar titles are set in one posted runnable, so the task callbacks can call
     * this and both always show the same name.
     */
    private void setName(final String name) {
        this.txtName.post(new Runnable() {
            @Override
            public void run() {
                txtName.setText(name);
                txtNameToolbar.setText(name);
            }
        });
    }

    private void setSipNumber() {
        this.txtSipNumber.post(new Runnable() {
            @Override
            public void run() {
                String number;
                try {
                    // Any NullPointerException raised while reading the number shows the
                    // unavailable text instead.
                    number = PhonelixLinphoneManager.getInstance().getCurrentSipNumber();
                    txtSipNumber.setText(number);
                } catch (NullPointerException e) {
                    Log.d(TAG, "setSipNumber error", e);
                    txtSipNumber.setText(R.string.unavailable);
                }
            }
        });

    }

    private void refreshPublicNumber() {
        // Offline skips the network and shows the unavailable text, also clearing both cached
        // values.
        if (fragmentComunicator.getCurrentStatus() == OnlineStatus.ONLINE) {
            new FragmentLoadTask<Void, Void, String>() {
                // These fields belong to the task and shadow the fragment's own; they carry
                // results from the background step to the post step.
                List<String> clipNumbers = null;
                boolean error = false;

                @Override
                public boolean isAdded() {
                    return Profile.this.isAdded();
                }

                @Override
                protected void onFragmentPreExecute() {
                    super.onFragmentPreExecute();
                    // The clipNumbers tested here is the task's field, still null at this point,
                    // so the branch depends on the cached clipNumber; otherwise the cached values
                    // are shown again while loading.
                    if (clipNumber == null && clipNumbers == null) {
                        txtPublicNumber.setText(R.string.loading);
                    } else {
                        setPublicNumber();
                    }
                }

                @Override
                protected String doFragmentInBackground(Void... params) {
                    initWpService(context);
                    String sipNumber = PhonelixLinphoneManager.getInstance().getCurrentSipNumber();
                    String publicCLipNumber = null;
                    try {
                        // If either call throws, error is set and publicCLipNumber stays null, so
                        // a list fetched before getClipNumber fails is not passed on.
                        clipNumbers = wpServices.getClipNumbers();
                        publicCLipNumber = wpServices.getClipNumber(sipNumber);
                    } catch (Exception e) {
                        error = true;
                    }

                    return publicCLipNumber;
                }

                @Override
                protected void onFragmentPostExecute(String data) {
                    super.onFragmentPostExecute(data);
                    if (error) {
                        // On error both arguments end up null, which setPublicNumber shows as
                        // unavailable.
                        setPublicNumber(data, null);
                    } else {
                        setPublicNumber(data, clipNumbers);
                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            setPublicNumber(null, null);
        }
    }

    private void setPublicNumber() {
        // Re-shows the cached values through the same display rules.
        setPublicNumber(clipNumber, clipNumbers);
    }


    private void setPublicNumber(String clipNumber, List<String> clipNumbers) {
        // The raw values are cached before the placeholder substitution below, so the fields never
        // hold a display text.
        this.clipNumber = clipNumber;
        this.clipNumbers = clipNumbers;
        // Display rules: no number and no list gives unavailable; no number and an empty list
        // gives the no-numbers text; a null or empty number otherwise (e.g. with a non-empty list)
        // gives hidden; any other number is shown as is.
        if (clipNumber == null && clipNumbers == null) {
            clipNumber = getString(R.string.unavailable);
        } else if (clipNumber == null && clipNumbers.size() == 0) {
            clipNumber = getString(R.string.no_clip_numbers);
        } else if (clipNumber == null || clipNumber.equals("")) {
            clipNumber = getString(R.string.hidden_number);
        }
        final String number = clipNumber;
        this.txtPublicNumber.post(new Runnable() {
            @Override
            public void run() {
                txtPublicNumber.setText(number);
            }
        });
    }


    private void refreshSecurity() {
        // Offline shows unavailable without touching the cached security value.
        if (fragmentComunicator.getCurrentStatus() == OnlineStatus.ONLINE) {
            new FragmentLoadTask<Void, Void, String>() {

                @Override
                public boolean isAdded() {
                    return Profile.this.isAdded();
                }

                @Override
                protected void onFragmentPreExecute() {
                    super.onFragmentPreExecute();
                    // A cached string from an earlier refresh is shown while the new one loads.
                    if (security == null) {
                        txtSecurity.setText(R.string.loading);
                    } else {
                        setSecurity(security);
                    }

                }

                @Override
                protected String doFragmentInBackground(Void... params) {
                    initWpService(context);
                    String sipNumber = PhonelixLinphoneManager.getInstance().getCurrentSipNumber();
                    String security = null;
                    try {
                        // Any failure leaves security null, which setSecurity shows as
                        // unavailable; the post step then also clears the cached value.
                        security = wpServices.getSipSecurityString(sipNumber);
                    } catch (Exception e) {
                    }
                    return security;
                }

                @Override
                protected void onFragmentPostExecute(String data) {
                    super.onFragmentPostExecute(data);
                    security = data;
                    setSecurity(security);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            setSecurity(null);
        }
    }

    private void setSecurity(String securityValue) {
        // Null, from offline or a failed fetch, becomes the unavailable text before the label is
        // prefixed.
        String value = securityValue == null ? getString(R.string.unavailable) : securityValue;

        final String fValue = getString(R.string.secturity) + ": " + value;

        txtSecurity.post(new Runnable() {
            @Override
            public void run() {
                txtSecurity.setText(fValue);
            }
        });
    }


    private void refreshKredit() {
        // Unlike the other refreshes there is no offline branch, so offline the credit text keeps
        // whatever it showed before.
        if (fragmentComunicator.getCurrentStatus() == OnlineStatus.ONLINE) {
            new FragmentLoadTask<Void, Void, Boolean>() {

                @Override
                public boolean isAdded() {
                    return Profile.this.isAdded();
                }

                @Override
                protected void onFragmentPreExecute() {
                    super.onFragmentPreExecute();
                    // Shows the last fetched credit, or a loading text when none has been fetched
                    // yet.
                    txtKredit.post(new Runnable() {
                        @Override
                        public void run() {
                            if (kredit == null) {
                                txtKredit.setText(R.string.loading);
                            } else {
                                String fKredit = getKredit();
                                txtKredit.setText(fKredit);
                            }

                        }
                    });
                }

                @Override
                protected Boolean doFragmentInBackground(Void... params) {
                    initWpService(context);
                    try {
                        // The field is written here on the background thread and read by the
                        // posted runnables; on failure it keeps its previous value.
                        kredit = wpServices.getKredit();
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }

                @Override
                protected void onFragmentPostExecute(final Boolean result) {
                    super.onFragmentPostExecute(result);
                    txtKredit.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed fetch shows unavailable even when an older credit is still
                            // cached.
                            if(!result){
                                txtKredit.setText(R.string.unavailable);
                            } else {
                                String fKredit = getKredit();
                                txtKredit.setText(fKredit);
                            }
                        }
                    });

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private String getKredit() {
        // BigDecimal.equals also compares scale, so only -1.0 with scale 1 matches the unavailable
        // marker; any other value is shown followed by the currency text, e.g. 12.50 becomes
        // "12.50" plus that text.
        return kredit.equals(BigDecimal.valueOf(-1.0)) ? getString(R.string.unavailable) : kredit + " " + getString(R.string.kc);
    }

    private void signOutDialogShow() {

        // The themed wrapper uses the hosting activity, so the fragment must be attached when this
        // runs.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(this.getActivity(), R.style.DialogTheme));

        // set title
        alertDialogBuilder.setTitle(R.string.waring);

        // set dialog message
        alertDialogBuilder
                .setMessage(R.string.do_you_want_sing_out)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Sign-out work is handed to the communicator, then the dialog is closed.
                        fragmentComunicator.singOutTaskStart();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        // Colors are set after show() because AlertDialog creates its buttons only when shown;
        // before that getButton returns null.
        int color = ContextCompat.getColor(context, R.color.phonelixRed);
        // change button text colour
        Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setTextColor(color);
        b = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        b.setTextColor(color);
    }


}
