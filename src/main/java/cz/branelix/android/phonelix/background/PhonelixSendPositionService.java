package cz.branelix.android.phonelix.background;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.support.annotation.Nullable;

import cz.branelix.android.phonelix.database.LocationDatabase;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixPermision;
import cz.branelix.android.phonelix.other.location.PhonelixLocationManager;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.phonelix.location.Geolocation;
import cz.branelix.phonelix.location.UserLocation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Each start sends the current position (started by the BackgroundService alarm at the set
 * interval and by PhonelixLocationManager on every update), only while sending is allowed and,
 * with the time term on, within the set days and hours. Offline, positions wait in
 * LocationDatabase when offline sending is on, and go along with the next sending.
 * The settings live in the user's preferences under the keys the settings screen writes.
 */
public class PhonelixSendPositionService extends IntentService {
    private static final String TAG = "PhonelixSendPositionService";
    private static final String SENDING_POSITION_KEY = "sendingPositionKey";
    private static final String SENDING_DAYS_KEY = "sendingDaysKey";

    public PhonelixSendPositionService() {
        super("PhonelixSendPositionService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        SharedPreferences preferences = PhonelixAcountService.getUserSharePreference(this);
        if (!getSendingLocalAcces(this) || !PhonelixPermision.checkLocationPermission(this) || !isSendingTime(preferences, Calendar.getInstance()))
            return;
        Location location = PhonelixLocationManager.getIntance(getApplicationContext()).getLocation();
        if (location == null)
            return;

        LocationDatabase locationDatabase = new LocationDatabase(this);
        if (!PhonelixNetworkStatus.isOnline(this) || !send(locationDatabase, preferences, location)) {
            if (getOfflineSending(preferences))
                locationDatabase.putData(location.getLatitude(), location.getLongitude(), location.getTime());
        }
    }

    /**
     * Sends the waiting positions with the new one; the waiting ones are deleted once sent.
     */
    private boolean send(LocationDatabase locationDatabase, SharedPreferences preferences, Location location) {
        List<UserLocation> locations = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor saved = locationDatabase.getAllSaveLocations();
        while (saved.moveToNext()) {
            ids.add(saved.getInt(saved.getColumnIndex(LocationDatabase.LOCATION_ID)));
            locations.add(createUserLocation(saved.getDouble(saved.getColumnIndex(LocationDatabase.LANTITUDE)),
                    saved.getDouble(saved.getColumnIndex(LocationDatabase.LONGTITUDE)),
                    saved.getLong(saved.getColumnIndex(LocationDatabase.TIME))));
        }
        saved.close();
        locations.add(createUserLocation(location.getLatitude(), location.getLongitude(), location.getTime()));
        try {
            new WpServices(this).updateLocation(getPositionDescription(this, preferences), locations);
        } catch (Exception e) {
            Log.e(TAG, "send error", e);
            return false;
        }
        for (Integer id : ids) {
            locationDatabase.deleteLocation(id);
        }
        return true;
    }

    private UserLocation createUserLocation(double latitude, double longitude, long time) {
        UserLocation userLocation = new UserLocation();
        userLocation.setUsername(PhonelixAcountService.getUserEmail(this));
        userLocation.setDate(new Date(time));
        userLocation.setLocation(new Geolocation(latitude, longitude));
        return userLocation;
    }

    /**
     * Without the time term any time is right; with it, the day (Calendar.DAY_OF_WEEK) must be
     * chosen and the time between start and end, the end on the next day when it is not after
     * the start.
     */
    static boolean isSendingTime(SharedPreferences preferences, Calendar now) {
        if (!getIsTimeTermEnable(preferences))
            return true;
        int time = getTimeInMint(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        int start = getStartTime(preferences);
        int end = getEndTime(preferences);
        Calendar startDay = (Calendar) now.clone();
        if (isNextDay(start, end) && time < end)
            startDay.add(Calendar.DAY_OF_MONTH, -1);
        boolean inHours = isNextDay(start, end) ? time >= start || time < end : time >= start && time < end;
        return inHours && getSendindDays(preferences).contains(startDay.get(Calendar.DAY_OF_WEEK));
    }

    public static boolean getSendingLocalAcces(Context context) {
        return PhonelixAcountService.getUserSharePreference(context).getBoolean(SENDING_POSITION_KEY, false);
    }

    public static void setSendingPosition(Context context, boolean sending) {
        PhonelixAcountService.getUserSharePreference(context).edit().putBoolean(SENDING_POSITION_KEY, sending).apply();
    }

    public static int getSendingInterval(Context context) {
        return getSendingInterval(PhonelixAcountService.getUserSharePreference(context));
    }

    /**
     * Minutes, one of R.array.interval_times_integers.
     */
    public static int getSendingInterval(SharedPreferences preferences) {
        return preferences.getInt("intervalSendingKey", 15);
    }

    public static long convertIntervalToTime(int intervalInMinutes) {
        return intervalInMinutes * 60000L;
    }

    public static boolean getOfflineSending(SharedPreferences preferences) {
        return preferences.getBoolean("offlineSendingKey", false);
    }

    public static boolean getIsTimeTermEnable(SharedPreferences preferences) {
        return preferences.getBoolean("isTimeTermSendingEnableKey", false);
    }

    /**
     * Minutes after midnight.
     */
    public static int getStartTime(SharedPreferences preferences) {
        return preferences.getInt("startSendingTime", getTimeInMint(8, 0));
    }

    public static int getEndTime(SharedPreferences preferences) {
        return preferences.getInt("endSendingTime", getTimeInMint(18, 0));
    }

    public static boolean isNextDay(int startTime, int endTime) {
        return endTime <= startTime;
    }

    public static int[] splitToHourAndMin(int timeInMinutes) {
        return new int[]{timeInMinutes / 60, timeInMinutes % 60};
    }

    public static int getTimeInMint(int hour, int min) {
        return hour * 60 + min;
    }

    /**
     * The description goes to the server as the position's source; the device name when none is
     * set.
     */
    public static String getPositionDescription(Context context, SharedPreferences preferences) {
        return preferences.getString("destcritiptionPositionKey", Build.MODEL);
    }

    /**
     * Calendar.DAY_OF_WEEK values; every day when none were saved.
     */
    public static ArrayList<Integer> getSendindDays(SharedPreferences preferences) {
        ArrayList<Integer> days = new ArrayList<>();
        for (String day : preferences.getString(SENDING_DAYS_KEY, "1,2,3,4,5,6,7").split(",")) {
            if (!day.isEmpty())
                days.add(Integer.parseInt(day));
        }
        return days;
    }

    public static void saveSendingDays(SharedPreferences preferences, ArrayList<Integer> days) {
        StringBuilder value = new StringBuilder();
        for (Integer day : days) {
            value.append(value.length() > 0 ? "," : "").append(day);
        }
        preferences.edit().putString(SENDING_DAYS_KEY, value.toString()).apply();
    }
}
