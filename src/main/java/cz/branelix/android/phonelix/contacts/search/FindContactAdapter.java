/*
 * An ArrayAdapter that flattens grouped search results into one ListView. Each FindTaskResult
 * becomes a header row naming its type, followed by one row per user. getCount, getRealPosition
 * and getView all assume this same header-then-members order. Rows share one layout and switch
 * between header text and contact view. Avatars come from RamCache or are loaded by
 * PhonelixPictureManager. Users with an e-mail get a status icon loaded by a UserStatusTask. The
 * icon view is remembered in cloudHasMap so the invalide methods can restart its task.
 */
package cz.branelix.android.phonelix.contacts.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusTask;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The superclass gets no data list, so getCount and getView are overridden to work from
 * adapterData alone.
 */
public class FindContactAdapter extends ArrayAdapter<FindTaskResult> {
    protected final Context context;
    protected ArrayList<FindTaskResult> adapterData;
    protected final RamCache ramCache = RamCache.getInstance();
    /**
     * Keyed by the icon view, so a recycled row keeps only the e-mail it showed last.
     */
    private final HashMap<ImageView, String> cloudHasMap = new HashMap<>();
    /**
     * Running status tasks; each removes itself through removeStatusLoading on completion.
     */
    private ArrayList<UserStatusTask> userStatusTasks = new ArrayList<>();

    public FindContactAdapter(@NonNull Context context, @LayoutRes int resource, ArrayList<FindTaskResult> data) {
        super(context, resource);
        this.context = context;
        setAdapterData(data);
    }

    public void setAdapterData(ArrayList<FindTaskResult> adapterData) {
        this.adapterData = adapterData;
        // Old entries describe rows of the previous data, so they are dropped.
        cloudHasMap.clear();
    }

    public ArrayList<FindTaskResult> getAdapterData() {
        return adapterData;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ContactViewHolder cvh;

        // Row views and their child lookups are reused through the tag holder.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.swipe_layout_list_with_header, parent, false);
            cvh = new ContactViewHolder();
            cvh.swipeLayoutMainView = convertView.findViewById(R.id.swipeLayoutMainView);
            cvh.imgAvatar = convertView.findViewById(R.id.imgAvatar);
            cvh.txtName = convertView.findViewById(R.id.text);
            cvh.cloud = convertView.findViewById(R.id.cloud);
            cvh.txtDescription = convertView.findViewById(R.id.txtDescription);
            convertView.setTag(cvh);
        } else {
            cvh = (ContactViewHolder) convertView.getTag();
        }

        int[] adapterPosition = getRealPosition(position);
        FindTaskResult r = adapterData.get(adapterPosition[0]);

        if(adapterPosition[1] != -1) {// Contact item; -1 marks a group header.
            cvh.swipeLayoutMainView.setVisibility(View.VISIBLE);
            cvh.txtDescription.setVisibility(View.GONE);

            PhonelixUser user = r.getData().get(adapterPosition[1]);

            // With no e-mail, no status task is started for this row.
            if(user.getEmail() == null) {
                cvh.cloud.setVisibility(View.GONE);
            } else {
                cvh.cloud.setVisibility(View.VISIBLE);
                setCloud(user.getEmail(), cvh.cloud);
            }

            setAvatar(cvh.imgAvatar, user.getPhotoId());
            cvh.txtName.setText(user.getName());
        } else {
            cvh.swipeLayoutMainView.setVisibility(View.GONE);
            cvh.txtDescription.setVisibility(View.VISIBLE);
            cvh.txtDescription.setText(getDescriptionText(r.getResult()));
        }

