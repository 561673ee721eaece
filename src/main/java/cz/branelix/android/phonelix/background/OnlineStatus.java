/*
 * The three connection states that are broadcast. getStatus maps each to a localized string
 * resource and returns an empty string for null.
 */
package cz.branelix.android.phonelix.background;

import android.content.Context;

import cz.branelix.android.phonelix.R;

public enum OnlineStatus {
    ONLINE,
    CONNECTING,
    OFLINE;

    public static String getStatus(Context context, OnlineStatus onlineStatus) {
        String status = "";
        if (onlineStatus == CONNECTING) {
            status = getString(context, R.string.connecting);
        } else if (onlineStatus == OFLINE) {
            status = getString(context, R.string.offline);
        } else if (onlineStatus == ONLINE) {
            status = getString(context, R.string.connected);
        }
        return status;
    }

    private static String getString(Context context, int id) {
        return context.getString(id);
    }
}
