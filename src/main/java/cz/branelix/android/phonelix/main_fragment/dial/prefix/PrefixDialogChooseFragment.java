package cz.branelix.android.phonelix.main_fragment.dial.prefix;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.custom_view.concact_screen.ContactListView;
import cz.branelix.android.phonelix.other.PhonelixComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Full-screen dialog listing states with their dialing prefixes. Typing filters the list by state
 * name, and tapping a row passes its prefix to the listener, then closes the dialog.
 */
public class PrefixDialogChooseFragment extends DialogFragment {

    // One search at a time, in order, without queueing behind the app's other serial AsyncTasks.
    private static final Executor SEARCH_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final String TAG = PrefixDialogChooseFragment.class.getSimpleName();

    Context context;

    ArrayList<PrefixItem> data;

    /**
     * main content view
     */
    RelativeLayout mainContent;

    /**
     * prefix list view
     */
    ContactListView predvolbyListView;
    /**
     * view with search icon
     */
    LinearLayout searchLayout;

    /**
     * search text field
     */
    TextView txtSearch;

    TextView txtNodata;

    private OnChoosePredvolbaListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for building adapters from the background task callbacks.
        this.context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PhonelixBlueDialogTheme);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fill the whole screen
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Starts from the current window attributes so only the width and height change.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prefix_dialog_view, container, false);

        mainContent = (RelativeLayout) view.findViewById(com.phonelix.android.R.id.main_content);

        predvolbyListView = (ContactListView) view.findViewById(R.id.contactList);
        searchLayout = (LinearLayout) view.findViewById(R.id.searchLayout);

        txtSearch = (TextView) view.findViewById(R.id.txtSearch);
        txtNodata = (TextView) view.findViewById(R.id.txtNoData);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState);

        txtSearch.addTextChangedListener(new SearchState());
        // The initial run with empty text builds the data off the UI thread and shows the full
        // list.
        new SearchStateLoading().executeOnExecutor(SEARCH_EXECUTOR, "");
    }

    /**
     * Sets a callback method variable
     * @param listener The listener that will be called when a prefix was chosen.
     */
    public void setOnChoosePredvolbaListener(OnChoosePredvolbaListener listener) {
        this.listener = listener;
    }

    /**
     * Interface that defines a callback for passing selected number to prefix field
     */
    public interface OnChoosePredvolbaListener {

        /**
         * Implement to pass selected prefix
         * @param prefix The selected prefix
         */
        void onPrefixChanged(String prefix);

    }

    /**
     * Asynchronous task to search for states
     */
    class SearchStateLoading extends AsyncTask<String, Void, Boolean> {

        ArrayList<PrefixItem> filteredData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is emptied while loading.
            setPredvolbyList(new ArrayList<PrefixItem>(), false);
        }

        @Override
        protected Boolean doInBackground(String... searchTexts) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);

            // The data is built only once and reused by every later search.
            if(data == null)
                createData();

            boolean hasFilteredData = false;

            String searchedText = searchTexts[0];

            // Any non-empty text shows the filtered list, even when nothing matches. Empty or null
            // text shows the full list.
            if(searchedText != null && searchedText.length() != 0) {
                getData(searchedText);
            }

            if(searchedText != null && searchedText.length() != 0) {
                hasFilteredData = true;
            }

            return hasFilteredData;
        }

        @Override
        protected void onPostExecute(Boolean hasFilteredData) {
            super.onPostExecute(hasFilteredData);

            if(hasFilteredData)
                setPredvolbyList(filteredData, true);
            else
                setPredvolbyList(data, false);
        }

        /**
         * load states, sort all but the first 12 and keep those 12 on top
         */
        private void createData() {
            data = new ArrayList<>();

            List<String> states = Arrays.asList(getResources().getStringArray(R.array.states));
            List<String> prefixes = Arrays.asList(getResources().getStringArray(R.array.prefixs));
            TypedArray flags = getResources().obtainTypedArray(R.array.flags);

            // The states, prefixes and flags arrays are parallel: index i in each describes the
            // same state. Entries from index 12 on are sorted by name; the first 12 stay in
            // resource order on top.
            for(int i = 12; i < states.size(); i++) {
                String name = states.get(i);
                String prefix = prefixes.get(i);
                // The value is 0 when the state has no flag drawable.
                Integer flag = flags.getResourceId(i, 0);
                data.add(new PrefixItem(name, prefix, flag));
            }

            Collections.sort(data, new PhonelixComparator<PrefixItem>(){
                @Override
                public int compare(PrefixItem o1, PrefixItem o2) {
                    return collator.compare(o1.getName(), o2.getName());
                }
            });

            // insert 12 after sort
            for (int i = 11; i >= 0; i--) {
                String name = states.get(i);
                String prefix = prefixes.get(i);
                Integer flag = flags.getResourceId(i, 0);

                data.add(0, new PrefixItem(name, prefix, flag));
            }

            // A TypedArray must be recycled once read.
            flags.recycle();
        }

        /**
         * filter data by query searchText
         * @param searchText search query text
         */
        private void getData(String searchText) {
            // Only entries after the pinned 12 are searched, using a case-insensitive substring
            // match on the name.
            filteredData = new ArrayList<>();

            for(int i = 12; i < data.size(); i++) {
                //if state contains searchText
                if(data.get(i).getName().toLowerCase().contains(searchText.toLowerCase()))
                    filteredData.add(data.get(i));
            }
        }

        /**
         * The filtered flag tells the adapter whether to skip grouping the first 12 rows under
         * "#".
         */
        private void setPredvolbyList(final List<PrefixItem> list, boolean filtred) {
            PrefixAdapter predvolbyAdapter = new PrefixAdapter(context, R.layout.list_view_predvolby, list, filtred);

            predvolbyListView.setAdapter(predvolbyAdapter);
            predvolbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position - 1 skips the adapter's blank row at position 0, which picks
                    // nothing. The listener must be set before a row can be tapped.
                    if (position == 0) return;
                    listener.onPrefixChanged(list.get(position-1).getPrefix());
                    dismiss();
                }
            });

            predvolbyListView.setOnScrollListenere(searchLayout);
            predvolbyListView.setListFastScrollAfterDraw(searchLayout);
        }

    }

    /**
     * Listens to the text in a EditText (Starts SearchStateLoading after text changed to search for a state).
     */
    class SearchState implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //Should not be used.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //Should not be used.
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit starts a new task. Each task replaces the list's adapter when it
            // finishes.
            new SearchStateLoading().executeOnExecutor(SEARCH_EXECUTOR, s.toString());
        }
    }

}
