/*
 * Shows users as clustered markers on a map, with a bottom sheet giving details of the tapped
 * marker or cluster. Markers are built from the user list supplied by the inherited communicator,
 * either when the map becomes ready or, through a background task, when loading completes, so
 * whichever of the two comes second fills the map. Selecting a marker, a list row or a requested
 * email fills the sheet, moves the camera and collapses the sheet into view. The markSelected flag
 * keeps that camera move from hiding the sheet again, while moves made by the user hide it. Header
 * and row taps open the contact screen or start navigation.
 */
package cz.branelix.android.phonelix.activities.location.withusers.map;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.Algorithm;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.contact.ContactDetailActivty;
import cz.branelix.android.phonelix.activities.location.withusers.MapWithUserRootFragment;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.custom_view.map.PhonelixMapComunicator;
import cz.branelix.android.phonelix.custom_view.map.PhonelixMapFragment;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.location.mark.PhonelixClusterItem;
import cz.branelix.android.phonelix.other.location.mark.PhonelixClusterMark;
import cz.branelix.android.phonelix.other.location.mark.PhonelixClusterRender;
import cz.branelix.android.phonelix.other.location.mark.PhonelixMapIconGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class MapWithUserFragment extends MapWithUserRootFragment implements MapUserDetailComunicator, PhonelixMapComunicator {

    private static final String TAG = "MapWithUserFragment";
    /**
     * Zoom level used both to animate to a selected user and to compute clusters when searching by
     * email, so the cluster found is the one shown after zooming.
     */
    private final float SELECT_MARK_ZOOM = 15f;

    private ClusterManager<PhonelixClusterItem> clusterManager;
    private PhonelixMapIconGenerator phonelixMapIconGenerator;
    private PhonelixContactsManager phonelixContactsManager;

    private View progresLayout;

    private View headLayout;
    private FloatingActionButton navigateBtn;
    private TextView txtMarkTitle;
    private TextView txtSnippet;

    private FloatingActionButton expandedFab;
    private BottomSheetBehavior bottomSheetBehavior;
    private RecyclerView bottomRecyclerView;
    private GoogleMap googleMap;
    /**
     * True from a programmatic selection move until the camera goes idle; while it is set, a
     * starting camera move does not hide the sheet.
     */
    private boolean markSelected;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both helpers need the activity, so they are created here before any view or map callback
        // uses them.
        phonelixMapIconGenerator = new PhonelixMapIconGenerator(activity);
        phonelixContactsManager = new PhonelixContactsManager(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_with_users, container, false);
        // The map is a child fragment declared in this layout; registering this fragment as its
        // communicator routes map readiness, progress and camera callbacks back here.
        PhonelixMapFragment fragment = (PhonelixMapFragment) getChildFragmentManager().findFragmentById(R.id.phonelixMap);
        fragment.setComunicator(this);
        progresLayout = view.findViewById(com.phonelix.android.R.id.progresLayout);

        //BOttom layout
        headLayout = view.findViewById(R.id.headLayout);
        navigateBtn = (FloatingActionButton) view.findViewById(R.id.navigateBtn);
        expandedFab = (FloatingActionButton) view.findViewById(R.id.expandedFab);
        txtMarkTitle = (TextView) view.findViewById(R.id.markTitle);
        txtSnippet = (TextView) view.findViewById(R.id.txtSnippet);
        bottomRecyclerView = (RecyclerView) view.findViewById(R.id.bottomRecyclerView);
        setBottomSheetBehavior(view.findViewById(R.id.bottomSheetLayout));
        return view;
    }

    private void setBottomSheetBehavior(View bottomSheet) {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // Tracks which half of the arrow turn is running: false while turning from 180 to 360
            // degrees on expanding, true while turning from 0 back to 180 on collapsing.
            boolean reverseRotation = false;
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Negative offsets come from sliding between collapsed and hidden, and they leave
                // the arrow as it is.
                if (slideOffset >= 0){
                    Log.d(TAG, "onSlide: " + slideOffset);
                    if (!reverseRotation){
                        // Example: offset 0 gives 180, offset 0.5 gives 270, and offset 1 gives
                        // 360, where the direction flips.
                        float newRotation = (slideOffset + 1) * 180;
                        if (newRotation == 360) {
                            reverseRotation = true;
                        }
                        expandedFab.setRotation(newRotation);
                    }
                    else {
                        // Example after the flip: offset 1 gives 0, offset 0.5 gives 90, and
                        // offset 0 gives 180, where the direction flips back. Since 0 and 360
                        // degrees look the same, the arrow does not jump.
                        float newRotation = Math.abs((slideOffset - 1) * 180);
                        if (newRotation == 180){
                            reverseRotation = false;
                        }
                        expandedFab.setRotation(newRotation);
                    }
                }
            }
        });

        expandedFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than expanded, including hidden or mid-drag, leads to expanding.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                else{
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sheet starts hidden until a marker is selected.
        hideBottomLayout();
    }

    @Override
    public void onLoadComplete() {
        super.onLoadComplete();
        // If the map is not ready yet, onMapReady reads the same data later through checkDataLoad.
        if (googleMap != null){
            ArrayList<PhonelixUser> data = communicator.getData();
            addMarks(data);
        }
    }

    public void showCurrentLocationRequest() {
        PhonelixMapFragment fragment = (PhonelixMapFragment) getChildFragmentManager().findFragmentById(R.id.phonelixMap);
        fragment.showCurrentLocationRequest();
    }

    @Override
    public void onProgressVisible(boolean visible) {
        progresLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMapReady(GoogleMap googleMap, PhonelixMapFragment fragment) {
        this.googleMap = googleMap;

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                onPositionSelected(marker);
                // Returning true consumes the click, so the map skips its own marker handling,
                // such as centering on the marker and showing an info window; the selection code
                // moves the camera instead.
                return true;
            }
        });

        // The cluster manager must exist before the camera listeners and checkDataLoad use it.
        clusterManager = new ClusterManager<PhonelixClusterItem>(context, googleMap);
        PhonelixClusterRender phonelixClusterRender = new PhonelixClusterRender(context, googleMap, clusterManager);
        clusterManager.setRenderer(phonelixClusterRender);

        setCameraListeners(fragment);

        checkDataLoad();
    }

    @Override
    public void onCurrentPositionSet(LatLng latLng) {
    }

    /**
     * Searches the clusters as they would appear at SELECT_MARK_ZOOM, then selects and zooms to
     * each cluster holding an item with this email. An email not on the map leaves the sheet
     * unchanged.
     */
    public void onPositionSelected(String email) {
        Algorithm<PhonelixClusterItem> clusterItemAlgorithm = clusterManager.getAlgorithm();
        Set<? extends Cluster<PhonelixClusterItem>> clusters = clusterItemAlgorithm.getClusters(SELECT_MARK_ZOOM);
        for (Cluster<PhonelixClusterItem> cluster : clusters) {
            Collection<PhonelixClusterItem> items = cluster.getItems();
            for (PhonelixClusterItem item : items) {
                if (item.getEmail().equals(email))
                onPositionSelected(cluster, true);
            }
        }
    }

    private void onPositionSelected(Marker marker){
        Algorithm<PhonelixClusterItem> clusterItemAlgorithm = clusterManager.getAlgorithm();
        // Clusters as currently shown at the camera zoom
        Set<? extends Cluster<PhonelixClusterItem>> clusters = clusterItemAlgorithm.getClusters(googleMap.getCameraPosition().zoom);
        for (Cluster<PhonelixClusterItem> cluster : clusters) {
            LatLng position = cluster.getPosition();
            // Markers stand for clusters at the current zoom, so a cluster whose position equals
            // the marker's position is the tapped one.
            if (position.equals(marker.getPosition())){
                onPositionSelected(cluster, false);
            }
        }
    }

    private void onPositionSelected(Cluster<PhonelixClusterItem> cluster, boolean zoom) {
        Collection<PhonelixClusterItem> items = cluster.getItems();

        // Cleared first because only the single-user case sets a new listener; otherwise a tap on
        // the multi-user header would still open the previously selected contact.
        headLayout.setOnClickListener(null); //Reset onClickListener
        if (items.size() == 1) { //One user
            PhonelixClusterItem clusterItem = (PhonelixClusterItem) items.toArray()[0];
            onPositionSelected(clusterItem);
        }
        else{ //More user - hide detail selected mark
            onMultiPositionSelected(items);
        }
        LatLng position = cluster.getPosition();
        // Map taps only recenter the camera, while email selections also zoom to SELECT_MARK_ZOOM.
        onPositionSelected(position, zoom);

        //Auto collpase layout
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void onPositionSelected(final PhonelixClusterItem clusterItem) {
        String title = clusterItem.getTitle();
        String snippet = clusterItem.getSnippet();
        final LatLng latLng = clusterItem.getPosition();
        txtMarkTitle.setText(title);
        txtSnippet.setText(snippet);
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContact(clusterItem.getEmail());
            }
        });
        // The list and the expand arrow belong to the multi-user view, so they are hidden and the
        // navigate button is shown.
        bottomRecyclerView.setVisibility(View.GONE);
        expandedFab.setVisibility(View.GONE);
        navigateBtn.setVisibility(View.VISIBLE);

        navigateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(latLng);
            }
        });
    }

    private void onMultiPositionSelected(Collection<PhonelixClusterItem> items){
        String markTitle = phonelixMapIconGenerator.createTitle(items.size());
        String markSnippet = phonelixMapIconGenerator.createSnippet(items);
        txtMarkTitle.setText(markTitle);
        txtSnippet.setText(markSnippet);
        expandedFab.setVisibility(View.VISIBLE);
        navigateBtn.setVisibility(View.GONE);

        // A new adapter is built for each selection; its rows call back into this fragment's
        // showContact and navigateTo.
        MapUserDetailAdapter markDetailAdapter = new MapUserDetailAdapter(context, items, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        bottomRecyclerView.setLayoutManager(layoutManager);
        bottomRecyclerView.setAdapter(markDetailAdapter);
        bottomRecyclerView.setVisibility(View.VISIBLE);
    }

    private void onPositionSelected(LatLng latLng, boolean zoom){
        // Set before animating, so the move-started callback fired by this animation does not hide
        // the sheet.
        markSelected = true;
        Log.e(TAG, "onPositionSelected: zoom?:" + zoom );
        if (zoom) googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, SELECT_MARK_ZOOM));
        else googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    private void setCameraListeners(PhonelixMapFragment fragment) {
        fragment.setCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Forwarded so the cluster manager can recluster for the new zoom. Resetting the
                // flag makes the next user-driven move hide the sheet.
                clusterManager.onCameraIdle();
                markSelected = false;
            }
        });
        fragment.setCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                if (!markSelected){
                    hideBottomLayout();
                }
            }
        });
        googleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
                // Unlike a move start, a cancelled move hides the sheet even while markSelected is
                // set.
                hideBottomLayout();
            }
        });

    }

    private void hideBottomLayout() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void checkDataLoad(){
        // Called from onMapReady; null means the users are not loaded yet, and onLoadComplete will
        // add the markers later.
        ArrayList<PhonelixUser> data = communicator.getData();
        if (data != null){
            ArrayList<PhonelixClusterItem> markItems = new ArrayList<>();
            for (PhonelixUser phonelixUser : data) {
                markItems.add(new PhonelixClusterMark(context, phonelixUser));
            }
            clusterManager.clearItems();
            clusterManager.addItems(markItems);
            clusterManager.cluster();
            // The email zoom runs here only if the first load has already finished.
            if (communicator.firstLoadComplete()) zoomEmailRequest();
        }
    }

    /**
     * Builds the markers in the background, then clusters them and handles a pending email zoom in
     * onPostExecute on the main thread.
     */
    private void addMarks(ArrayList<PhonelixUser> data) {

        AsyncTask<ArrayList<PhonelixUser>, Void, ArrayList<PhonelixClusterItem>> asyncTask = new AsyncTask<ArrayList<PhonelixUser>, Void, ArrayList<PhonelixClusterItem>>() {

            @Override
            protected ArrayList<PhonelixClusterItem> doInBackground(ArrayList<PhonelixUser>... params) {
                ArrayList<PhonelixUser> users = params[0];

                 //Create new markers
                final ArrayList<PhonelixClusterItem> items = new ArrayList<>();
                for (PhonelixUser phonelixUser : users) {
                    items.add(new PhonelixClusterMark(context, phonelixUser));
                }

                clusterManager.clearItems();
                clusterManager.addItems(items);

                return items;
            }

            @Override
            protected void onPostExecute(ArrayList<PhonelixClusterItem> phonelixClusterItems) {
                super.onPostExecute(phonelixClusterItems);
                clusterManager.cluster();

                zoomEmailRequest();
            }
        };

        // Runs on the shared thread pool rather than the default serial executor, so it is not
        // queued behind other AsyncTasks.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
    }

    private void zoomEmailRequest() {
        // An email the caller asked to focus on; null means no zoom is requested.
        String key = communicator.getZoomEmail();
        if (key != null){
            ArrayList<PhonelixUser> data = communicator.getData();
            for (PhonelixUser phonelixUser : data) {
                String email = phonelixUser.getEmail();
                // The first user with a matching email is used, and the loop stops there.
                if (email.equals(key)){
                    LatLng mapLocation = phonelixUser.getPhonelixUserLocation().getMapLocation();
                    onPositionSelected(mapLocation, true);
                    break;
                }
            }
        }
    }

    @Override
    public void showContact(String email) {
        String dataUserEmail = PhonelixAcountService.getUserEmail(context);
        // Tapping the signed-in user's own entry does nothing, since that user is not looked up
        // among contacts.
        if (!dataUserEmail.equals(email)){
            Cursor cursor = phonelixContactsManager.getContactInformationByEmail(email);
            // With no matching contact row there is nothing to show; the cursor is closed on both
            // paths.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }
            // Must run while the cursor sits on the first row, since createDataTransfer reads
            // columns from the current row.
            PhonelixDataTransfer dataTransfer = createDataTransfer(cursor);
            cursor.close();

            Intent intent = new Intent(context, ContactDetailActivty.class);
            intent.putExtra("data", dataTransfer);
            intent.putExtra("skipAnimation", true);
            parentActivity.startActivity(intent);

        }
    }

    /**
     * Reads the id, display name and photo id from the cursor's current row, plus the contact
     * details gathered by the contacts manager. The cursor stays open for the caller to close.
     */
    private PhonelixDataTransfer createDataTransfer(Cursor phones) {
        PhonelixDataTransfer dataTransfer = new PhonelixDataTransfer();
        String contactId = phones.getString(phones.getColumnIndex("contact_id"));
        String name = phones.getString(phones.getColumnIndex("display_name"));

        dataTransfer.setContactId(contactId);
        dataTransfer.setName(name);
        dataTransfer.setContactInformations(phonelixContactsManager.getContactInformation(phones, false));
        String photo = phones.getString(phones.getColumnIndex("photo_id"));
        dataTransfer.setPhotoID(photo);
        dataTransfer.setAsContact(true);  //Kontakt náleží uživateli


        return dataTransfer;
    }

    @Override
    public void navigateTo(LatLng latLng) {
        // Example: latitude 50.08 and longitude 14.42 give google.navigation:q=50.08,14.42.
        String geoUri = "google.navigation:q="+ latLng.latitude + "," + latLng.longitude;
        Uri mapUri = Uri.parse(geoUri);
        Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
        // Restricting the intent to the Google Maps package sends it straight to that app instead
        // of offering a chooser.
        intent.setPackage("com.google.android.apps.maps");
        startActivity(intent);
    }
}
