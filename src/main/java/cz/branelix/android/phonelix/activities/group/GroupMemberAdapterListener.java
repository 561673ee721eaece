/*
 * Callback for a group-member list that asks to show one member's contact detail.
 */
package cz.branelix.android.phonelix.activities.group;

import android.widget.ImageView;

public interface GroupMemberAdapterListener {

    void onShowContactDetail(String address, ImageView imgAvatar);
}
