/*
 * Immutable record that ties a contact's email to the status icon and subtitle views that show
 * that contact's online state.
 */
package cz.branelix.android.phonelix.custom_view.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class CloudHolder {

    final public String email;
    final public ImageView cloud;
    final public TextView txtSubTitle;


    public CloudHolder(String email, ImageView cloud, TextView txtSubTitle) {
        this.email = email;
        this.cloud = cloud;
        this.txtSubTitle = txtSubTitle;
    }
}
