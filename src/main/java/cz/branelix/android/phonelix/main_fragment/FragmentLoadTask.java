/*
 * Wraps the WpServicesTask lifecycle so that each stage first checks isAdded(), which subclasses
 * implement to report whether their fragment is still attached. The three lifecycle methods are
 * final. Subclasses put their work in doFragmentInBackground and the optional onFragmentPreExecute
 * and onFragmentPostExecute hooks, each of which is skipped when isAdded() returns false.
 */
package cz.branelix.android.phonelix.main_fragment;

import android.support.annotation.CallSuper;

import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.wp.WpServicesTask;

/**
 * Třídu WpServicesTask rozšiřuje o ověření zdali je fragment přidán (v metodách onPreExecute(), doInBackground() a onPostExecute())
 */

public abstract class FragmentLoadTask<Input, Progress, Result> extends WpServicesTask<Input, Progress, Result> {

    private static final String TAG = FragmentLoadTask.class.getSimpleName();

    protected void onFragmentPreExecute() {
    }

    protected void onFragmentPostExecute(Result returnObj) {
    }

    @CallSuper
    @Override
    protected final void onPreExecute() {
        if (isAdded()) {
            onFragmentPreExecute();
        }
    }

    @CallSuper
    @Override
    protected final Result doInBackground(Input... input) {
        if (isAdded()) {
            return doFragmentInBackground(input);
        } else {
            Log.d(TAG, "fragment is not added");
            // A detached fragment yields a null result, and onPostExecute then drops it if the
            // fragment is still not added.
            return null;
        }

    }

    @CallSuper
    @Override
    protected final void onPostExecute(Result returnObj) {
        if (isAdded()) {
            onFragmentPostExecute(returnObj);
        }
    }

    protected abstract Result doFragmentInBackground(Input... data);

    public abstract boolean isAdded();
}
