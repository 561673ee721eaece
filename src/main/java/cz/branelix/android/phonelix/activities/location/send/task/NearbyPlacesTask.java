/*
 * Runs a Places nearby search in the background around the first LatLng given to execute. The
 * search uses a 20000 m radius, a fixed set of place types and the device's default language. The
 * response results are copied into a list and handed to the subclass through nearByPlacesSetted on
 * the main thread. Any failure is logged and yields an empty list rather than null.
 */
package cz.branelix.android.phonelix.activities.location.send.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.maps.NearbySearchRequest;
import com.google.maps.PlacesApi;
import com.google.maps.model.LatLng;
import com.google.maps.model.PlaceType;
import com.google.maps.model.PlacesSearchResponse;
import com.google.maps.model.PlacesSearchResult;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.other.Log;

import java.util.ArrayList;
import java.util.Locale;

public abstract  class NearbyPlacesTask extends AsyncTask<LatLng,Void,ArrayList<PlacesSearchResult>> {
    private final  static  String TAG ="NearbyPlacesTask";
    /**
     * Search radius in meters, passed to request.radius.
     */
    private final int maxDistance =20000;
    private final Context context;
    /**
     * Place types sent as the request's type filter.
     */
    private PlaceType[] types = new PlaceType[]{
            PlaceType.AIRPORT,
            PlaceType.AMUSEMENT_PARK,
            PlaceType.BAR,
            PlaceType.BUS_STATION,
            PlaceType.TRAIN_STATION,
            PlaceType.CAFE,
            PlaceType.CAMPGROUND,
            PlaceType.CHURCH,
            PlaceType.CITY_HALL,
            PlaceType.FIRE_STATION,
            PlaceType.HOSPITAL,
            PlaceType.POLICE,
            PlaceType.MUSEUM,
            PlaceType.NIGHT_CLUB,
            PlaceType.PARK,
            PlaceType.PARKING,
            PlaceType.RESTAURANT,
            PlaceType.SUBWAY_STATION,
            PlaceType.ZOO
    };

    public NearbyPlacesTask(Context context) {
        this.context =context;
    }

    @Override
    protected ArrayList<PlacesSearchResult> doInBackground(LatLng... params) {
        LatLng latLng = params[0];
        ArrayList<PlacesSearchResult> list = new ArrayList<>();
        try {
            String apiKey = context.getString(R.string.google_place_key);
            // Reuses the GeoApiContext shared with PlacePhotoTask; the key only takes effect on
            // the first call, which creates that context.
            NearbySearchRequest request = PlacesApi.nearbySearchQuery(PlacePhotoTask.getGeoApiContext(apiKey),latLng);
            request.radius(maxDistance);
            request.type(types);
            request.language(Locale.getDefault().getLanguage());
            PlacesSearchResponse response =request.await();
            creatNearPlaceArrayList(list,response);
        }catch (Exception e){
            Log.e(TAG,"doInBackgroud error",e);
        }
        // Also returned after an exception; the copy happens after await, so a failed request
        // leaves the list empty.
        return list;
    }



    private synchronized void creatNearPlaceArrayList(ArrayList<PlacesSearchResult> list,PlacesSearchResponse response){
        PlacesSearchResult[] results =response.results;
        for (PlacesSearchResult result:results){
            list.add(result);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<PlacesSearchResult> list) {
        super.onPostExecute(list);
        nearByPlacesSetted(list);
    }

    /**
     * Receives the results on the main thread; the list may be empty.
     */
    public abstract void  nearByPlacesSetted(ArrayList<PlacesSearchResult> list);
}
