/*
 * Lets the user pick a point on a map, add an optional message, and return both to the calling
 * activity as the result. The chosen point is always the camera's centre. Each time the camera
 * comes to rest, a reverse lookup writes that point's address into txtAdress. Search text starts
 * SearchPlacesTask, and a clicked suggestion moves the camera. The first current-position callback
 * loads nearby places into a bottom-sheet list, which stays linked to map markers in both
 * directions. An emoji panel and the soft keyboard share the bottom of the screen, coordinated
 * through KeyBoardOpenListener.
 */
package cz.branelix.android.phonelix.activities.location.send;

import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.model.PlacesSearchResult;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.location.PhonelixMapActivity;
import cz.branelix.android.phonelix.activities.location.send.adapter.NearPlacesAdapter;
import cz.branelix.android.phonelix.activities.location.send.adapter.NearPlacesAdapterListener;
import cz.branelix.android.phonelix.activities.location.send.task.NearbyPlacesTask;
import cz.branelix.android.phonelix.activities.location.send.task.PlacesAdressTask;
import cz.branelix.android.phonelix.activities.location.send.task.SearchPlacesTask;
import cz.branelix.android.phonelix.custom_view.keyboard.KeyBoardOpenListener;
import cz.branelix.android.phonelix.custom_view.map.PhonelixMapComunicator;
import cz.branelix.android.phonelix.custom_view.map.PhonelixMapFragment;
import cz.branelix.android.phonelix.emotikons.EmojiconsFrameLayout;
import cz.branelix.android.phonelix.emotikons.OnEmojiconBackspaceClickedListener;
import cz.branelix.android.phonelix.emotikons.OnEmojiconClickedListener;
import cz.branelix.android.phonelix.emotikons.emoji.Emojicon;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.location.PhonelixLocationManager;
import cz.branelix.android.phonelix.other.location.mark.PhonelixMapIconGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * The map fragment reports back through onMapReady and onCurrentPositionSet, and the nearby-places
 * adapter reports back through onItemClick.
 */
public class SendLocationActivity extends PhonelixMapActivity implements NearPlacesAdapterListener, PhonelixMapComunicator {

    private static final String TAG = "SendLocationActivity";
    /**
     * Extra keys of the result Intent: latitude and longitude are stored as doubles and the
     * message as a String.
     */
    public static final String LANTITUDE_RESULT = "lantitudeResult";
    public static final String LONGTITUDE_RESULT = "lontitudeResult";
    public static final String MSG_RESULT = "msgResult";

    private EmojiconsFrameLayout emojiconsFrameLayout;
    private View bottomBar, bottomRelativeLayout;

    private TextView txtAdress;
    private EditText msgText;
    private ImageView imgPlacesNearBy, imgSend, imgSmile;
    private RelativeLayout mapLayout;

    private GoogleMap googleMap;
    private RecyclerView nearbyPlacesRecyclerView;

    private PhonelixLocationManager phonelixLocationManager;
    private PhonelixMapIconGenerator phonelixMapIconGenerator;
    private NearPlacesAdapter adapter;
    private PlacesAdressTask placesAdressTask;
    private SearchPlacesTask searchPlacesTask;
    KeyBoardOpenListener keyBoardOpenListener;
    BottomSheetBehavior bottomSheetBehavior;

    /**
     * Set once nearby places have arrived, so later current-position callbacks do not load the
     * list again.
     */
    private boolean nearByPlacesSetted;

    /**
     * Replaced as a whole by each completed search; the suggestion click handler indexes into it
     * by the clicked position.
     */
    private List<Address> searchPlaces = new ArrayList<>();

    @Override
    protected void showCurrentLocationRequest() {
        // The map fragment owns the location prompt, so the request is passed to it.
        PhonelixMapFragment phonelixMapFragment = (PhonelixMapFragment) getSupportFragmentManager().findFragmentById(R.id.phonelixMap);
        phonelixMapFragment.showCurrentLocationRequest();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the emoji panel, then collapses an expanded sheet, and only then
        // leaves the activity.
        if(emojiconsFrameLayout.isShowing()){
            dismisEmojiPopUpMenu();
        } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        phonelixMapIconGenerator = new PhonelixMapIconGenerator(this);
        phonelixLocationManager = PhonelixLocationManager.getIntance(this);

        setContentView(R.layout.activity_send_location);

        // getView must run before setView, because setView attaches listeners to the views that
        // getView looks up.
        getView();
        setView();
    }

