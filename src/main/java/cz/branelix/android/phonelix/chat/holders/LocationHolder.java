/*
 * Shows a chat record's location as a non-interactive map preview inside a list item, and passes
 * taps and long presses to subclass methods. The constructor starts loading the map asynchronously
 * and adds the MapView to a list that the subclass supplies. A record is bound through
 * initializeMapView, and whichever runs second of onMapReady and initializeMapView calls setView.
 * setView reads the coordinates, and setGoogleMap prepares the map on the UI thread, builds the
 * marker on a pool thread, then places it unless the holder has been rebound. recyclerPosition
 * blanks the map and takes the MapView out of the list.
 */
package cz.branelix.android.phonelix.chat.holders;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.holders.incoming.AvatarHolder;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.ChatRecordUriParams;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.location.mark.PhonelixMapIconGenerator;

import java.util.ArrayList;

/**
 * Název třídy: LocationHolder
 * Popis třídy: Abstraktní třída pro zpracování holderů pro google mapy.
 *
 **/

public abstract class LocationHolder extends AvatarHolder implements OnMapReadyCallback {


    private final String TAG = "LocationHolder";


    /**
     * Given to the icon generator at construction and used again for MapsInitializer.initialize
     * once the map is ready.
     */
    private final Context context;


    /**
     * Null until onMapReady runs; setView is reached only after it is set.
     */
    public GoogleMap googleMap;
    public MapView mapView;
    public View mapLayout;

    public TextView txtChatText;

    /**
     * Record currently bound; onPostExecute compares against it to drop stale markers, and the
     * click listeners read it at tap time.
     */
    private ChatRecord chatRecord;


    private PhonelixMapIconGenerator phonelixMapIconGenerator;

    public LocationHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.phonelixMapIconGenerator = new PhonelixMapIconGenerator(context);

        this.mapView = (MapView) itemView.findViewById(R.id.map);
        this.mapLayout = itemView.findViewById(R.id.mapLayout);
        this.txtChatText = (TextView) itemView.findViewById(R.id.txtChatText);
        initMapView();

        // recyclerPosition removes this MapView from the same list again.
        this.getLocationsHoldes().add(mapView);
    }

    /**
     * Metoda pro inicializaci MapView se spouští při vytvoření holderu
     */
    private void initMapView() {
        try {
            // onCreate is forwarded with no saved state before getMapAsync; loading finishes later
            // in onMapReady.
            mapView.onCreate(null);
            mapView.getMapAsync(this);
        } catch (IllegalStateException e) {
            // If this fails, googleMap stays null, so later binding only stores the record and
            // nothing is drawn.
            Log.e(TAG, "initMapView error", e);
        }

    }
    // Abstraktní funkce.

    public abstract ArrayList<MapView> getLocationsHoldes();

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        MapsInitializer.initialize(context);

        // A record is already present if initializeMapView ran before the map loaded; otherwise
        // drawing waits for that call.
        if (this.chatRecord != null) {
            setView();
        }
    }


    /**
     * Metoda vyčistí mapu a odebere MapView ze seznamu holderů.
     */
    public void recyclerPosition() {
        // With no ready map, nothing is cleared and the MapView also stays in the list.
        if (this.googleMap != null) {
            this.googleMap.clear();
            // Hides the old location's tiles until onPostExecute switches back to MAP_TYPE_NORMAL
            // for the next record.
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            this.getLocationsHoldes().remove(mapView);
        }
    }

    /**
     * Metoda reaguje na to, jestli máme dostupné souřadnice pro nastavení mapy
     */

    private void setView() {
        try {
            // getLng runs first, so null URI params throw before any task starts; onPreExecute
            // also runs on this thread inside executeOnExecutor, so its failures land in the same
            // catch.
            setGoogleMap(getLng());
        } catch (NullPointerException e) {
            Log.e(TAG, "onMapReady error", e);
            // The map keeps whatever it showed, and the text reports the location as unavailable.
            txtChatText.setText(R.string.location_unavailable);
        }
    }

    /**
     * Metoda nastavuje google mapu
     */
    private void setGoogleMap(LatLng lng) {
        // Snapshot of the record for this request; the background marker is built for it even if
        // the holder is rebound meanwhile.
        final ChatRecord record = chatRecord;

        // THREAD_POOL_EXECUTOR lets marker builds for several holders run in parallel instead of
        // queueing on AsyncTask's default serial executor.
        new AsyncTask<LatLng, Void, MarkerOptions>() {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Removes the previous record's marker before the new one arrives.
                googleMap.clear();
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);


                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // Reads the field when tapped, so it reports the record bound at that
                        // moment, not necessarily record.
                        onShowMapDetail(chatRecord);
                    }
                });


                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        onShowMapDetail(chatRecord);
                        // Returning true consumes the event, so the map skips its default marker
                        // handling.
                        return true;
                    }
                });
            }


            //Creates the marker on a background thread.
            @Override
            protected MarkerOptions doInBackground(final LatLng... params) {
                LatLng latLng = params[0];
                return createMarker(latLng, record);
            }

            @Override
            protected void onPostExecute(MarkerOptions marker) {
                super.onPostExecute(marker);
                // Reference check: if another record was bound while the marker was built, this
                // result is dropped so a recycled item never shows the old location.
                if (record != chatRecord) {
                    return;
                }
                //Add the marker to map.

                googleMap.addMarker(marker);

                //Center the camera on the marker.
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 13);
                googleMap.moveCamera(cu);

                // Undoes the MAP_TYPE_NONE set by recyclerPosition.
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);



                /**
                 * Listener na dlouhý stisk mapy
                 */
                googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng latLng) {

                        // The adapter position is read at press time and may be
                        // RecyclerView.NO_POSITION while the item is being removed.
                        LocationHolder.this.onMapLongClick(getAdapterPosition());
                    }
                });

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lng);
    }

    /**
     * Metoda vrací markera pro mapu
     *
     * @return marker
     */
    private MarkerOptions createMarker(LatLng latLng, ChatRecord record) {
        // Called from doInBackground, off the UI thread, with the record bound when it started.
        return phonelixMapIconGenerator.createMarker(latLng, record);

    }


    /**
     * Metoda je podobná jako initMapView.
     * Stará se o přenastavení mapy
     */
    public void initializeMapView(ChatRecord chatRecord) {
        long tStart = System.currentTimeMillis();
        // Stored even before the map is ready; onMapReady then draws it.
        this.chatRecord = chatRecord;
        if (googleMap != null) {

            setView();

            // Elapsed milliseconds for the synchronous part only; the marker is placed later.
            long sec = System.currentTimeMillis() - tStart;
            Log.v(TAG, "initializeMapView setGoogleMap: " + sec);
        }

    }


    /**
     * Abstraktní metoda onMapLongClick
     */
    public abstract void onMapLongClick(int adapterPosition);

    /**
     * Abstraktní metoda onShowMapDetail
     */
    public abstract void onShowMapDetail(ChatRecord chatRecord);


    /**
     * Metoda vrací objekt LatLng.
     * Využívá se v metodě setGoogleMap
     *
     * @return LatLng
     */
    private LatLng getLng() {
        // Needs chatRecord to be set; a null record or null URI params throws
        // NullPointerException, which setView catches.
        ChatRecordUriParams uriParams = chatRecord.getChatRecordUriParams();

        return new LatLng(uriParams.getLantitude(), uriParams.getLongtitude());
    }


}
