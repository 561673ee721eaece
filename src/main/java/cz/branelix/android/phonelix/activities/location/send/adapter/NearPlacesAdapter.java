/*
 * Shows nearby places in a RecyclerView where position 0 is a header row and each later position n
 * shows data entry n-1. Binding a place row sets its title and starts two background tasks: one
 * writes the distance from currentLocation into the distance text, and one loads the place photo
 * into the image. Each running task is kept in a map keyed by its target view. A task removes
 * itself when it completes, and recycling a row cancels and removes whatever is still pending, so
 * a reused view is not filled by a stale task. Taps on a place row pass that row's search result
 * to the listener.
 */
package cz.branelix.android.phonelix.activities.location.send.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.maps.model.LatLng;
import com.google.maps.model.PlacesSearchResult;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.location.send.task.PlacePhotoTask;
import cz.branelix.android.phonelix.other.location.PhonelixDistanceTask;

import java.util.ArrayList;
import java.util.HashMap;

public class NearPlacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<PlacesSearchResult>data;
    private final LatLng currentLocation;
    private final NearPlacesAdapterListener listener;
    /**
     * Serves as both the header position and the header view type; every other position gets type
     * -1.
     */
    private final int HEAD = 0;
    /**
     * Photo tasks still running, keyed by the ImageView they fill; an entry lives from the task's
     * start until it completes or its row is recycled.
     */
    private HashMap<ImageView,PlacePhotoTask>placePhotoTaskHashMap =new HashMap<>();
    /**
     * Distance tasks still running, keyed by the TextView they write into; kept the same way as
     * the photo map.
     */
    private HashMap<TextView,PhonelixDistanceTask>phonelixDistanceTaskHashMap =new HashMap<>();

    /**
     * Returns the adapter's own list reference, so changes to it change what the adapter reads.
     */
    public ArrayList<PlacesSearchResult> getData() {
        return data;
    }

    public NearPlacesAdapter(Context context, ArrayList<PlacesSearchResult> data, LatLng currentLocation,NearPlacesAdapterListener listener) {
        this.context = context;
        this.data = data;
        this.currentLocation = currentLocation;
        this.listener = listener;

    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, so positions 0, 1, 2 give types 0, -1, -1.
        return position==HEAD?HEAD:-1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The header gets an empty holder; every other type gets a place holder whose views are
        // looked up once here.
        if (viewType==HEAD){
            view = inflater.inflate(R.layout.list_view_near_places_header,parent,false);
            holder =  new NearPlaceHolderHead(view);
        } else {
            view =inflater.inflate(R.layout.list_view_near_places,parent,false);
            holder =  new NearPlacesHolder(view);
        }
        return  holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NearPlacesHolder){
            final NearPlacesHolder placesHolder = (NearPlacesHolder)holder;
            // Offset by one for the header: adapter position 3 reads data index 2.
            PlacesSearchResult result = data.get(position-1);
            placesHolder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than captured at bind time,
                    // because the row may have moved since. NO_POSITION (-1) becomes -2 and the
                    // header becomes -1, and the check below skips both.
                    int itemPosition = holder.getAdapterPosition()-1;
                    if (itemPosition>=0){
                        PlacesSearchResult result = data.get(itemPosition);
                        listener.onItemClick(result);
                    }
                }
            });


            placesHolder.txtTitle.setText(result.name);
            // Each bind starts fresh tasks for this row's views; tasks left over from the view's
            // previous use are cancelled in onViewRecycled.
            setDistance(result,placesHolder.txtDistance);
            getPhoto(result,placesHolder.placeImage);
        }

    }

    /**
     * Starts a distance task from currentLocation to the place's geometry location on the thread
     * pool, then records it so recycling can cancel it.
     */
    private  void  setDistance(PlacesSearchResult result,TextView view){
        PhonelixDistanceTask task = new PhonelixDistanceTask(context,currentLocation,result.geometry.location,view) {
            @Override
            public void onComplete(TextView view) {
                // Forgets the finished task so the map does not keep holding it or its view.
                phonelixDistanceTaskHashMap.remove(view);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        phonelixDistanceTaskHashMap.put(view,task);
    }

    private void getPhoto (PlacesSearchResult result,ImageView imageView){
        // The dimension is read in pixels; PlacePhotoTask doubles it for the requested and drawn
        // size.
        int maxSize = (int)context.getResources().getDimension(R.dimen.place_photo_size);
        PlacePhotoTask task = new PlacePhotoTask(context,imageView,maxSize) {
            @Override
            public void onComplete(ImageView view) {
                placePhotoTaskHashMap.remove(view);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,result);
        // Registering after the start still works, because onComplete is called only from
        // onPostExecute on the main thread, which cannot run before this bind returns.
        placePhotoTaskHashMap.put(imageView,task);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof NearPlacesHolder){
            NearPlacesHolder placesHolder =(NearPlacesHolder)holder;
            ImageView imageView = placesHolder.placeImage;
            // Cancels the pending photo task for this image with interrupt, so a late result
            // cannot land on a view that now shows another place; PlacePhotoTask skips setting the
            // image when cancelled.
            PlacePhotoTask task =placePhotoTaskHashMap.get(imageView);
            if (task!=null){
                task.cancel(true);
                placePhotoTaskHashMap.remove(imageView);
            }

            TextView distance = placesHolder.txtDistance;
            // Does the same for the distance task tied to this row's text view.
            PhonelixDistanceTask task2 = phonelixDistanceTaskHashMap.get(distance);
            if (task2!=null){
                task2.cancel(true);
                phonelixDistanceTaskHashMap.remove(distance);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, so an empty list still shows the header alone.
        return  data.size()+1;
    }

    /**
     * Holds the views of one place row, looked up once per inflated view.
     */
    public static class NearPlacesHolder extends RecyclerView.ViewHolder{
        public View mainView;
        public TextView txtTitle,txtDistance;
        public ImageView placeImage;
        public NearPlacesHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(com.phonelix.android.R.id.main_content);
            txtTitle = (TextView)itemView.findViewById(R.id.txtTitle);
            txtDistance = (TextView)itemView.findViewById(R.id.txtDistance);
            placeImage = (ImageView)itemView.findViewById(R.id.imgPlaceIcon);
        }
    }

    /**
     * Holder for the header row; it binds nothing.
     */
    public static class NearPlaceHolderHead extends RecyclerView.ViewHolder{
        public NearPlaceHolderHead(View itemView) {
            super(itemView);
        }
    }
}
