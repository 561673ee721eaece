/*
 * Looks up the SIP media security for a phone number through WpServices, wraps it in a
 * PhonelixSecurityProtocol and caches it per number in the RamCache. The row's ImageView then gets
 * the protocol's icon, or the INSECURE icon when the lookup failed. When a progress bar is given,
 * it replaces the image while the task runs. Subclasses implement onLoadComplete, which is called
 * from the background thread before the result reaches the UI.
 */
package cz.branelix.android.phonelix.other.security;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.picture.RecyclerViewPictureLoading;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.phonelix.sip.SecurityProtocol;

public abstract class CallSecurityStatusTask extends RecyclerViewPictureLoading<String, Void, PhonelixSecurityProtocol> {

    private static final String TAG = "CallSecurityStatusTask";
    private final ProgressBar progressBar;
    private WpServices wpServices;

    protected CallSecurityStatusTask(Context context,
                                     RecyclerView.ViewHolder holder,
                                     ImageView image,
                                     ProgressBar progressBar) {
        super(context, holder, image);
        this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        // Without a progress bar the parent's pre-execute step runs; with one, only the progress
        // swap happens and the parent step is skipped.
        if (progressBar == null) {
            super.onPreExecute();
        } else {
            showProgress(true);
        }
    }

    @Override
    protected PhonelixSecurityProtocol doInBackground(String... args) {
        wpServices = new WpServices(context);
        // The phone number must be the first argument; it is read outside the try, so a missing
        // argument fails the task.
        String phoneNumer = args[0];
        PhonelixSecurityProtocol phonelixSecurityProtocol = null;

        try {
            SecurityProtocol protocol = wpServices.getSipSecurity(phoneNumer);
            phonelixSecurityProtocol = new PhonelixSecurityProtocol(context, protocol);
            // Cached only when both the lookup and the wrapping succeed.
            ramCache.addPhonelixSecurityCache(phoneNumer, phonelixSecurityProtocol);

        } catch (Exception e) {
            Log.e(TAG, "doInBackground error", e);
        }

        // Called for success and failure alike, still on the background thread.
        onLoadComplete(position);
        return phonelixSecurityProtocol;
    }

    @Override
    protected void onPostExecute(PhonelixSecurityProtocol result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            showProgress(false);
            if (result == null) {
                imageView.setImageDrawable(PhonelixSecurityProtocol.getSecurityDrawable(context, SecurityProtocol.INSECURE));
            } else {
                imageView.setImageDrawable(result.getSecurityImage());
            }
        }
    }

    /**
     * true hides the image and shows the spinner, false the reverse; nothing happens without a
     * progress bar.
     */
    private void showProgress(boolean bool) {
        if (progressBar != null) {
            if (!bool) {
                imageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public abstract void onLoadComplete(int position);
}
