/*
 * Binds each FriendFromContactListUser to a row showing its name and a checkbox, and reuses
 * inflated rows through a tag-stored holder. Toggling a checkbox writes the new state back onto
 * that row's user object, which is where the activity reads selections from. The constructor gives
 * the parent adapter a listener that answers false for every query.
 */
package cz.branelix.android.phonelix.activities.friend.frined_from_contact_list;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.custom_view.concact_screen.ContactArrayAdapter;

import java.util.List;

public class AddFriendFromContactListAdapter extends ContactArrayAdapter<FriendFromContactListUser> implements SectionIndexer {
    private static final String TAG = AddFriendFromContactListAdapter.class.getSimpleName();

    /**
     * Context, row layout and users go straight to ContactArrayAdapter together with a listener
     * whose shouldRefreshListView returns false for any query string.
     */
    public AddFriendFromContactListAdapter(Context context, @LayoutRes int resource, List<FriendFromContactListUser> objects) {
        super(context, resource, objects, new ContactArrayAdapterListener() {
            @Override
            public boolean shouldRefreshListView(String query) {
                return false;
            }
        });
    }

    /**
     * override method of super class ContactArrayAdapet
     */
    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        FindFriendFromContactListHolder holder;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // check if is view inflate
        if (convertView == null) {
            //first inflate this view, create hold and pin him on good vies
            convertView = inflater.inflate(R.layout.list_view_friend_from_contact_list, parent, false);

            holder = new FindFriendFromContactListHolder();
            // This id comes from a different R class than the other lookups in this block.
            holder.mainContacnt = convertView.findViewById(com.phonelix.android.R.id.main_content);
            holder.imgAvater = (ImageView) convertView.findViewById(R.id.imgAvatar);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkboxSelected);

            // The holder is stored in the view's tag, so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            //every next view is optimized
            holder = (FindFriendFromContactListHolder) convertView.getTag();
        }

        //set content on contact
        FriendFromContactListUser dprow = data.get(position);

        holder.text.setText(dprow.getName());
        // detach the listener of a recycled row so it does not change the previous item
        holder.checkBox.setOnCheckedChangeListener(null);
        // The stored state is applied while no listener is attached, so binding a row does not
        // itself trigger a write-back.
        holder.checkBox.setChecked(dprow.isChecked());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is captured at bind time; because the listener is replaced on each
                // rebind, it always refers to the item the row currently shows.
                FriendFromContactListUser friends = data.get(position);
                friends.setChecked(isChecked);
                // Puts back the same object whose flag was just changed, so the list keeps its
                // size and order.
                data.set(position, friends);
            }
        });

        return convertView;
    }

    /**
     * Its fields are filled once per newly inflated row and reused whenever that row is recycled.
     */
    class FindFriendFromContactListHolder {
        ImageView imgAvater;
        TextView text;
        CheckBox checkBox;
        View mainContacnt;
    }
}
