/*
 * Callback through which AppStatus delivers each status with its message.
 */
package cz.branelix.android.phonelix.background;

public interface BackgroundComunicator {
    void onStatusChange(OnlineStatus status, String msg);
}
