/*
 * Ties an id to the resend button and progress bar of one list row. Its static helpers compare
 * holders by id and by button identity. This lets a list of holders follow recycled row views that
 * get bound to a new id.
 */
package cz.branelix.android.phonelix.activities.resend_item.adapters.holderes;

import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Iterator;

public class ResendItemHolder {

    private final ImageView resendItem;
    private final ProgressBar progressBar;
    private final String id;


    public ResendItemHolder(String id, ImageView resendItem, ProgressBar progressBar) {
        this.id = id;
        this.resendItem = resendItem;
        this.progressBar = progressBar;
    }

    public String getId() {
        return id;
    }

    public ImageView getResendItem() {
        return resendItem;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Two holders match only when their ids are equal and they reference the very same ImageView
     * instance. An equal but distinct view does not match.
     */
    public static boolean contains(ResendItemHolder holder, ResendItemHolder resendItemHolder) {
            return holder.getId().equals(resendItemHolder.getId()) && holder.getResendItem() == resendItemHolder.getResendItem();
    }

    /**
     * Linear scan that returns true at the first match. An empty list gives false.
     */
    public static boolean contains(ResendItemHolder holder, ArrayList<ResendItemHolder> resendItems) {
        for (ResendItemHolder itemHolder: resendItems){
            if (contains(holder, itemHolder)){
                return true;
            }
        }
        return false;
    }

    /**
     * Drops entries whose button is the same view as the holder's but whose id differs, which
     * means the view was rebound. Example: with entries (a, btn1) and (b, btn1), calling this with
     * holder (b, btn1) removes (a, btn1) and keeps (b, btn1). The iterator's remove allows
     * deleting while looping without a ConcurrentModificationException.
     */
    public static void deleteOldView(ResendItemHolder holder, ArrayList<ResendItemHolder> resendItems){
        Iterator<ResendItemHolder> iterator = resendItems.iterator();
        while (iterator.hasNext()){
            ResendItemHolder itemHolder = iterator.next();
            if (itemHolder.getResendItem() == holder.getResendItem() && !itemHolder.getId().equals(holder.getId())){
                iterator.remove();
            }
        }
    }

}
