package cz.branelix.android.phonelix.custom_view.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the root view's visible height to tell when the soft keyboard opens and closes. showEmoji
 * asks for the emoji keyboard once the soft keyboard has closed (onKeyboardClose gets true).
 */
public abstract class KeyBoardOpenListener {

    private final View rootView;
    private boolean keyboardOpen;
    private boolean emojiMenuWaiting;

    public KeyBoardOpenListener(Object activity, View rootView) {
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChange();
            }
        });
    }

    private void onLayoutChange() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = rootView.getRootView().getHeight();
        int keyboardHeight = screenHeight - visible.bottom;
        // A quarter of the screen or more hidden at the bottom is the keyboard, not a bar.
        boolean open = keyboardHeight > screenHeight / 4;
        if (open && !keyboardOpen) {
            keyboardOpen = true;
            onKeyboardOpen(keyboardHeight);
        } else if (!open && keyboardOpen) {
            keyboardOpen = false;
            boolean waiting = emojiMenuWaiting;
            emojiMenuWaiting = false;
            onKeyboardClose(waiting);
        }
    }

    public boolean isKeyboardOpen() {
        return keyboardOpen;
    }

    public void showEmoji() {
        emojiMenuWaiting = true;
    }

    public abstract void onKeyboardOpen(int keyboardHeight);

    public abstract void onKeyboardClose(boolean emojiMenuWaiting);
}
