/*
 * Forward-geocodes a typed place name with the platform Geocoder and shows the matches as
 * suggestions in an AutoCompleteTextView. A progress bar is visible while the lookup runs and is
 * hidden when a non-cancelled result arrives. The same list then goes to onLoadComplete. Queries
 * of three characters or fewer skip the lookup, and a null result or any failure yields an empty
 * list, so the later steps never get null.
 */
package cz.branelix.android.phonelix.activities.location.send.task;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import cz.branelix.android.phonelix.other.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class  SearchPlacesTask extends AsyncTask<String,Void,List<Address>> {
    private final static String TAG = "SearchPlacesTask";
    private final Context context;
    private final ProgressBar progressBar;
    private final AutoCompleteTextView autoCompleteTextView;

    public SearchPlacesTask(Context context, ProgressBar progressBar, AutoCompleteTextView autoCompleteTextView) {
        this.context = context;
        this.progressBar = progressBar;
        this.autoCompleteTextView = autoCompleteTextView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<Address> doInBackground(String... params) {
        List<Address>addresses = new ArrayList<>();
        String place =params[0];
        // Needs at least four characters: "Rome" is searched, while "Rom" returns an empty list
        // without a lookup.
        if (place.length()>3){
            try {
                Geocoder geocoder = new Geocoder(context);
                // Asks for at most 20 matches; a null result is replaced with an empty list so
                // size() below does not fail.
                addresses=geocoder.getFromLocationName(place,20);
                if (addresses==null) addresses = new ArrayList<>();
            } catch (Exception e) {
                Log.e(TAG,"doInBackground error",e);
            }
        }
        Log.d(TAG,"found results: "+addresses.size());
        return addresses;
    }

    private String getCurrentLanguage (){
        Locale locale = Locale.getDefault();
        String language = locale.getDisplayLanguage();
        return language;
    }

    @Override
    protected void onPostExecute(List<Address> addresses) {
        super.onPostExecute(addresses);
        Log.d(TAG,"size of places: "+addresses.size()+" isCanceled? "+isCancelled());
        // When the task is cancelled, the progress bar stays visible and neither the suggestions
        // nor the callback are updated.
        if (!isCancelled()){
            progressBar.setVisibility(View.GONE);
            setSearchView(addresses);
            onLoadComplete(addresses);
        }
    }

    private void setSearchView (List<Address>addresses){
        ArrayList<String>stringTitles = getNamesOfPlaces(addresses);
        // Each suggestion is the address's first line, and every search replaces the view's
        // adapter with a new one.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, stringTitles);
        autoCompleteTextView.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();
    }

    private ArrayList<String>getNamesOfPlaces(List<Address>addresses){
        ArrayList<String>stringTitles = new ArrayList<>();
        for (Address address:addresses){
            stringTitles.add(address.getAddressLine(0));
        }
        return stringTitles;
    }

    /**
     * Called on the main thread with the same list used for the suggestions; the list may be
     * empty.
     */
    public abstract void onLoadComplete(List<Address> list);
}
