/*
 * Shows one gallery item's photo as a pager page. onCreate reads the item from the arguments,
 * onCreateView binds the image and background views, and onViewCreated waits for the first layout
 * before loading the picture. The image comes from the shared RamCache by bitmap id, otherwise
 * from a background LoadGaleryPhotoTask when the file exists, otherwise from a camera placeholder.
 * Load progress is reported to the comunicator, which must be set before a file load starts.
 */
package cz.branelix.android.phonelix.custom_view.slideshow;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem;
import cz.branelix.android.phonelix.activities.galery.task.LoadGaleryPhotoTask;
import cz.branelix.android.phonelix.custom_view.DetailImageViewPhonelix;
import cz.branelix.android.phonelix.main_fragment.super_classes.PhonelixFragment;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class SlideShowFragment extends PhonelixFragment {

    public static final String GALERY_ITEM = "galeryItemKey";
    private static final String TAG = "SlideShowFragment";
    protected SlideShowFragmentComunicator comunicator;
    protected DetailImageViewPhonelix imageView;
    protected View backgroundView;
    protected RelativeLayout rootLayout;
    protected PhonelixGaleryItem galeryItem;
    protected RamCache ramCache = RamCache.getInstance();

    public void setComunicator(SlideShowFragmentComunicator comunicator) {
        this.comunicator = comunicator;
    }

    public DetailImageViewPhonelix getImageView() {
        return imageView;
    }

    public View getBackgroundView() {
        return backgroundView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry the item under GALERY_ITEM, as the adapter's getItem supplies
        // them.
        galeryItem = getArguments().getParcelable(GALERY_ITEM);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slide_show_photo, container, false);
        rootLayout = (RelativeLayout) view.findViewById(com.phonelix.android.R.id.rootLayout);
        backgroundView = view.findViewById(R.id.expanded_image_background);
        imageView = (DetailImageViewPhonelix) view.findViewById(R.id.expanded_image);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setView();
    }

    /**
     * Called on the page just left, so its photo comes back unzoomed, visible and fully opaque.
     */
    public void resetView() {
        imageView.resetZoom();
        imageView.setVisibility(View.VISIBLE);
        imageView.setAlpha(1f);
    }

    private void setView() {
        setImageView();
    }

    private void setImageView() {
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A width of zero means the view is not measured yet, so the listener keeps
                    // waiting. Once the load starts, the listener removes itself so the load runs
                    // only once.
                    if (imageView.getWidth() != 0) {
                        setImageView(imageView, galeryItem);
                        // Older platforms only offer the deprecated name of the removal method.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
    }

    /**
     * A cache hit is set synchronously with no comunicator call, so that path never puts this page
     * into the adapter's error list.
     */
    public void setImageView(final GifImageView imageView, PhonelixGaleryItem phonelixGaleryItem) {
        String bitmapPath = phonelixGaleryItem.getPath();
        String bitmapId = phonelixGaleryItem.getBitmapId();
        Log.v(TAG, "bitmapId is: " + bitmapId );
        Bitmap bitmap = ramCache.getBitmapFromCache(bitmapId);
        if (bitmap != null){
            imageView.setImageBitmap(bitmap);
        }else if (bitmapPath != null && new File(bitmapPath).exists()){
            new LoadGaleryPhotoTask<PhonelixGaleryItem>(context, ramCache, imageView, phonelixGaleryItem) {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Marks the page unavailable while it loads, so it counts as unavailable until
                    // onEnd reports success.
                    comunicator.unableForAction(SlideShowFragment.this);
                }

                @Override
                public void onRemoveLoadingHolder() {

                }

                @Override
                public void onEnd(boolean error) {
                    // An error adds the position a second time, and the adapter's removal clears
                    // every copy.
                    if (error){
                        comunicator.unableForAction(SlideShowFragment.this);
                    }else{
                        comunicator.avaibleForAction(SlideShowFragment.this);
                    }
                }
            }.execute();
        }else{
            // A null or missing file path shows the placeholder and reports nothing.
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.camera));
        }



    }

}
