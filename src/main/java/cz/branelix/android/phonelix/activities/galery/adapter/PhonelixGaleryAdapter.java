/*
 * Binds a list of gallery items to grid cells in a RecyclerView, choosing an image, video or album
 * cell layout from each item's runtime class. Images come from the shared RamCache when a bitmap
 * or GIF is already there. Otherwise an AsyncTask loads them at column width, and the adapter
 * keeps a list that pairs each image holder with its task. The task's callbacks look in that list
 * to turn the cell's click and long-click listeners off while loading and back on when it ends.
 * Subclasses fix the column count, which sets both each cell's square size and the width the loads
 * are decoded at. Clicks go to the communicator with the holder's current adapter position.
 */
package cz.branelix.android.phonelix.activities.galery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.galery.adapter.holders.PhonelixGaleryAlbumHolder;
import cz.branelix.android.phonelix.activities.galery.adapter.holders.PhonelixGaleryImageHolder;
import cz.branelix.android.phonelix.activities.galery.adapter.holders.PhonelixGaleryVideoHolder;
import cz.branelix.android.phonelix.activities.galery.adapter.holders.PhonelixGaleryViewHolder;
import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryAlbum;
import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem;
import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryVideo;
import cz.branelix.android.phonelix.activities.galery.task.LoadGaleryPhotoTask;
import cz.branelix.android.phonelix.activities.galery.task.LoadGaleryTaskHolder;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixTime;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;

import java.io.File;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Concrete subclasses only have to supply getColumCount. Binding, sizing and loading are all done
 * here.
 */
public abstract class PhonelixGaleryAdapter extends RecyclerView.Adapter<PhonelixGaleryViewHolder>{

	private final static String TAG = "PhonelixGaleryAdapter";

	private final PhonelixGaleryAdapterComunicator comunicator;

	/**
	 * Display density, used in setSize to turn a 4dp margin into pixels.
	 */
	private final float scale;

	/**
	 * Adapter positions index straight into this list as it was passed in, so item count and view
	 * types follow whatever it holds.
	 */
	private final ArrayList<? extends PhonelixGaleryItem> data;

	/**
	 * Process-wide cache instance, read here for thumbnails and handed to each load task.
	 */
	private final RamCache ramCache;

	private final Context context;
	/**
	 * Screen width in pixels, read once in the constructor and divided by the column count to size
	 * cells and thumbnail loads.
	 */
	private final int widht;

	/**
	 * These constants link getItemViewType to onCreateViewHolder. A value that one returns and the
	 * other does not handle ends in the IllegalArgumentException below.
	 */
	private final int IMAGE_TYPE = 0;
	private final int VIDEO_TYPE = 1;
	private final int ALBUM_TYPE = 2;

    /**
     * Registry of holder-and-task pairs for image loads that are running. The anonymous task
     * callbacks search it to find which holder their listeners belong to.
     */
    private final ArrayList<LoadGaleryTaskHolder> loadGaleryTaskHolders = new ArrayList<>();

	//////////////////////////////////////////////////////////////////////////////
	public PhonelixGaleryAdapter(@NonNull Context context,
			@NonNull ArrayList<? extends PhonelixGaleryItem> data, PhonelixGaleryAdapterComunicator comunicator){

		this.context = context;
		this.scale = context.getResources().getDisplayMetrics().density;
		this.ramCache = RamCache.getInstance();
		this.data = data;
		this.widht = this.context.getResources().getDisplayMetrics().widthPixels;
		this.comunicator = comunicator;

	}

	/**
	 * Used as a divisor in setImageView and setSize, so it must be positive. Zero would throw an
	 * ArithmeticException on bind.
	 */
	public abstract int getColumCount();

	/////////////////////////////////////////////////
	/// serve item view type
	///////////////////////////////////////////////

	@Override
	public int getItemViewType(int position) {

        PhonelixGaleryItem item = data.get(position);

		int viewTpe;
		// Any item that is neither a video nor an album, including a plain PhonelixGaleryItem,
		// falls through to IMAGE_TYPE.
		if(item instanceof PhonelixGaleryVideo)
			viewTpe = VIDEO_TYPE;
        else if(item instanceof PhonelixGaleryAlbum)
            viewTpe = ALBUM_TYPE;
		else
			viewTpe = IMAGE_TYPE;

		return viewTpe;
	}
	//////////////////////////////////////////////////////////////////////////////
	
