/*
 * Keeps a holder for each list row's resend button, with its id, image and progress bar, and
 * switches the row between a spinner and an arrow or check icon. Subclasses supply the in-progress
 * and finished id lists. managerResendItemHolder sets a row's look from those lists and records
 * its holder, progressView marks an id as in progress, and chceckedView shows the outcome and
 * clears the in-progress mark.
 */
package cz.branelix.android.phonelix.activities.resend_item.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.resend_item.adapters.holderes.ResendItemHolder;
import cz.branelix.android.phonelix.other.Log;

import java.util.ArrayList;

public abstract class SuperResendItemAdapter {
    private final String TAG = "SuperResendItemAdapter";

    private final Context context;
    private ArrayList<ResendItemHolder> resendItemHolders = new ArrayList<>();

    public SuperResendItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * The row's visible state is set before storing; deleteOldView runs on the holder list, then
     * the holder is added only when contains reports no match.
     */
    public void managerResendItemHolder(String id, ImageView resendItem, ProgressBar progressBar){
        ResendItemHolder resendItemHolder = createResendItemHolder(id, resendItem, progressBar);

        ResendItemHolder.deleteOldView(resendItemHolder, resendItemHolders);

        if (!ResendItemHolder.contains(resendItemHolder, resendItemHolders)){
            resendItemHolders.add(resendItemHolder);
        }

        Log.d(TAG, "managerResendItemHolder: " + resendItemHolders.size());
        for (ResendItemHolder resendItemHolder1: resendItemHolders){
            Log.d(TAG, "resendItemHolder1: " + resendItemHolder1.getId());
        }
    }

    public void progressView(String sendingId) {
        // The id is recorded before the views change, so rows bound later also show the spinner;
        // calling twice adds the id twice.
        getSendingIds().add(sendingId);

        for (ResendItemHolder resendItemHolder: resendItemHolders){
            if (resendItemHolder.getId().equals(sendingId)){

                resendItemHolder.getProgressBar().setVisibility(View.VISIBLE);
                resendItemHolder.getResendItem().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every holder with this id gets its icon back, and then one occurrence of the id leaves the
     * in-progress list.
     */
    public void chceckedView(String sendedId, boolean isSended) {
        for (ResendItemHolder resendItemHolder: resendItemHolders){
            if (resendItemHolder.getId().equals(sendedId)){
                resendItemHolder.getProgressBar().setVisibility(View.GONE);
                ImageView image = resendItemHolder.getResendItem();
                image.setVisibility(View.VISIBLE);

                setResultDrawAble(image, isSended);

            }
        }

        getSendingIds().remove(sendedId);

    }

    private void setResultDrawAble(ImageView imageView, boolean isComplete){
        // True shows the check icon and false shows the arrow icon again.
        int drawId = isComplete ? R.drawable.checked_view : R.drawable.arrow_right_view;

        imageView.setImageDrawable(ContextCompat.getDrawable(context, drawId));
    }

    private ResendItemHolder createResendItemHolder(String id, ImageView resendItem, ProgressBar progressBar){

        //item is currently processed
        if (getSendingIds().contains(id)){
            progressBar.setVisibility(View.VISIBLE);
            resendItem.setVisibility(View.GONE);

            //id is sended
        }else if (getSendsIds().contains(id)){
            resendItem.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            resendItem.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.checked_view));

            // reset
        }else {
            // Ids in neither list get the plain arrow, undoing any state left by a previously
            // bound row.
            resendItem.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            resendItem.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.arrow_right_view));
        }

        return new ResendItemHolder(id, resendItem, progressBar);
    }

    public abstract ArrayList<String> getSendingIds();

    public abstract ArrayList<String> getSendsIds();
}