        return convertView;
    }

    /**
     * Any type other than the three handled throws.
     */
    private String getDescriptionText(FindTaskResult.FindTaskResultType type) {
        switch (type) {
            case CLOUD: {
                return context.getString(R.string.friends);
            }
            case LOCAL: {
                return context.getString(R.string.local_contacts);
            }
            case GLOBAL_CLOUD: {
                return context.getString(R.string.others);
            }
            default: {
                throw new IllegalArgumentException("Bad argument: " + type);
            }
        }
    }

    /**
     * Shows the default avatar, then the cached one or starts loading it.
     * @param holderBg Avatar view.
     * @param photoId Id of the contact photo.
     */
    protected void setAvatar(ImageView holderBg, String photoId) {
        // The default is set first so a recycled view never keeps the previous row's avatar while
        // a load is pending.
        PhonelixPictureManager.setDefaulBitmap(holderBg, context);
        Bitmap avatar = ramCache.getBitmapFromCache(photoId);

        if(avatar != null) {
            // A fully transparent filter color, so the cached bitmap shows without a tint.
            holderBg.setColorFilter(Color.argb(0, 0, 0, 0));
            holderBg.setImageBitmap(avatar);
        } else {
            setBitmap(context, holderBg, photoId);
        }
    }

    private void setBitmap(Context contex, ImageView holderBg, String photoId) {
        PhonelixPictureManager.setContactImage(holderBg, contex, photoId, ramCache);
    }

    /**
     * @param postition Adapter position in the ListView.
     * @return {group index, item index}; the item index is -1 for a group header.
     */
    public int[] getRealPosition(int postition) {
        // count is the flat index plus one. With group sizes [2, 1], position 0 gives {0,-1}, 1
        // gives {0,0}, 2 gives {0,1}, 3 gives {1,-1} and 4 gives {1,0}.
        int count = 0;

        for(int i = 0; i < adapterData.size(); i++) {
            count++;

            if(postition == count - 1) {
                return new int[]{i, -1};
            }

            ArrayList<PhonelixUser> contacts = adapterData.get(i).getData();

            for(int j = 0; j < contacts.size(); j++) {
                count++;
                if(postition == count - 1) {
                    return new int[]{i, j};
                }
            }
        }

        // Reached only for positions at or beyond getCount, or negative ones.
        throw new IllegalArgumentException("Can found real position for:" + postition);
    }

    /**
     * Starts a status task for the given e-mail and remembers the view for later refresh.
     * @param email
     * @param cloudView
     */
    private void setCloud(String email, final ImageView cloudView) {
        // The icon view is handed to the task, which updates it.
        UserStatusTask userStatusTask = new UserStatusTask(context, email, cloudView, null) {
            @Override
            public void onComplete(ImageView view) {
                removeStatusLoading(view, FindContactAdapter.this.userStatusTasks);
            }
        };
        userStatusTasks.add(userStatusTask);
        userStatusTask.start();
        // Recorded after start so the invalide methods can find and restart this view's task.
        cloudHasMap.put(cloudView, email);
    }

    public void invalideAllCloud() {
        for(ImageView cloud : cloudHasMap.keySet()) {
            // Any task still running for the view is stopped before a new one starts, so two tasks
            // never write the same icon.
            UserStatusTask.stopBackgroundStatusLoading(cloud, userStatusTasks);
            setCloud(cloudHasMap.get(cloud), cloud);
        }
    }

    public void invalideCloud(String email) {
        for(Map.Entry<ImageView, String> entry : cloudHasMap.entrySet()) {
            // Only views showing this e-mail are restarted; the values are never null, because
            // setCloud is only reached with a non-null e-mail.
            if(entry.getValue().equals(email)) {
                ImageView cloud = entry.getKey();
                UserStatusTask.stopBackgroundStatusLoading(cloud, userStatusTasks);
                setCloud(email, cloud);
            }
        }
    }

    @Override
    public int getCount() {
        // One header row per group plus its members; group sizes [2, 1] give 2 + 3 = 5.
        int count = adapterData.size();

        for(FindTaskResult r : adapterData) {
            count += r.getData().size();
        }

        return count;
    }

    static class ContactViewHolder {
        ImageView imgAvatar;
        ImageView cloud;
        TextView txtName;
        TextView txtDescription;
        View swipeLayoutMainView;
    }
}