	@Override
	public PhonelixGaleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        PhonelixGaleryViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);

		if(viewType == VIDEO_TYPE){
			View view = inflater.inflate(R.layout.grid_view_galery_video, parent, false);
			holder = new PhonelixGaleryVideoHolder(view);
		}else if(viewType == ALBUM_TYPE){
            View view = inflater.inflate(R.layout.grid_view_galery_album, parent, false);
            holder = new PhonelixGaleryAlbumHolder(view);
		}else if(viewType == IMAGE_TYPE){
            View view = inflater.inflate(R.layout.grid_view_galery_image, parent, false);
            holder = new PhonelixGaleryImageHolder(view);
		}else
			throw new IllegalArgumentException("ViewType: " + viewType + " is not avaible");

		return holder;
	}

	@Override
	public void onBindViewHolder(final PhonelixGaleryViewHolder holder, int position) {
		
		PhonelixGaleryItem item = data.get(position);

		// The casts rely on the holder having been created for this item's view type. An album
		// holder is also an image holder, so albums pass both the image and album checks and get
		// their thumbnail and their title and count.
		if(holder instanceof PhonelixGaleryVideoHolder)
			setVideoView((PhonelixGaleryVideoHolder) holder, (PhonelixGaleryVideo)item);

		if(holder instanceof PhonelixGaleryImageHolder)
            setImageView((PhonelixGaleryImageHolder) holder, item);

        if(holder instanceof PhonelixGaleryAlbumHolder)
            setAlbum((PhonelixGaleryAlbumHolder) holder, (PhonelixGaleryAlbum) item);

		// Runs for every cell type after the type-specific setup, giving each cell its listeners,
		// size and checked overlay.
		setGlobal(holder, item);
	}

	@Override
	public int getItemCount(){
		return data.size();
	}

    private void setAlbum(PhonelixGaleryAlbumHolder holder, PhonelixGaleryAlbum album){

        holder.txtTitle.setText(album.getTitle());
        // The count is turned into a String because setText(int) would read the number as a string
        // resource id.
        String count = String.valueOf(album.getItemsIn());
        holder.txtNumOfItems.setText(count);

    }
	
	private void setVideoView(PhonelixGaleryVideoHolder holder, PhonelixGaleryVideo video){
		
		VideoView videoView =  holder.videoView;
		TextView duration =  holder.duration;

		setVideoView(videoView, video);
		duration.setText(PhonelixTime.convertToDuration((int)video.getDuration()));
		
	}
	
	private void setVideoView(VideoView view, PhonelixGaleryVideo video){

		// Setting the path starts the VideoView preparing. The holder's prepared listener then
		// mutes it and turns looping on.
		view.setVideoPath(video.getPath());

	}

    private void setImageView(final PhonelixGaleryImageHolder holder, PhonelixGaleryItem item){

        // Runs before any new task for this holder is registered, passing the recycled cell's
        // image view together with the shared task list.
        LoadGaleryTaskHolder.remove(holder.imageView, loadGaleryTaskHolders);

        GifImageView imageView = holder.imageView;
        String path = item.getPath();
        String bitmapId = item.getBitmapId();

        Log.v(TAG, "bitmapId is: " + bitmapId);

        // The bitmap cache is checked first and the GIF cache second, both under the same id. When
        // both hold an entry, the bitmap wins.
        Bitmap bit = ramCache.getBitmapFromCache(bitmapId);
        GifDrawable movie = ramCache.getMovieFromCache(bitmapId);

        if(bit != null)
            imageView.setImageBitmap(bit);
        else if(movie != null)
            imageView.setImageDrawable(movie);
        else if(path == null || !new File(path).exists())
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.camera));
        else{

            // Integer column width for the load. For example, 1080 pixels across 3 columns gives
            // 360.
            int columWidht = widht / getColumCount();
            LoadGaleryPhotoTask<PhonelixGaleryItem> loadGaleryPhotoTask = new LoadGaleryPhotoTask<PhonelixGaleryItem>(context, ramCache, imageView, columWidht, item) {

                @Override
                protected void onPreExecute(){
                    super.onPreExecute();

                    // executeOnExecutor runs this on the binding thread at once. The task finds
                    // its own entry in the registry and clears that holder's listeners, so taps do
                    // nothing while the image loads.
                    LoadGaleryTaskHolder loadTaskHolder = LoadGaleryTaskHolder.getHolder(this, loadGaleryTaskHolders);
                    if(loadTaskHolder != null){

                        PhonelixGaleryImageHolder holder = loadTaskHolder.getImageHolder();
                        unSetOnClickListener(holder);

                    }

                }

                @Override
                public void onEnd(boolean isCancelled) {

                    // Clicks come back only after a load that was not cancelled. A cancelled load
                    // leaves the cell's listeners cleared.
                    LoadGaleryTaskHolder loadTaskHolder = LoadGaleryTaskHolder.getHolder(this, loadGaleryTaskHolders);

                    if(loadTaskHolder != null){

                        PhonelixGaleryImageHolder holder = loadTaskHolder.getImageHolder();
                        if(isCancelled)
                            unSetOnClickListener(holder);
                        else
                            setOnClickListener(holder);

                    }
                }

                @Override
                public void onRemoveLoadingHolder() {
                    // Removes this task's entry, so later callbacks from it no longer find a
                    // holder.
                    LoadGaleryTaskHolder.remove(this, loadGaleryTaskHolders);
                }
            };

            // The pair must be in the registry before execution starts, because onPreExecute runs
            // during executeOnExecutor and looks the task up there.
            addToLoadHolders(holder, loadGaleryPhotoTask);
            // The thread-pool executor lets several thumbnails decode in parallel instead of one
            // at a time on AsyncTask's default serial executor.
            loadGaleryPhotoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void addToLoadHolders(PhonelixGaleryImageHolder holder, LoadGaleryPhotoTask loadGaleryPhotoTask){

        LoadGaleryTaskHolder loadGaleryTaskHolder = new LoadGaleryTaskHolder(holder, loadGaleryPhotoTask);
        loadGaleryTaskHolders.add(loadGaleryTaskHolder);

    }

	private void setOnClickListener(final PhonelixGaleryViewHolder holder){

		holder.maainContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                // The position is read when the click happens, because the holder may have been
                // rebound since. NO_POSITION, for example for a removed item, is ignored.
                int position = holder.getAdapterPosition();

                if(position != RecyclerView.NO_POSITION)
                    comunicator.onItemClick(v, position);
			}
		});

		holder.maainContent.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();

                if(position != RecyclerView.NO_POSITION)
                    comunicator.onItemLongClick(v, position);

                // Reports the long click as consumed only when it was passed on to the
                // communicator.
                return position != RecyclerView.NO_POSITION;
            }
		});
	}

    private void unSetOnClickListener(PhonelixGaleryViewHolder holder){
        View view = holder.maainContent;
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
    }

	private void setGlobal(PhonelixGaleryViewHolder holder, PhonelixGaleryItem item){

		setOnClickListener(holder);
		setSize(holder);
        setChecked(holder.checkedView, item);

    }

	/**
	 * Makes each cell square. For example, 1080 pixels, 3 columns and a density of 2.0 give 1080 /
	 * 3 - 2.0 * 4 = 352 pixels per side, with the integer division done before the subtraction.
	 */
	private void setSize(PhonelixGaleryViewHolder holder){
		
		GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.maainContent.getLayoutParams();
		int width = (int) ((widht/getColumCount()) - scale*4);
		params.width = width;
		params.height = width;		
		holder.maainContent.setLayoutParams(params);
        // Keeps the checked overlay drawn above the thumbnail inside the same parent.
        holder.checkedView.bringToFront();
	}

	public void setChecked(View view, PhonelixGaleryItem item){

		// GONE rather than INVISIBLE, so an unchecked overlay takes no space in the layout.
		if(item.isChecked())
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.GONE);
	}

}
