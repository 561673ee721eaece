package cz.branelix.android.phonelix.emotikons;

import android.view.View;

public interface OnEmojiconBackspaceClickedListener {
    void onEmojiconBackspaceClicked(View v);
}
