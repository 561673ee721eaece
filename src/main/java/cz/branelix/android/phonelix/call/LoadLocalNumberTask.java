/*
 * Looks up the caller-ID number for a SIP number through the web-service layer and stores it on
 * the call passed in. When the work finishes, the same call goes to a subclass callback. The
 * constructor captures the context and the SIP number, and execute must receive the call as its
 * first parameter.
 */
package cz.branelix.android.phonelix.call;

import android.content.Context;

import cz.branelix.android.phonelix.wp.WpServicesTask;

public abstract class LoadLocalNumberTask extends WpServicesTask<PhonelixCall, Void, PhonelixCall>{
    private final Context context;
    private final String sipNumber;

    public LoadLocalNumberTask(final Context context, final String sipNumber) {
        this.context = context;
        this.sipNumber = sipNumber;
    }

    @Override
    protected PhonelixCall doInBackground(final PhonelixCall... params) {
        // initWpService runs before the inherited wpServices field is read below.
        initWpService(context);

        // Only the first parameter is used, so execute must pass exactly the call to update.
        final PhonelixCall call = params[0];
        try {
            final String localNumber = wpServices.getClipNumber(sipNumber);
            call.setLocalNumber(localNumber);
        } catch (Exception e) {
            // on failure the call keeps its previous local number
        }

        return call;
    }

    @Override
    protected void onPostExecute(PhonelixCall result) {
        super.onPostExecute(result);

        onLoadLocalNumberResult(result);
    }

    public abstract void onLoadLocalNumberResult(PhonelixCall result);
}
