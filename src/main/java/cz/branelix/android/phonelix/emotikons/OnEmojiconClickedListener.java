package cz.branelix.android.phonelix.emotikons;

import cz.branelix.android.phonelix.emotikons.emoji.Emojicon;

public interface OnEmojiconClickedListener {
    void onEmojiconClicked(Emojicon emojicon);
}
