/*
 * AsyncTask base class that holds a WpServices for its subclasses. The instance is either injected
 * through setWpServices or built from a Context by initWpService, using the Context-only
 * constructor.
 */
package cz.branelix.android.phonelix.wp;

import android.content.Context;
import android.os.AsyncTask;

public abstract class WpServicesTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected WpServices wpServices;

    public void setWpServices(WpServices wpServices) {
        this.wpServices = wpServices;
    }

    protected void initWpService(Context context) {
        this.wpServices = new WpServices(context);
    }
}
