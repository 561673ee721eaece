/*
 * Names the screens a fragment can ask to open through FragmentComunicator.startActivity.
 */
package cz.branelix.android.phonelix.main_fragment;

public enum ActivityType {
    GROUP_DETAIL_ACTIVITY,
    CONTACT_DETAIL_ACTIVITY,
    CONTACT_CHANGE_ACTIVITY,
    FRIEND_MANAGER_ACTIVTY,
    STATUS_ACTIVTY,
    KREDIT_ACTIVITY,
    MY_ACCOUNT_ACTIVTY,
    HELP,
    FEEDBACK,
    MAP,
    SETTING_ACTIVITY
}
