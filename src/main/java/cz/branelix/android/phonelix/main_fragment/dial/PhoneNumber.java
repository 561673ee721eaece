/*
 * Dial-pad screen: keypad taps build a number in txtNumber, and an optional stored area prefix can
 * be put in front of it. Every change of the number cancels the running DialNumberDataMakeTask and
 * starts a new one on the thread pool. Its result replaces the adapter's list and decides whether
 * the message strip and the bottom sheet's peek height are shown. The keypad sits in a bottom
 * sheet, and sliding it moves the prefix row and the list. Per-user preferences are loaded only in
 * onResume, so the handlers that read them work once the fragment has resumed. Calls start through
 * fragmentComunicator only while the user is ONLINE, and user-status callbacks refresh the adapter
 * on the UI thread.
 */
package cz.branelix.android.phonelix.main_fragment.dial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.friend.FriendManagerActivty;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChange;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChangeListeners;
import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.contacts.PhonelixContactType;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.contacts.local.LocalContactManager;
import cz.branelix.android.phonelix.main_fragment.dial.dial_adapter.DialContactUser;
import cz.branelix.android.phonelix.main_fragment.dial.dial_adapter.DialNumberAdapter;
import cz.branelix.android.phonelix.main_fragment.dial.dial_adapter.DialNumberAdapterComunicator;
import cz.branelix.android.phonelix.main_fragment.dial.dial_adapter.DialNumberDataMakeTask;
import cz.branelix.android.phonelix.main_fragment.dial.prefix.PrefixDialogChooseFragment;
import cz.branelix.android.phonelix.main_fragment.super_classes.PhonelixFragment;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixEvents;
import cz.branelix.android.phonelix.other.PhonelixPermision;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;

import java.util.ArrayList;

/**
 * Acts as the click listener for every digit key, the listener for user-status changes, the list
 * adapter's communicator and the prefix dialog's listener.
 */
public class PhoneNumber extends PhonelixFragment implements View.OnClickListener, UserStatusChangeListeners, DialNumberAdapterComunicator, PrefixDialogChooseFragment.OnChoosePredvolbaListener {
    private static final String TAG = "PhoneNumber";
 
    /**
     * Preference key for the chosen prefix text; "+420" is used when it is absent.
     */
    private static final String PREDVOLBA = "telefon_area_number";
    /**
     * Preference key for the prefix checkbox state; it counts as checked when absent.
     */
    private static final String CHECKBOX_PREDVOLBY_POSITION = "predvolba_checked";

    private TextView txtNumber;
    private TextView txtPredvolba;

    private AudioManager audioManager;
    private ToneGenerator tg;
    /**
     * Set when the activity was opened with a number in its intent data. setPredvolbyLayout reads
     * it once to turn the prefix off, then clears it.
     */
    private boolean prefixOffForIntent;

    private LinearLayout predvolbaLayout, messageLayout;


    /**
     * Created in setBehiviator during onViewCreated; the click and scroll handlers below depend on
     * it existing by then.
     */
    private BottomSheetBehavior dialLayooutBehavior;

    private RelativeLayout prefixLayout, backLayout;


    /**
     * Null until onResume; the file is named after the logged-in user's email.
     */
    private SharedPreferences preferences;
    private Vibrator vibrator;
    private LocalContactManager localContactManager;
    private PhonelixContactsManager phonelixContactsManager;
    private CheckBox checkPredvolby;

