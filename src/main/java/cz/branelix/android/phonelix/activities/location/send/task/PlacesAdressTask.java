/*
 * Reverse-geocodes one LatLng with the platform Geocoder and writes a one-line address into a
 * TextView. The view shows the raw coordinates while the lookup runs, and again if it finds
 * nothing or fails. A cancelled task leaves the view as it is.
 */
package cz.branelix.android.phonelix.activities.location.send.task;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.GeocodingApiRequest;

import cz.branelix.android.phonelix.other.Log;

import java.util.List;

public class PlacesAdressTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "PlacesAdressTask";
    private final Context context;
    private final TextView txtAdress;
    private final LatLng latLng;
    private GeocodingApiRequest request;

    public PlacesAdressTask(Context context, TextView txtAdress, LatLng latLng) {
        this.context = context;
        this.txtAdress = txtAdress;
        this.latLng = latLng;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String defaultText = getDefaultText();
        txtAdress.setText(defaultText);
    }

    @Override
    protected String doInBackground(Void... params) {
        String adress = null;
        try {
            Geocoder coder = new Geocoder(context);
            // Asks for one match only; a null or empty list makes the next line throw, and the
            // catch leaves the result null so the coordinates are shown.
            List<Address> addresses = coder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            Address address = addresses.get(0);
            adress = getAdress(address);
        } catch (Exception e) {
            Log.e(TAG, "doInBackgroud error", e);
        }
        return adress;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    protected void onPostExecute(String adress) {
        super.onPostExecute(adress);
        if (!isCancelled()) {
            if (adress != null) {
                txtAdress.setText(adress);
            } else {
                String defaultText = getDefaultText();
                txtAdress.setText(defaultText);

            }
        }
    }

    /**
     * Builds "locality featureName, postalCode, countryCode" with missing parts as empty strings,
     * so locality Brno, feature 5, postal 60200 and code CZ give "Brno 5, 60200, CZ". The postal
     * code carries its own separator, so when it is missing no extra comma appears.
     */
    private String getAdress(Address address) {
        String adress = null;
        if (address != null) {
            String country = address.getLocality();
            String city = address.getFeatureName();
            String postalCode = address.getPostalCode();
            postalCode = postalCode != null ? postalCode + ", " : "";
            String countryCode = address.getCountryCode();
            adress = getAdress(country) + " " + getAdress(city) + ", " + postalCode + getAdress(countryCode);
        }
        return adress;
    }

    private String getAdress(String value) {
        return value == null ? "" : value;
    }

    private String getDefaultText() {

        // Uses Java's default double formatting, for example "49.19, 16.61".
        String defaultText = latLng.latitude + ", " + latLng.longitude;
        return defaultText;
    }


}
