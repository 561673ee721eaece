/*
 * An ArrayAdapter that shows each status string with its icon in rows inflated from
 * list_view_chat_status. Recycled rows are reused through a holder kept in the view tag. data and
 * images are parallel arrays indexed by position, so images needs at least as many entries as
 * data.
 */
package cz.branelix.android.phonelix.custom_view.checkout_dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.custom_view.ton.CheckableRelativeLayout;

public class ChatStatusDialogAdapter extends ArrayAdapter<String> {
    final Context context;

    final Drawable[] images;
    final String[] data;

    public ChatStatusDialogAdapter(Context context, int resource, String[] objects, Drawable[] images) {
        super(context, resource, objects);
        this.context = context;
        this.data = objects;
        this.images = images;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Pokud je view nový
        if (convertView == null) {
            // Passing the parent with false applies its layout params while leaving the ListView
            // to attach the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_chat_status, parent, false);

            // Vytvoření holderu
            holder = new ViewHolder();
            // The holder caches the lookups, so recycled rows skip findViewById.
            holder.text = convertView.findViewById(R.id.txtType);
            holder.imageView = convertView.findViewById(R.id.imgChatStatusCloud);
            holder.rootLaout = convertView.findViewById(com.phonelix.android.R.id.rootLayout);

            // Uloží odkazy
            convertView.setTag(holder);
        } else {
            // Načte holder z view
            holder = (ViewHolder) convertView.getTag();
        }

        // Nastavení hodnot do view
        holder.text.setText(data[position]);
        // The icon is taken from the same index as the text.
        holder.imageView.setImageDrawable(images[position]);

        return convertView;
    }

    class ViewHolder {
        CheckableRelativeLayout rootLaout;
        TextView text;
        ImageView imageView;
    }
}
