/*
 * Binds PhonelixUser rows: name, avatar, an online-status icon loaded by a UserStatusTask and,
 * when a current position is set, a background-computed distance plus how long ago the user's
 * location was recorded. A recycled row first stops the tasks still bound to its views, so a
 * previous user's results don't land on it. Distance tasks are kept in a map keyed by their
 * TextView and leave it in onComplete. Call setCurrentPosition before rows are drawn for distance
 * and time to appear.
 */
package cz.branelix.android.phonelix.activities.location.withusers.users;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusTask;
import cz.branelix.android.phonelix.custom_view.concact_screen.ContactArrayAdapter;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.items.PhonelixUserLocation;
import cz.branelix.android.phonelix.other.location.PhonelixDistanceTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contcat array adapter
 */

public class UserLocationAdapter extends ContactArrayAdapter<PhonelixUser>{

    private static final int resource = R.layout.list_view_user_location;
    private final ArrayList<UserStatusTask> userStatusTasks = new ArrayList<>();
    /**
     * The TextView key is what recycled rows share, so it finds the one pending task to cancel for
     * that row.
     */
    private final HashMap<TextView, PhonelixDistanceTask> phonelixDistanceTaskHashMap = new HashMap<>();;
    private LatLng currentPosition;

    public UserLocationAdapter(Context context, ArrayList<PhonelixUser> contactList, ContactArrayAdapterListener contactArrayAdapterListener) {
        super(context, resource, contactList, contactArrayAdapterListener);
    }

    /**
     * Null clears the position; otherwise latitude and longitude are copied into a LatLng and
     * stored through the other overload.
     */
    public void setCurrentPosition(Location currentPosition) {
        if (currentPosition == null) {
            this.currentPosition = null;
        } else {
            setCurrentPosition(new LatLng(currentPosition.getLatitude(), currentPosition.getLongitude()));
        }
    }

    public void setCurrentPosition(LatLng currentPosition) {
        this.currentPosition = currentPosition;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        UserLocationHolder userLocationHolder;
        // A new row inflates the layout and caches its child views in a holder kept as the view's
        // tag; a recycled row reuses that holder and skips the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            userLocationHolder = new UserLocationHolder();
            userLocationHolder.mainContacnt = convertView.findViewById(com.phonelix.android.R.id.main_content);
            userLocationHolder.imgAvater = (ImageView) convertView.findViewById(R.id.imgAvatar);
            userLocationHolder.imgCloud = (ImageView) convertView.findViewById(R.id.imgOnlineStatus);
            userLocationHolder.name = (TextView) convertView.findViewById(R.id.text);
            userLocationHolder.distance = (TextView) convertView.findViewById(R.id.txtDistance);
            userLocationHolder.timeOffset = (TextView) convertView.findViewById(R.id.txtTimeOffset);
            convertView.setTag(userLocationHolder);
        } else {
            userLocationHolder = (UserLocationHolder) convertView.getTag();
        }
        // Stops work started for the row's previous user before binding the new one, so an older
        // task cannot overwrite the new user's status or distance.
        UserStatusTask.stopBackgroundStatusLoading(userLocationHolder.imgCloud, userStatusTasks);
        cancelDistanceLoding(userLocationHolder.distance);
        final PhonelixUser phonelixUser = data.get(position);
        userLocationHolder.name.setText(phonelixUser.getName());
        setAvatar(userLocationHolder.imgAvater, phonelixUser.getPhotoId());
        setCloud(phonelixUser.getEmail(), userLocationHolder);
        setDistanceAndDate(userLocationHolder.distance, userLocationHolder.timeOffset, phonelixUser.getPhonelixUserLocation());

        return convertView;
    }

  /**
   * A view with no pending task is left alone.
   */
  private void cancelDistanceLoding(TextView distanceView) {
      final PhonelixDistanceTask phonelixDistanceTask = phonelixDistanceTaskHashMap.get(distanceView);
      if (phonelixDistanceTask != null) {
          phonelixDistanceTask.cancel(true);
          phonelixDistanceTaskHashMap.remove(distanceView);
      }
  }

    private void setCloud(String mail, final UserLocationHolder userLocationHolder) {

            final UserStatusTask userStatusTask = new UserStatusTask(context, mail , userLocationHolder.imgCloud, null){
                @Override
                public void onComplete(ImageView imgStatus) {
                    UserStatusTask.stopBackgroundStatusLoading(imgStatus, userStatusTasks);
                }
            };
            userStatusTasks.add(userStatusTask);
            userStatusTask.start();
    }

    /**
     * INVISIBLE rather than GONE keeps the space, so rows keep the same layout with or without a
     * position.
     */
    private void setDistanceAndDate(final TextView distance, final TextView timeOffset, PhonelixUserLocation phonelixUserLocation) {
        if (currentPosition == null) {
            distance.setVisibility(View.INVISIBLE);
            timeOffset.setVisibility(View.INVISIBLE);
        } else {
            distance.setVisibility(View.VISIBLE);
            timeOffset.setVisibility(View.VISIBLE);
            setDistance(distance, phonelixUserLocation);
            setTimeOffset(timeOffset, phonelixUserLocation);
        }
    }

    private void setDistance(final TextView distance, PhonelixUserLocation phonelixUserLocation) {

        // Measures from the adapter's current position to the user's map location into the given
        // TextView, then removes its own entry so the map holds only pending tasks.
        final PhonelixDistanceTask phonelixDistanceTask = new PhonelixDistanceTask(context, currentPosition, phonelixUserLocation.getMapLocation(), distance){

            @Override
            public void onComplete(TextView distance) {
                phonelixDistanceTaskHashMap.remove(distance);
            }
        };

        // The shared thread pool lets several rows compute at once instead of queueing on
        // AsyncTask's default serial executor.
        phonelixDistanceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        phonelixDistanceTaskHashMap.put(distance, phonelixDistanceTask);
    }


    private void setTimeOffset(TextView timeOffset, PhonelixUserLocation phonelixUserLocation) {
        // Milliseconds since the location date, truncated to whole seconds before formatting.
        final long diff = System.currentTimeMillis() - phonelixUserLocation.getDate().getTime();
        timeOffset.setText(getTimeOffset(diff /1000));
    }

    private String getTimeOffset(long diff) {

        // Picks the largest unit the seconds strictly exceed: 90000 s gives 1 with the day string,
        // while exactly 86400 s falls to hours and gives 24. Up to 60 s, including a negative
        // value from a future date, shows as plain seconds.
        if (diff > 86400) {
            return getTimeOffset(diff, 86400, R.string.day);
        } else if (diff > 3600) {
            return getTimeOffset(diff, 3600, R.string.hour);
        } else if (diff > 60) {
            return getTimeOffset(diff, 60, R.string.min);
        } else {
            return getTimeOffset(diff, 0, R.string.sec);
        }

    }

    private String getTimeOffset(long diff, long timeDivider, @StringRes int format) {
        // A divider of 0 marks seconds and leaves the value unchanged, avoiding division by zero;
        // other dividers truncate, so 7199 s over 3600 gives 1.
        if (timeDivider != 0) {
            diff = diff / timeDivider;
        }
        return ""+diff +" "+context.getString(format);
    }


    public class UserLocationHolder {

        public ImageView imgAvater;
        public ImageView imgCloud;
        public TextView name;
        public View mainContacnt;
        public TextView distance;
        public TextView timeOffset;

        protected UserLocationHolder() {

        }
    }
}
