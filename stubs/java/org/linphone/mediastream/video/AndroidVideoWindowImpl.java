// Stands in for the Linphone SDK's AndroidVideoWindowImpl: reports when the video and preview surfaces exist.
package org.linphone.mediastream.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class AndroidVideoWindowImpl {
	public interface VideoWindowListener {
		void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

		void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

		void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

		void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
	}

	public AndroidVideoWindowImpl(SurfaceView renderingSurface, SurfaceView previewSurface, VideoWindowListener listener) {
		watch(renderingSurface, listener, true);
		watch(previewSurface, listener, false);
	}

	private void watch(final SurfaceView view, final VideoWindowListener listener, final boolean rendering) {
		view.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				if (rendering) {
					listener.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, view);
				} else {
					listener.onVideoPreviewSurfaceReady(AndroidVideoWindowImpl.this, view);
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (rendering) {
					listener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
				} else {
					listener.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
				}
			}
		});
	}
}
