/*
 * Binds a list of map cluster items to rows that show each item's title and snippet. Each row has
 * a header tap and a navigate button. Both taps look up the item at the row's current position and
 * pass its email or position to a MapUserDetailComunicator, which decides what showing a contact
 * or navigating means.
 */
package cz.branelix.android.phonelix.activities.location.withusers.map;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.other.location.mark.PhonelixClusterItem;

import java.util.ArrayList;
import java.util.Collection;

public class MapUserDetailAdapter extends RecyclerView.Adapter<MapUserDetailAdapter.MapUserViewHolder> {

    private final Context context;
    /**
     * Backing list; its order gives the row positions and its size gives the item count.
     */
    private final ArrayList<PhonelixClusterItem> data;
    private final MapUserDetailComunicator comunicator;

    /**
     * Copies the collection into a new list, so later changes to the source do not reach the
     * adapter. A cluster's item collection passed as a Collection picks this overload.
     */
    public MapUserDetailAdapter(Context context, Collection<PhonelixClusterItem> data, MapUserDetailComunicator comunicator){
        this.context = context;
        this.comunicator = comunicator;
        this.data = new ArrayList<>(data);
    }

    /**
     * Stores the given list itself rather than a copy, so the caller and the adapter share one
     * list.
     */
    public MapUserDetailAdapter(Context context, ArrayList<PhonelixClusterItem> data, MapUserDetailComunicator comunicator){
        this.context = context;
        this.data = data;
        this.comunicator = comunicator;
    }

    @Override
    public MapUserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_view_map_user_detail, viewGroup, false);
        return new MapUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MapUserViewHolder holder, int position) {
        final PhonelixClusterItem phonelixClusterItem = data.get(position);
        String title = phonelixClusterItem.getTitle();
        String snippet = phonelixClusterItem.getSnippet();

        holder.markTitle.setText(title);
        holder.txtSnippet.setText(snippet);

        // Listeners are set anew on each bind, replacing those left from the holder's previous
        // item.
        holder.headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, since rows can
                // move after binding. NO_POSITION means the holder is no longer tied to an item,
                // and the click is ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION){
                    String email = data.get(position).getEmail();
                    comunicator.showContact(email);
                }
            }
        });

        holder.navigateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION){
                    LatLng latLng = data.get(position).getPosition();
                    comunicator.navigateTo(latLng);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MapUserViewHolder extends RecyclerView.ViewHolder {
        public View headLayout;
        public TextView markTitle;
        public TextView txtSnippet;
        public FloatingActionButton navigateBtn;

        public MapUserViewHolder(View view) {
            super(view);
            headLayout = view.findViewById(R.id.headLayout);
            markTitle = (TextView) view.findViewById(R.id.markTitle);
            txtSnippet = (TextView) view.findViewById(R.id.txtSnippet);
            navigateBtn = (FloatingActionButton) view.findViewById(R.id.navigateBtn);
        }
    }
}
