package cz.branelix.android.phonelix.custom_view.canvas;

/**
 * Told when a stroke starts (finger down) and ends (finger up) on a CanvasView.
 */
public interface CanvasViewOnTouchListener {
    void onDrawStart();

    void onDrawEnd();
}
