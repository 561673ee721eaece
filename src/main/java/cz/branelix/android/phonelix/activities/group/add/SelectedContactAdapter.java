/*
 * Backs the horizontal strip of picked contacts shown in the bottom sheet. It works directly on
 * the list passed in, so the owner sees every insert and removal. Rows are added at the top and
 * removed either by email lookup from outside or by the row's own remove icon. Only the icon path
 * calls the abstract onItemRemoved, which lets the owner react. Avatars come from the shared
 * RamCache when present; otherwise PhonelixPictureManager loads them with the same cache.
 */
package cz.branelix.android.phonelix.activities.group.add;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;

import java.util.ArrayList;

public abstract class SelectedContactAdapter extends RecyclerView.Adapter<SelectedContactAdapter.SelectedContactViewHolder> {

    private final RamCache ramCache = RamCache.getInstance();

    /**
     * Not copied; the caller's list is mutated in place.
     */
    private final ArrayList<PhonelixUser> data;
    private final Context context;

    public SelectedContactAdapter(final Context context, final ArrayList<PhonelixUser> data) {
        super();
        this.context = context;
        this.data = data;
    }

    public void addItem(PhonelixUser phonelixUser) {
        // Inserting at index 0 puts the newest pick first and needs only a single insert
        // notification.
        data.add(0, phonelixUser);
        notifyItemInserted(0);
    }

    public void removeItem(PhonelixUser phonelixUser) {
        int index = getItemPosition(phonelixUser);
        removeAt(index);
    }

    /**
     * After the removal, the rows behind the removed one are rebound so their content matches
     * their shifted positions.
     */
    private void removeAt(int position) {
        data.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, data.size());
    }

    /**
     * Compares by email only and returns the last match, or -1 if none. With emails [a, b, a],
     * searching for a gives 2.
     */
    private int getItemPosition(PhonelixUser phonelixUser) {
        int result = -1;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getEmail().equals(phonelixUser.getEmail())) {
                result = i;
            }
        }
        return result;
    }


    @Override
    public SelectedContactViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.list_view_selected_to_group, parent, false);
        final SelectedContactViewHolder holder = new SelectedContactViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final SelectedContactViewHolder holder, final int position) {
        final PhonelixUser phonelixUser = data.get(position);
        holder.textView.setText(phonelixUser.getName());
        holder.cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Looks up the row's current position at click time, because earlier removals may
                // have shifted it since binding. NO_POSITION means the row is already leaving the
                // list.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    removeAt(position);
                    // Only removals made through this icon notify the owner; removeItem does not.
                    onItemRemoved();
                }
            }
        });
        setAvatar(holder.imgAvatar, phonelixUser.getPhotoId());

    }

    /**
     * The default picture is set first, so a recycled row never shows the previous contact's
     * avatar while its own loads.
     */
    private void setAvatar(ImageView imgAvatar, String photoId) {
        PhonelixPictureManager.setDefaulBitmap(imgAvatar, context);
        Bitmap bitmap;
        bitmap = ramCache.getBitmapFromCache(photoId);
        if (bitmap != null) {
            // A fully transparent filter replaces any tint left by the default picture before the
            // cached bitmap is shown.
            imgAvatar.setColorFilter(Color.argb(0, 0, 0, 0));
            imgAvatar.setImageBitmap(bitmap);
        } else {
            setBitmap(context, imgAvatar, photoId);
        }
    }

    private void setBitmap(Context context, ImageView imageView, String photoId) {
        PhonelixPictureManager.setContactImage(imageView, context, photoId, ramCache);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the avatar, name and remove-icon views once per row view so binding does not search
     * again.
     */
    class SelectedContactViewHolder extends RecyclerView.ViewHolder {

        public final ImageView imgAvatar;
        public final TextView textView;
        public final ImageView cancel;

        public SelectedContactViewHolder(View itemView) {
            super(itemView);
            imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
            textView = (TextView) itemView.findViewById(R.id.text);
            cancel = (ImageView) itemView.findViewById(R.id.imgRemove);
        }

    }

    /**
     * Called after a row is removed through its cancel icon, once the list and notifications are
     * already updated.
     */
    public abstract void onItemRemoved();
}
