/*
 * Slide-show page for chat images that shows a picture from the shared RAM cache when it can, and
 * otherwise starts a ChatLoadingPictureTask for it. While the task runs, the communicator is told
 * the page is not ready for actions. When the task ends, the communicator is told the page is
 * ready again, or stays unready if loading failed.
 */
package cz.branelix.android.phonelix.chat.slideshow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem;
import cz.branelix.android.phonelix.custom_view.slideshow.SlideShowFragment;

import pl.droidsonroids.gif.GifImageView;

import pl.droidsonroids.gif.GifDrawable;

public class ChatSlideShowFragment extends SlideShowFragment {
    private final static String TAG = "ChatSlideShowFragment";
    private ChatSlideShowFragmentComunicator chatSlideShowFragmentComunicator;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement ChatSlideShowFragmentComunicator, otherwise this cast
        // throws ClassCastException on attach.
        chatSlideShowFragmentComunicator = (ChatSlideShowFragmentComunicator) activity;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void setImageView(GifImageView loadingImageView, PhonelixGaleryItem item) {
        ChatImageItem imageItem = (ChatImageItem) item;

        // Bitmaps and GIFs use the item's bitmap id as the same cache key; a still bitmap is
        // preferred over a GIF stored under that key.
        String key = imageItem.getBitmapId();
        Bitmap bitmap = ramCache.getBitmapFromCache(key);
        GifDrawable gifFileDrawable = ramCache.getMovieFromCache(key);

        if (bitmap != null) {
            loadingImageView.setImageBitmap(bitmap);
        } else {
            if (gifFileDrawable != null) {
                // The cached GIF is started before it is shown so that it animates.
                gifFileDrawable.start();
                loadingImageView.setImageDrawable(gifFileDrawable);
            } else {
                new ChatLoadingPictureTask(context, ramCache, loadingImageView, imageItem) {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        // Without a communicator, no readiness reports are sent.
                        if (comunicator != null) {
                            comunicator.unableForAction(ChatSlideShowFragment.this);
                        }
                    }

                    @Override
                    public void onEnd(boolean hasError) {
                        if (comunicator != null) {
                            if (hasError) {
                                comunicator.unableForAction(ChatSlideShowFragment.this);
                            } else {
                                comunicator.avaibleForAction(ChatSlideShowFragment.this);
                            }
                        }
                    }

                    @Override
                    public void onRemoveLoadingHolder() {
                    }
                }.execute();
            }
        }
    }
}
