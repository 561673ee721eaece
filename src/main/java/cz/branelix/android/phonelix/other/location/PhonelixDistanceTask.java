package cz.branelix.android.phonelix.other.location;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.google.maps.DistanceMatrixApi;
import com.google.maps.DistanceMatrixApiRequest;
import com.google.maps.GeoApiContext;
import com.google.maps.model.Distance;
import com.google.maps.model.DistanceMatrix;
import com.google.maps.model.DistanceMatrixElement;
import com.google.maps.model.DistanceMatrixRow;
import com.google.maps.model.LatLng;
import com.google.maps.model.TravelMode;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.location.send.task.PlacePhotoTask;
import cz.branelix.android.phonelix.other.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * Computes the driving distance between two points with the Distance Matrix API and shows its
 * human-readable text in textView. Subclasses get onComplete once the text is set.
 */
public abstract class PhonelixDistanceTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "PhonelixDistanceTask";

    /**
     * Shared by all tasks for the life of the process. Empty strings are stored too but count as a
     * miss, so failed or empty lookups are retried.
     */
    private static final HashMap<String, String> distanceCahce = new HashMap<>();

    private final Context context;
    private final LatLng position;
    private final LatLng destination;
    private final TextView textView;

    /**
     * Converts Play Services LatLng values to the client library's LatLng.
     */
    public PhonelixDistanceTask(Context context, com.google.android.gms.maps.model.LatLng position, com.google.android.gms.maps.model.LatLng destination, TextView textView) {
        this(context, new LatLng(position.latitude, position.longitude), new LatLng(destination.latitude, destination.longitude), textView);
    }

    public PhonelixDistanceTask(Context context, LatLng position, LatLng destination, TextView textView) {
        this.context = context;
        this.position = position;
        this.destination = destination;
        this.textView = textView;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Clears the view so an earlier distance is not shown while this one loads.
        textView.setText("");
    }


    @Override
    protected String doInBackground(Void... params) {
        // The leading "" forces string concatenation; without it the doubles would be added as
        // numbers. Origin and destination are kept in order, so swapping them gives a different
        // entry.
        final String key = "" + position.lat + "," + position.lng + ";" + destination.lat + "," + destination.lng;
        String distance = distanceCahce.get(key);
        if (distance != null && distance.length() != 0)
            return distance;

        try {
            final String GOOGLE_PLACE_KEY = context.getString(R.string.google_place_key);
            final GeoApiContext geoApi = PlacePhotoTask.getGeoApiContext(GOOGLE_PLACE_KEY);
            final DistanceMatrixApiRequest request = DistanceMatrixApi.newRequest(geoApi);
            request.origins(position);
            request.destinations(destination);
            request.language(Locale.getDefault().getLanguage());
            request.mode(TravelMode.DRIVING);
            final DistanceMatrix distanceMatrix = request.await();

            distance = getDistance(distanceMatrix);
            distanceCahce.put(key, distance);

            return distance;

        } catch (Exception e) {
            Log.e(TAG, "doInBackground error", e);
        }

        // Any failure gives an empty string, which the view then shows.
        return "";
    }


    // returns the shortest distance found in the matrix
    private String getDistance(DistanceMatrix distanceMatrix) {

        Distance shortest = null;

        for (DistanceMatrixRow d : distanceMatrix.rows) {
            for (DistanceMatrixElement e : d.elements) {
                // Keeps the smallest element. For example, with 1200 m and 800 m it returns the
                // text of the 800 m element.
                if (shortest == null || shortest.inMeters > e.distance.inMeters)
                    shortest = e.distance;
            }
        }

        return shortest != null ? shortest.humanReadable : "";
    }


    @Override
    protected void onPostExecute(String distance) {
        super.onPostExecute(distance);

        // A cancelled task leaves the view and onComplete untouched.
        if (isCancelled())
            return;

        textView.setText(distance);
        onComplete(textView);
    }


    public abstract void onComplete(TextView textView);

}
