/*
 * Fragment base that keeps the current search text across configuration changes by saving it in
 * the instance state bundle and reading it back once the activity is created.
 */
package cz.branelix.android.phonelix.main_fragment.super_classes;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class SearchableFragment extends PhonelixFragment {
        protected String searchText = "";
        private static final String SEARCH_TEXT_KEY = "searchTextKey";

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (savedInstanceState != null) {
                // Bundle.getString gives null when the key is missing, so searchText can become
                // null here.
                searchText = savedInstanceState.getString(SEARCH_TEXT_KEY);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString(SEARCH_TEXT_KEY, searchText);
        }

        public void onSearchText(String text) {

        }

        public void showContactFilter() {

        }
}