    @Override
    protected void getView() {
        // The superclass looks up its own views first.
        super.getView();

        msgText = (EditText) findViewById(com.phonelix.android.R.id.editTextMsg);
        bottomBar = findViewById(com.phonelix.android.R.id.bottomBar);
        bottomRelativeLayout = findViewById(R.id.bottomRelativeLayout);

        mapLayout = (RelativeLayout) findViewById(R.id.mapLayout);

        txtAdress = (TextView) findViewById(R.id.txtAdress);
        imgPlacesNearBy= (ImageView) findViewById(R.id.imgPlacesNearBy);
        imgSend= (ImageView) findViewById(R.id.imgSend);
        imgSmile = (ImageView) findViewById(com.phonelix.android.R.id.imgSmile);
        emojiconsFrameLayout = (EmojiconsFrameLayout) findViewById(com.phonelix.android.R.id.emojiFrameLayout);
        nearbyPlacesRecyclerView = (RecyclerView) findViewById(R.id.nearbyPlacesRecyclerView);
    }

    @Override
    protected void setView() {
        super.setView();
        // setBottomSheetBar assigns bottomSheetBehavior, which the back handler, the nearby button
        // and the peek-height listener all read later.
        setSearchView();
        setBottomSheetBar();
        setMsgTextView();

        setTitle(getString(R.string.send_location));

        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // googleMap stays null until onMapReady, so taps on send before the map is ready
                // do nothing.
                if (googleMap != null) {
                    sendPosition();
                }
            }
        });

        imgPlacesNearBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            }
        });
    }

    /**
     * Sends the camera target, not a marker position; for example, with the map centred at 50.08,
     * 14.42 those two doubles go into the extras along with the typed text.
     */
    private void sendPosition(){
        LatLng position = googleMap.getCameraPosition().target;
        Intent intent = new Intent();
        intent.putExtra(LANTITUDE_RESULT, position.latitude);
        intent.putExtra(LONGTITUDE_RESULT, position.longitude);
        intent.putExtra(MSG_RESULT, msgText.getText().toString());
        setResult(RESULT_OK, intent);
        supportFinishAfterTransition();
    }

    private void setMsgTextView() {
        // The listener stays registered and runs on every layout pass, so the collapsed sheet
        // always peeks exactly the current height of the message bar, including when it grows with
        // multi-line text.
        bottomRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomSheetBehavior.setPeekHeight(bottomRelativeLayout.getHeight());
            }
        });
        setEmojiPopMenu();
        setOnKeyBoardOpenListener();
    }

    private void setEmojiPopMenu() {
        emojiconsFrameLayout.setOnEmojiconClickedListener(new OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (msgText == null || emojicon == null) {
                    return;
                }

                // With no cursor, getSelectionStart is -1 and the emoji is appended. Otherwise it
                // replaces the selected range. min and max are used because a selection dragged
                // backwards has start greater than end; for example, start 7 and end 3 replace
                // characters 3 to 7.
                int start = msgText.getSelectionStart();
                int end = msgText.getSelectionEnd();
                if (start < 0) {
                    msgText.append(emojicon.getEmoji());
                } else {
                    msgText.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(),
                            0, emojicon.getEmoji().length());
                }
            }
        });

        emojiconsFrameLayout.setOnEmojiconBackspaceClickedListener(new OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // A synthetic DEL key event lets the EditText apply its own backspace handling,
                // deleting the selection or one character before the cursor.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                msgText.dispatchKeyEvent(event);
            }
        });

        emojiconsFrameLayout.setView(this, false);


        imgSmile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle: when the panel is showing, bringing up the keyboard hides it,
                // because onKeyboardOpen dismisses the panel.
                if (!emojiconsFrameLayout.isShowing()) {
                    openEmojiPopUpMenu();
                } else {
                    showKeyboard(msgText);
                }
            }
        });
    }

    private void openEmojiPopUpMenu(){
        imgSmile.setSelected(true);
        // The panel is not shown over an open keyboard. showEmoji is called and the keyboard is
        // hidden. If onKeyboardClose then reports a waiting emoji menu, this method runs again
        // and, with the keyboard now closed, takes the showAtBottom branch.
        if (keyBoardOpenListener.isKeyboardOpen()) {
            keyBoardOpenListener.showEmoji();
            hideKeyboard();
        } else {
            emojiconsFrameLayout.showAtBottom();
        }
    }

    private void dismisEmojiPopUpMenu() {
        imgSmile.setSelected(false);
        emojiconsFrameLayout.dismiss();
    }


    private void setOnKeyBoardOpenListener(){
        // Watches the root layout; opening the keyboard closes the emoji panel, and closing it
        // completes a pending panel opening.
        keyBoardOpenListener = new KeyBoardOpenListener(this, findViewById(com.phonelix.android.R.id.rootLayout)){
            @Override
            public void onKeyboardOpen(int keyboardHeight) {
                if(emojiconsFrameLayout.isShowing()){
                    dismisEmojiPopUpMenu();
                }
            }

            @Override
            public void onKeyboardClose(boolean emojiMenuWaiting) {
                if (emojiMenuWaiting) {
                    openEmojiPopUpMenu();
                }
            }
        };
    }

    private void setSearchView(){
        txtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long idPosition) {
                // The clicked position must match the index in searchPlaces. The camera moves to
                // that address at zoom 15, which in turn triggers the address lookup for the new
                // centre.
                Address address = searchPlaces.get(position);
                LatLng position1 = new LatLng(address.getLatitude(), address.getLongitude());
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position1, 15));
                hideKeyboard();
            }
        });
    }

    private void setBottomSheetBar() {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomBar);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // Kept across slide events to remember which half of the turn the arrow icon is in.
            boolean reverseRotation = false;
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Negative offsets, below the collapsed state, are ignored. On the way up, offset
                // 0 gives 180, 0.5 gives 270 and 1 gives 360, which flips the flag. On the way
                // down, offset 0.5 gives 90 and 0 gives 180, which flips it back. The flag changes
                // only when the offset reaches exactly 1 or exactly 0.
                if (slideOffset >= 0) {
                    Log.d(TAG, "onSlide: " + slideOffset);
                    if (!reverseRotation) {
                        float imgRotation = (1 + slideOffset) * 180;
                        if (imgRotation == 360.0f) {
                            reverseRotation = true;
                        }
                        imgPlacesNearBy.setRotation(imgRotation);
                    } else {
                        float imgRotation = Math.abs((slideOffset - 1) * 180);
                        if (imgRotation == 180.0f) {
                            reverseRotation = false;
                        }
                        imgPlacesNearBy.setRotation(imgRotation);
                    }
                }
            }
        });

    }


    @Override
    protected void onCloseSearchBarClick() {
        // The close button first clears non-empty search text; only a press on an empty field does
        // the superclass close action.
        if(txtSearch.getText().length() > 0){
            txtSearch.setText("");
        } else {
            super.onCloseSearchBarClick();
        }
    }

    @Override
    protected void onSearchTextChanged(String msg) {
        startTask(msg);
    }

    private void startTask(String chattedText) {
        // Cancels the running query so that only the latest text delivers results; a completed
        // task clears its own reference.
        if (searchPlacesTask != null) {
            searchPlacesTask.cancel(true);
        }
        searchPlacesTask = new SearchPlacesTask(this, searchingProgresView, txtSearch) {
            @Override
            public void onLoadComplete(List<Address> addresses) {
                SendLocationActivity.this.searchPlaces = addresses;
                searchPlacesTask = null;
            }
        };
        searchPlacesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, chattedText);
    }

    private void setMapListeners(PhonelixMapFragment mapFragment) {
        mapFragment.setCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Each time the camera stops, the centre is reverse-geocoded. This covers user
                // drags, map taps, marker taps and list selections.
                getPlaceAdresss(googleMap.getCameraPosition().target);
            }
        });

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap only recentres the map, which makes the tapped point the one that send
                // returns.
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        });

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                scrollToPlacesWithPosition(marker.getPosition());
                // Returning true consumes the click, so the map's default marker handling does not
                // run and only this recentring applies.
                return true;
            }
        });
    }

    private void getPlaceAdresss(LatLng position){
        // Cancels a lookup still in flight so that a slower earlier result cannot overwrite the
        // address of the newer centre.
        if(placesAdressTask != null){
            placesAdressTask.cancel(true);
        }
        placesAdressTask = new PlacesAdressTask(this, txtAdress, new com.google.android.gms.maps.model.LatLng(position.latitude, position.longitude));
        placesAdressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    /**
     *
     * MAP CALLBACK
     */

    @Override
    public void onMapReady(GoogleMap googleMap, PhonelixMapFragment phonelixMapFragment) {
        // Stored before the listeners are attached, because setMapListeners and the handlers it
        // registers use this field.
        this.googleMap = googleMap;
        setMapListeners(phonelixMapFragment);
    }

    @Override
    public void onCurrentPositionSet(final LatLng currentLocation) {
        // Only the first position fix starts a lookup.
        if(!nearByPlacesSetted){
            setNearByPlaces(currentLocation);
        }
    }

    private void setNearByPlaces(final LatLng currentLocation) {
        NearbyPlacesTask nearbyPlacesTask = new NearbyPlacesTask(this) {
            @Override
            public void nearByPlacesSetted(ArrayList<PlacesSearchResult> nearByPlaces) {
                SendLocationActivity.this.setNearByPlacesAdapter(nearByPlaces, new com.google.maps.model.LatLng(currentLocation.latitude, currentLocation.longitude));
                // The flag is set only here, after the results arrive, so position callbacks
                // received while the task is still running each start another lookup.
                nearByPlacesSetted = true;
            }
        };

        // The task takes the google-maps-services LatLng type, so the Android maps LatLng is
        // converted field by field.
        com.google.maps.model.LatLng currentPosition = new com.google.maps.model.LatLng(currentLocation.latitude, currentLocation.longitude);
        nearbyPlacesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentPosition);
    }

    /**
     * Builds the marker options on a pool thread, then adds them to the map in onPostExecute on
     * the main thread, where map calls must happen.
     */
    @Deprecated
    private void setNearPlacesMarks(ArrayList<PlacesSearchResult> nearByPlaces){
        AsyncTask<ArrayList<PlacesSearchResult>, Void, ArrayList<MarkerOptions>> markerOptions = new AsyncTask<ArrayList<PlacesSearchResult>, Void, ArrayList<MarkerOptions>>() {
            @Override
            protected ArrayList<MarkerOptions> doInBackground(ArrayList<PlacesSearchResult>... params) {
                ArrayList<MarkerOptions> markerOptions = new ArrayList<>();
                for (PlacesSearchResult place : params[0]) {
                    markerOptions.add(phonelixMapIconGenerator.createMarker(place));
                }

                return markerOptions;
            }

            @Override
            protected void onPostExecute(ArrayList<MarkerOptions> markerOptions) {
                super.onPostExecute(markerOptions);
                for (MarkerOptions markerOption : markerOptions) {
                    googleMap.addMarker(markerOption);
                }
            }
        };

        markerOptions.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nearByPlaces);
    }

    private void setNearByPlacesAdapter(ArrayList<PlacesSearchResult> nearByPlaces, com.google.maps.model.LatLng currentLocation) {
        // A fresh adapter and layout manager replace any earlier list. The adapter receives this
        // activity as its listener, which is how onItemClick is reached.
        adapter = new NearPlacesAdapter(this, nearByPlaces, currentLocation, this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        nearbyPlacesRecyclerView.setLayoutManager(llm);
        nearbyPlacesRecyclerView.setAdapter(adapter);
    }

    private void scrollToPlacesWithPosition(LatLng position){
        // Linear search comparing each place's position with the marker position using
        // LatLng.equals, so only exact coordinate matches count. It scrolls to the first match
        // only, at index i + 1; for example, a match at index 0 scrolls to row 1.
        ArrayList<PlacesSearchResult> places = adapter.getData();
        for (int i = 0; i < places.size(); i++) {
            if(getPosition(places.get(i)).equals(position)){
                nearbyPlacesRecyclerView.scrollToPosition(i + 1);
                break;
            }
        }
    }

    /**
     *
     * ADAPTER_CALLBACK
     */

    @Override
    public void onItemClick(PlacesSearchResult place) {
        // Picking a place collapses the sheet and centres the map on it, which triggers the
        // address lookup and makes that place the point to send.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        LatLng position = getPosition(place);
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(position));
    }

    private LatLng getPosition(PlacesSearchResult place){
        // Converts the place's geometry location into the Android maps LatLng, so it can be
        // compared with marker positions and used for the camera.
        return new LatLng(place.geometry.location.lat, place.geometry.location.lng);
    }
}