    private RecyclerView numberRecyclerView;
    private DialNumberAdapter dialNumberAdapter;
    /**
     * The search currently running, or null when none is; it is replaced on every search.
     */
    private DialNumberDataMakeTask dialNumberDataMakeTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        vibrator = (Vibrator) context.getSystemService(Activity.VIBRATOR_SERVICE);
        // Tone generator on the ring stream at full volume; it is created per attach and released
        // in onDetach.
        tg = new ToneGenerator(AudioManager.STREAM_RING, 100);
        phonelixContactsManager = new PhonelixContactsManager(context);
        localContactManager = new LocalContactManager(context);
        audioManager = (AudioManager)context.getSystemService(Activity.AUDIO_SERVICE);
    }

    @Override
    public void onDetach() {
        // Frees the generator's native resources; onKeyPressed's try/catch absorbs a later
        // startTone on the nulled field.
        if (tg != null) {
            tg.release();
            tg = null;
        }
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dial, container, false);

        prefixLayout = (RelativeLayout) rootView.findViewById(R.id.prefixLayout);

        messageLayout = (LinearLayout) rootView.findViewById(R.id.messageLayout);

        txtNumber = (TextView) rootView.findViewById(R.id.txtNumber);
        numberRecyclerView = (RecyclerView) rootView.findViewById(R.id.numberRecyclerView);

        predvolbaLayout = (LinearLayout) rootView.findViewById(R.id.predvolbaLayout);
        txtPredvolba = (TextView) rootView.findViewById(R.id.predvolbaText);

        checkPredvolby = (CheckBox) rootView.findViewById(R.id.chekBoxPredvolba);


        backLayout = (RelativeLayout) rootView.findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap on a collapsed sheet only expands the keypad. Otherwise it deletes
                // one character, so "123" becomes "12", and an empty number stays unchanged.
                if (dialLayooutBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED){
                    dialLayooutBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }else {
                    String t = txtNumber.getText().toString();
                    int l = t.length();
                    if (l > 0) {
                        String numberWithOut = t.substring(0, t.length() - 1);
                        txtNumber.setText(numberWithOut);
                    }
                }

            }
        });

        backLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long press clears the whole number. It vibrates for 100 ms only when the ringer
                // is not silent and the user's "vibrate" preference is on.
                txtNumber.setText("");
                int ringerMode = audioManager.getRingerMode();
                // The ">= RINGER_MODE_VIBRATE" test covers both vibrate and normal modes and
                // leaves out silent.
                if (ringerMode >= AudioManager.RINGER_MODE_VIBRATE) {
                    if(preferences.getBoolean("vibrate", true)) {
                        vibrator.vibrate(100);
                    }
                }

                return true;
            }
        });

        ImageView phoneCall = (ImageView) rootView.findViewById(R.id.imgHangUpCalls);
        phoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check uses the raw text, but the call itself, the name lookup and the
                // photo lookup all use the full number with its prefix.
                if (txtNumber.getText().toString().length() == 0) {
                    Toast.makeText(context, R.string.put_number, Toast.LENGTH_LONG).show();
                } else {
                    if (fragmentComunicator.getCurrentStatus() == OnlineStatus.ONLINE) {
                        String number = createFullNumber();
                        fragmentComunicator.startCall(getContactName(number), number, getPhotoId(number), false);
                    } else {
                        Toast.makeText(context, R.string.you_cant_call_now, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });



        ImageView imageAdd = (ImageView) rootView.findViewById(R.id.imgAdd);
        imageAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button passes the raw typed text, without the prefix, to the friend
                // search screen.
                String numberFull = txtNumber.getText().toString();
                if (numberFull.length() != 0) {
                    startFindFriendActivty(numberFull);
                }
            }
        });


        RelativeLayout key_one = (RelativeLayout) rootView.findViewById(R.id.key_1);
        // Each key reaches onClick(View), which appends the view's tag, so every key layout must
        // carry the character it types as its tag.
        key_one.setOnClickListener(this);
        key_one.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press on key 1 appends "+" instead; a plain tap still types through
                // onClick.
                onKeyPressed("+");
                return true;
            }
        });
        RelativeLayout key_two = (RelativeLayout) rootView.findViewById(R.id.key_2);
        key_two.setOnClickListener(this);

        RelativeLayout key_three = (RelativeLayout) rootView.findViewById(R.id.key_3);
        key_three.setOnClickListener(this);

        RelativeLayout key_four = (RelativeLayout) rootView.findViewById(R.id.key_4);
        key_four.setOnClickListener(this);

        RelativeLayout key_five = (RelativeLayout) rootView.findViewById(R.id.key_5);
        key_five.setOnClickListener(this);

        RelativeLayout key_six = (RelativeLayout) rootView.findViewById(R.id.key_6);
        key_six.setOnClickListener(this);

        RelativeLayout key_seven = (RelativeLayout) rootView.findViewById(R.id.key_7);
        key_seven.setOnClickListener(this);

        RelativeLayout key_eigth = (RelativeLayout) rootView.findViewById(R.id.key_8);
        key_eigth.setOnClickListener(this);

        RelativeLayout key_nine = (RelativeLayout) rootView.findViewById(R.id.key_9);
        key_nine.setOnClickListener(this);

        RelativeLayout key_zero = (RelativeLayout) rootView.findViewById(R.id.key_0);
        key_zero.setOnClickListener(this);

        RelativeLayout key_Star = (RelativeLayout) rootView.findViewById(R.id.key_Star);
        key_Star.setOnClickListener(this);

        RelativeLayout key_Hestag = (RelativeLayout) rootView.findViewById(R.id.key_hestag);
        key_Hestag.setOnClickListener(this);




        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sheet behaviour must exist before the list handlers use it. The intent number is
        // appended before the TextWatcher is attached, so it is searched only by the explicit call
        // at the end of setTextNumberAndDial.
        setBehiviator(view);
        setDialedNumberIntent();
        setTextNumberAndDial();

        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message strip opens a chat using the full number as both the address and the
                // display name; nothing happens while the number is empty.
                String number = createFullNumber();
                if (!number.isEmpty()) {
                    PhonelixEvents.startChat(parentActivity, number, null, number);
                }
            }
        });

    }

    private void setTextNumberAndDial() {
        // The adapter starts empty and is filled only by search results.
        dialNumberAdapter = new DialNumberAdapter(context, new ArrayList<DialContactUser>(), this);
        numberRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        numberRecyclerView.setAdapter(dialNumberAdapter);



        numberRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging the list collapses the keypad sheet so the list gets the room.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dialLayooutBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        txtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every text change, including deletions and clearing, restarts the search with
                // the prefixed number.
                foundDialContacts(createFullNumber());
            }
        });

        prefixLayout.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // runs once after layout, when the prefix height is known;
                        // the list is enlarged by that height
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            prefixLayout.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            prefixLayout.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }

                        // onSlide moves the list up by as much as the prefix row's height, so the
                        // list is made that much taller to avoid a gap at its bottom. The cast
                        // requires the list's parent to be a CoordinatorLayout.
                        CoordinatorLayout.LayoutParams params =
                                (CoordinatorLayout.LayoutParams)  numberRecyclerView.getLayoutParams();
                        params.height = numberRecyclerView.getHeight() +
                                prefixLayout.getHeight();

                        numberRecyclerView.setLayoutParams(params);


                    }
                });
        // Runs the first search for whatever text is present now, such as a number taken from the
        // intent.
        foundDialContacts(createFullNumber());
    }


    private void foundDialContacts(String firstContact) {
        // Cancelling the older task stops a slower, stale search from overwriting newer results.
        if (dialNumberDataMakeTask != null){
            dialNumberDataMakeTask.cancel(true);
            dialNumberDataMakeTask = null;
        }

        dialNumberDataMakeTask = new DialNumberDataMakeTask(context) {
            @Override
            public void onShowRecyclerView(ArrayList<DialContactUser> dialContactUsers) {
                // Clearing the field on completion keeps the next search from cancelling a task
                // that has already finished.
                dialNumberDataMakeTask = null;
                dialNumberAdapter.changeData(dialContactUsers);
                // With text typed but no matches, the strip is shown and the sheet gets a peek
                // height from the dimension resource. Otherwise the strip is hidden and the peek
                // is 0, so a collapsed sheet disappears fully.
                if (dialContactUsers.size() == 0 && txtNumber.getText().length() > 0){
                    messageLayout.setVisibility(View.VISIBLE);
                    int dadNumberHeight = context.getResources().getDimensionPixelSize(R.dimen.dial_bottom_behivator_peek_height);
                    dialLayooutBehavior.setPeekHeight(dadNumberHeight);

                }else {
                    messageLayout.setVisibility(View.GONE);
                    dialLayooutBehavior.setPeekHeight(0);
                }
            }
        };
        // The thread-pool executor lets a new search start at once instead of waiting behind a
        // cancelled one on the serial executor.
        dialNumberDataMakeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, firstContact);

    }




    private void setBehiviator(View root) {
        View dialog = root.findViewById(R.id.bottomSheetLayout);
        dialLayooutBehavior = BottomSheetBehavior.from(dialog);
        // The keypad starts expanded.
        dialLayooutBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        //for pin rotation state change
        dialLayooutBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {


                // slideOffset is 1 when the sheet is expanded and 0 when collapsed. With a 120 px
                // prefix row, an offset of 0.5 gives -60, and a collapsed sheet gives -120,
                // sliding the prefix row and list up by the row's height.
                float position = ((1 - slideOffset) * - prefixLayout.getHeight());
                prefixLayout.setTranslationY(position);
                numberRecyclerView.setTranslationY(position);

                // The back icon turns from 0° when expanded to 90° when collapsed, for example 45°
                // at an offset of 0.5. It assumes the icon is backLayout's first child.
                float angle = 90 * (1 - slideOffset);
                backLayout.getChildAt(0).setRotation(angle);
            }
        });

    }

    private void setDialedNumberIntent() {
        try {
            // Takes the scheme-specific part of the intent data, for example "123" from "tel:123".
            // Missing data throws NullPointerException, which is logged and leaves
            // prefixOffForIntent false.
            setTextFromIntent(PhoneNumber.this.parentActivity.getIntent().getData().getSchemeSpecificPart());
            prefixOffForIntent = true;
        } catch (NullPointerException e) {
            Log.i(TAG, "setDialedNumberIntent error", e);
        }
    }


    public void setTextFromIntent(String text) {
        // Unchecks the prefix so a number given from outside is not prefixed. setText appends to
        // any existing text rather than replacing it.
        if (checkPredvolby != null && checkPredvolby.isChecked()) {
            checkPredvolby.setChecked(false);
        }
        setText(text);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Mode 0 is MODE_PRIVATE. The file is looked up again on each resume, so the current
        // account's settings are used.
        preferences = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), 0);

        setPredvolbyLayout();

        // Status updates are received only while the fragment is resumed; onPause removes the
        // listener.
        UserStatusChange.getInstance(context).addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UserStatusChange.getInstance(context).removeStatusChangeListeneres(this);
        RamCache.getInstance().clearSecurityCache();

    }

    private void setPredvolbyLayout() {
        checkPredvolby.setVisibility(View.VISIBLE);
        // The listener is set before the stored state is restored. A setChecked that changes the
        // state then also updates the prefix row's visibility, saves the value and searches again.
        checkPredvolby.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                predvolbaLayout.setVisibility(b ? View.VISIBLE : View.INVISIBLE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(CHECKBOX_PREDVOLBY_POSITION, b);
                editor.apply();
                foundDialContacts(createFullNumber());

            }
        });
        // Saves "prefix off" once for an intent-opened screen, so later resumes go back to using
        // the stored state.
        if (prefixOffForIntent) {
            prefixOffForIntent = false;
            preferences.edit().putBoolean(CHECKBOX_PREDVOLBY_POSITION, false).apply();
        }
        checkPredvolby.setChecked(preferences.getBoolean (CHECKBOX_PREDVOLBY_POSITION, true));

        predvolbaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefixDialogChooseFragment predvolbaFragemnt = new PrefixDialogChooseFragment();
                predvolbaFragemnt.setOnChoosePredvolbaListener(PhoneNumber.this);
                predvolbaFragemnt.show(getChildFragmentManager(), "PredvolbaFragment");
            }
        });
        // Shows the stored prefix, or "+420" if none was chosen.
        txtPredvolba.setText(preferences.getString(PREDVOLBA, "+420"));
    }

    private void addConcact() {
    }

    private void startFindFriendActivty(String searchData) {
        Intent intent = new Intent(context, FriendManagerActivty.class);
        // The search text travels in an extra named exactly "dataToSeearch".
        intent.putExtra("dataToSeearch", searchData);
        startActivity(intent);
    }

    private PhonelixDataTransfer createDataTrasfer() {
        PhonelixDataTransfer dataTransfer = new PhonelixDataTransfer();
        dataTransfer.setName("");
        ContactInformation info = new ContactInformation();
        info.isEmail(false);
        info.setData(createFullNumber());
        info.setType(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);

        info.setContactType(PhonelixContactType.OTHER_CONTACT);
        ArrayList<ContactInformation> infoArray = new ArrayList<ContactInformation>();
        infoArray.add(info);
        dataTransfer.setContactInformations(infoArray);
        return dataTransfer;
    }

    @Override
    public void onClick(View v) {
        // Appends the tapped key's tag; a key view without a tag would throw here.
        onKeyPressed(v.getTag().toString());
    }

    private void onKeyPressed(String path) {
        // The character is appended first, then feedback follows. Both system settings count as
        // enabled when unset, because of the default of 1.
        setText(path);
        boolean soundDial = android.provider.Settings.System.getInt(context.getContentResolver(),
                android.provider.Settings.System.DTMF_TONE_WHEN_DIALING, 1) != 0;

        boolean soundTouch = android.provider.Settings.System.getInt(context.getContentResolver(),
                android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED,
                1) != 0;
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode >= AudioManager.RINGER_MODE_VIBRATE) {
            // Vibrates for 50 ms only when the ringer is not silent, system haptic feedback is on
            // and the app's "vibrate" preference is on.
            if (soundTouch && preferences.getBoolean("vibrate", true)) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Activity.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
            }
        }
        // The key tone plays only in normal ringer mode, for 100 ms. Exceptions from the generator
        // are ignored so typing never fails because of sound.
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL && soundDial) {
            try {
                tg.startTone(34, 100);
            } catch (Exception e) {
            }
        }

    }

    private void setText(String t) {
        // Always appends; nothing in this class replaces the text except the back-key handlers.
        String writeNumber = txtNumber.getText().toString() + t;
        txtNumber.setText(writeNumber);
    }



    private String createFullNumber() {
        String number = txtNumber.getText().toString();
        // The prefix is added only to non-empty text with the box checked, so "+420" and
        // "777123456" give "+420777123456". Empty text stays "", which keeps the callers' empty
        // checks valid.
        if (!number.isEmpty() && checkPredvolby.isChecked()){
            number = txtPredvolba.getText() + number;
        }
        return number;
    }

    private String getContactName(String number) {
        // The cloud contacts are asked first. The local address book is used only when that name
        // is empty and contacts permission is granted.
        String name = phonelixContactsManager.getContactNameByNumber(number);
        if (name.length() == 0 && PhonelixPermision.checkContactListPermision(context)) {
            name = localContactManager.getContactNameByNumber(number);
        }
        return name;
    }

    private String getPhotoId(String number) {
        String id = phonelixContactsManager.getContactPhotoIDByNumber(number);
        // Same fallback as for the name, but a null id from the cloud lookup also triggers it.
        if ((id == null || id.length() == 0) && PhonelixPermision.checkContactListPermision(context)) {
            id = localContactManager.getContactPhotoIDByNumber(number);
        }
        return id;
    }


    @Override
    public void onPrefixChanged(String prefix) {
        // Shows, saves and searches with the prefix picked in the dialog.
        txtPredvolba.setText(prefix);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREDVOLBA, prefix);
        editor.apply();
        foundDialContacts(createFullNumber());
    }

    @Override
    public void onItemClick(@NonNull DialContactUser contact) {
        // A list row calls the contact's stored number directly; the typed number and the prefix
        // are not used.
        fragmentComunicator.startCall(contact.getName(), contact.getNumber(), contact.getPhotoId(), false);
    }

    @NonNull
    @Override
    public String getSearchNumber() {
        // The adapter gets the raw typed text, while the search task receives the prefixed number.
        return txtNumber.getText().toString();
    }

    @Override
    public void onStatusChange(final String emailFrom) {
        // Status callbacks can arrive off the UI thread, so the adapter is touched only inside
        // runOnUiThread.
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialNumberAdapter != null){
                    dialNumberAdapter.onInvalideCloud(emailFrom);
                }
            }
        });

    }

    @Override
    public void onStatusOffline() {
        // Going offline marks all cloud entries in the list as out of date at once, unlike the
        // per-email call above.
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialNumberAdapter != null) {
                    dialNumberAdapter.onInvalideCloud();
                }
            }
        });
    }
}
