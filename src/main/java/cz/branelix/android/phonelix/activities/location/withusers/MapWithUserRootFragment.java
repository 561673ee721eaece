/*
 * Base for fragments whose host implements MapActivityComunicator; it turns the host's load events
 * into one progress switch. The host is captured on attach. When the view is created, the fragment
 * shows progress if the first load is still running, or runs its completion step at once so it can
 * use data that is already loaded.
 */
package cz.branelix.android.phonelix.activities.location.withusers;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.View;

import cz.branelix.android.phonelix.main_fragment.super_classes.PhonelixFragment;

public abstract class MapWithUserRootFragment extends PhonelixFragment {

    protected MapActivityComunicator communicator;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        communicator = (MapActivityComunicator) activity;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!communicator.firstLoadComplete()) {
            onProgressVisible(true);
        } else {
            onLoadComplete();
        }
    }

    public abstract void onProgressVisible(boolean show);

    @CallSuper
    public void onLoadStart(boolean showProgress) {
        if (showProgress) onProgressVisible(true);
    }

    @CallSuper
    public void onLoadComplete() {
        onProgressVisible(false);
    }
}
