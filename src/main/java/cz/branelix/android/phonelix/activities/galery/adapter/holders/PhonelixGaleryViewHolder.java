/*
 * Base holder for every gallery cell. It finds the clickable main content view and the
 * checked-state overlay. The static helper finds the thumbnail view of whichever holder in a list
 * is currently at a given adapter position.
 */
package cz.branelix.android.phonelix.activities.galery.adapter.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.phonelix.android.R;

import java.util.ArrayList;

public class PhonelixGaleryViewHolder extends RecyclerView.ViewHolder {

	public View thubView;

	public View maainContent;

    public FrameLayout checkedView;

	public PhonelixGaleryViewHolder(View view) {
		super(view);
		// This id comes from the imported resource class, while the overlay id below uses the
		// fully qualified one.
		maainContent = view.findViewById(R.id.main_content);

		checkedView = (FrameLayout) view.findViewById(cz.branelix.android.phonelix.R.id.galeryCheckedView);
	}

	/**
	 * Scans in list order and returns the first match's thumbnail view. It returns null when the
	 * list is empty or nothing matches, and holders that are unbound report NO_POSITION.
	 */
	public static View getThubView(int position, ArrayList<PhonelixGaleryViewHolder> holders){

		PhonelixGaleryViewHolder holder;
		View view = null;
		for(int i = 0; i < holders.size(); i++){

			holder = holders.get(i);
			if(holder.getAdapterPosition() == position){
				view = holder.thubView;
				break;
			}
		}
		return view;
	}
}
