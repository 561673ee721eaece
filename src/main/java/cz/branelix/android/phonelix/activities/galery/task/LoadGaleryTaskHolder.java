/*
 * Pairs a gallery view holder with the load task filling its image and offers static helpers over
 * a caller-owned list of such pairs. Matching uses reference identity, so only the exact task or
 * ImageView instance matches. Removing by task only drops entries, while removing by view also
 * cancels each matching task; both delete through the iterator while scanning and remove every
 * match, not just the first.
 */
package cz.branelix.android.phonelix.activities.galery.task;

import android.widget.ImageView;

import cz.branelix.android.phonelix.activities.galery.adapter.holders.PhonelixGaleryImageHolder;

import java.util.ArrayList;
import java.util.Iterator;

public class LoadGaleryTaskHolder {
    private final PhonelixGaleryImageHolder imageHolder;
    private final LoadGaleryPhotoTask task;

    public LoadGaleryTaskHolder(PhonelixGaleryImageHolder imageView, LoadGaleryPhotoTask task) {
        this.imageHolder = imageView;
        this.task = task;
    }

    public PhonelixGaleryImageHolder getImageHolder() {
        return imageHolder;
    }

    public ImageView getImageView(){
        return imageHolder.imageView;
    }

    public LoadGaleryPhotoTask getTask() {
        return task;
    }

    public static void remove(LoadGaleryPhotoTask task, ArrayList<LoadGaleryTaskHolder> taskMap){
        Iterator<LoadGaleryTaskHolder> iterator = taskMap.iterator();
        while (iterator.hasNext()){
            LoadGaleryTaskHolder holder = iterator.next();
            if (holder.getTask() == task){
                iterator.remove();
            }
        }
    }

    public static void remove(ImageView view, ArrayList<LoadGaleryTaskHolder> taskMap){
        Iterator<LoadGaleryTaskHolder> iterator = taskMap.iterator();
        while (iterator.hasNext()){
            LoadGaleryTaskHolder holder = iterator.next();
            if (holder.getImageView() == view){
                // cancel(true) may interrupt the background thread, and AsyncTask then skips
                // onPostExecute, so the view is not set by this task.
                holder.getTask().cancel(true );
                iterator.remove();
            }
        }
    }

    /**
     * Returns the first pair whose task is this exact instance, or null when none matches.
     */
    public static LoadGaleryTaskHolder getHolder(LoadGaleryPhotoTask task, ArrayList<LoadGaleryTaskHolder> taskMap){
        for (LoadGaleryTaskHolder taskHolder: taskMap){
            if (taskHolder.getTask() == task){
                return taskHolder;
            }
        }
        return null;
    }
}
