/*
 * Abstract adapter built on the swipe library's RecyclerSwipeAdapter that fills in each row's
 * avatar and online-status cloud. Subclasses call setAvatar while binding, which shows the default
 * avatar or a RamCache bitmap keyed by photo id or email, or else queues a ContactPictureLoading
 * task. setOnlineCloud shows the status cloud, starts a UserStatusTask and remembers the row's
 * views in a CloudHolder for later onInvalideCloud refreshes. Recycling a row and
 * notifyPhonelixDataChange cancel or forget the tasks and holders tied to old bindings.
 */
package cz.branelix.android.phonelix.custom_view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.branelix.android.phonelix.chat.background.user_status.UserStatusTask;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.picture.ContactPictureLoading;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;
import cz.branelix.android.phonelix.recycler_view_extension.RecyclerViewLoading;

import java.util.ArrayList;
import java.util.Iterator;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

/**
 * @param <T> extends {@link android.support.v7.widget.RecyclerView.ViewHolder}
 */
public abstract class PhonelixSwipeRecyclerViewAdapter<T extends RecyclerView.ViewHolder>
        extends RecyclerSwipeAdapter<T> {

    private final String TAG = "PhonelixSwipeRecyclerViewAdapter";
    protected final Context context;

    // data loading
    private final ArrayList<RecyclerViewLoading> imageLoadingTasks = new ArrayList<>();
    /**
     * Cloud views currently bound, used by onInvalideCloud to re-check status and pruned by view
     * identity on recycle.
     */
    private final ArrayList<CloudHolder> cloudHolders = new ArrayList<>();
    /**
     * Running status tasks; each one removes itself from this list in onComplete.
     */
    private final ArrayList<UserStatusTask> userStatusTasks = new ArrayList<>();
    /**
     * Protected so subclasses can read cached bitmaps; setAvatar checks it before it starts a
     * load.
     */
    protected final RamCache ramCache;

    protected PhonelixSwipeRecyclerViewAdapter(Context context) {
        ramCache = RamCache.getInstance();
        this.context = context;
    }


    /**
     * Returning null makes onViewRecycled skip clearing the avatar and stopping its tasks.
     */
    public abstract ImageView getImageViewFromHolder(T holder);

    public abstract ImageView getCloudImageViewFromHolder(T holder);

    /**
     * Passed as both the width and the height of every avatar load, so avatars are requested
     * square.
     */
    public abstract int getImgAvatarSize();

    /**
     * notifies adapter about data change (add, removing, ..)
     */
    public final void notifyPhonelixDataChange() {
        // cancel(true) asks every pending avatar load to stop, interrupting it if it is running,
        // before all rows are rebound.
        for (RecyclerViewLoading task : imageLoadingTasks) {
            task.cancel(true);
        }
        imageLoadingTasks.clear();
        cloudHolders.clear();
        // Status tasks are only forgotten here; they are not cancelled.
        userStatusTasks.clear();
        notifyDataSetChanged();
    }

    public void onInvalideCloud() {
        onInvalideCloud(cloudHolders);
    }

    public void onInvalideCloud(String email) {
        onInvalideCloud(email, cloudHolders);
    }

    /**
     * Synchronized on the adapter together with removeFromCloudHolders, so a refresh and a
     * recycle-time removal do not walk the list concurrently.
     */
    private synchronized void onInvalideCloud(ArrayList<CloudHolder> listCloudHolder) {

        int max = listCloudHolder.size();
        // Calls setOnlineCloudTask directly rather than setOnlineCloud, so refreshing never adds
        // another holder or makes the list grow during the loop.
        for (int i = max - 1; i >= 0; i--) {
            CloudHolder holder = listCloudHolder.get(i);
            setOnlineCloudTask(holder.cloud, holder.txtSubTitle, holder.email);
        }
    }

    private synchronized void onInvalideCloud(String email, ArrayList<CloudHolder> listCloudHolder) {
        int max = listCloudHolder.size();
        for (int i = max - 1; i >= 0; i--) {
            CloudHolder holder = listCloudHolder.get(i);
            // Only rows showing this email are refreshed; for example, two holders for the same
            // contact both get a new status task.
            if (holder.email.equals(email)) {
                setOnlineCloudTask(holder.cloud, holder.txtSubTitle, email);
            }
        }
    }


    @Override
    public void onViewRecycled(T holder) {
        super.onViewRecycled(holder);
        // NO_POSITION means the holder has no bound item, and then neither cleanup runs.
        int position = holder.getAdapterPosition();
        ImageView imgAvatar = getImageViewFromHolder(holder);
        ImageView imgCloud = getCloudImageViewFromHolder(holder);
        if (position != RecyclerView.NO_POSITION && imgAvatar != null) {
            RecyclerViewLoading.onViewRecycled(holder, imageLoadingTasks);
            // Clears the old picture so the rebound view does not briefly show another contact.
            imgAvatar.setImageBitmap(null);
            UserStatusTask.stopBackgroundStatusLoading(imgAvatar, userStatusTasks);
        }
        if (position != RecyclerView.NO_POSITION && imgCloud != null) {
            removeFromCloudHolders(imgCloud, cloudHolders);
        }
    }

    private synchronized void removeFromCloudHolders(ImageView cloud, ArrayList<CloudHolder> listCloudHolder) {
        Iterator<CloudHolder> iter = listCloudHolder.iterator();
        while (iter.hasNext()) {
            CloudHolder holder = iter.next();
            // Matches by reference, so all holders registered for this exact view go, including
            // duplicates from binding it more than once.
            if (holder.cloud == cloud)
                iter.remove();
        }
    }

    /**
     * Call this from row binding. The holder recorded here lets onInvalideCloud refresh this row
     * until it is recycled or the data changes.
     */
    protected void setOnlineCloud(final ImageView imgOnlineStatus, TextView txtSubTitle, String email) {
        setOnlineCloudTask(imgOnlineStatus, txtSubTitle, email);
        cloudHolders.add(new CloudHolder(email, imgOnlineStatus, txtSubTitle));
    }

    private void setOnlineCloudTask(final ImageView imgOnlineStatus, final TextView txtSubTitle, String email) {
        // The cloud becomes visible straight away, before the status result arrives.
        imgOnlineStatus.setVisibility(View.VISIBLE);
        Log.d(TAG, "userStatusTask init");
        UserStatusTask userStatusTask = new UserStatusTask(context, email, imgOnlineStatus, txtSubTitle) {
            @Override
            public void onComplete(ImageView tag) {
                // onComplete is delivered on the main thread, where userStatusTasks is also filled
                // and cleared, so the finished task is removed right here.
                UserStatusTask.removeStatusLoading(tag, userStatusTasks);
            }
        };


        // Tracked so that onComplete and the recycle cleanup can find the task in userStatusTasks.
        userStatusTasks.add(userStatusTask);
        Log.d(TAG, "userStatusTask thread starting");


        userStatusTask.start();
    }

    protected void setAvatar(final T holder, String email, String photoId) {

        ImageView contactPicture = getImageViewFromHolder(holder);

        // Lookup order is default avatar, photo id key, email key, then an async load. For
        // example, if only the email key is cached, that bitmap is shown and no task starts.
        if (ramCache.isDefaultAvatart(email, photoId)) {
            PhonelixPictureManager.setDefaulBitmap(contactPicture, context);
        } else {

            Bitmap photoIdBitmap = ramCache.getBitmapFromCache(photoId);
            if (photoIdBitmap != null) {
                Log.v(TAG, "setCachedBitmap photoId: " + photoId);
                setCachedBitmap(photoIdBitmap, contactPicture);
            } else {
                Bitmap emailBitmap = ramCache.getBitmapFromCache(email);
                if (emailBitmap != null) {
                    Log.v(TAG, "emailBitmap: " + email);
                    setCachedBitmap(emailBitmap, contactPicture);
                } else {

                    // nothing cached, load the avatar asynchronously
                    Log.v(TAG, "Going to init getImageTask emial: " + email + ", photoId: " + photoId);
                    setImageTask(holder, email, photoId);
                }
            }
        }

    }

    private void setImageTask(T holder, String email, String photoId) {

        int imgAvatarSize = getImgAvatarSize();
        ContactPictureLoading getImageTask = new ContactPictureLoading(context, holder,
                getImageViewFromHolder(holder), email, photoId, imgAvatarSize, imgAvatarSize) {
            @Override
            public void onLoadComplete(int position) {
                // Finds the task by the row position it reports; -1 means no task matched and
                // nothing is removed.
                int taskPosition = RecyclerViewLoading.findContactPictureLoadingTaskPosition(position, imageLoadingTasks);
                Log.d(TAG, "setAvatar position: " + taskPosition);
                if (taskPosition != -1)
                    removeTaskLoading(taskPosition);
            }
        };
        // Registered before execution, so a recycle or a data change can cancel it while it is
        // still waiting in the pool.
        imageLoadingTasks.add(getImageTask);
        // THREAD_POOL_EXECUTOR runs avatar loads in parallel rather than on AsyncTask's serial
        // default executor.
        getImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    private void setCachedBitmap(Bitmap photoIdBitmap, ImageView contactPicture) {
        // A fully transparent colour filter, so any tint set earlier on the reused view does not
        // cover the cached bitmap.
        contactPicture.setColorFilter(Color.argb(0, 0, 0, 0));
        contactPicture.setImageBitmap(photoIdBitmap);
    }

    private void removeTaskLoading(int position) {

        // Positions outside the list are ignored; with two tasks tracked, position 2 removes
        // nothing.
        if (position > -1 && position < imageLoadingTasks.size()) {
            imageLoadingTasks.remove(position);
            Log.d(TAG, "position: " + position + "  removed from task");
        }
    }
}
