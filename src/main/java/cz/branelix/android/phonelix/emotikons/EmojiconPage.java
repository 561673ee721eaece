package cz.branelix.android.phonelix.emotikons;

import android.util.SparseIntArray;

import cz.branelix.android.phonelix.emotikons.emoji.Emojicon;
import cz.branelix.android.phonelix.emotikons.emoji.EmojiconType;

/**
 * One keyboard page: the emojis of one category, taken from EmojiconHandler's maps.
 */
public class EmojiconPage {

    private final EmojiconType emojiconType;
    private final Emojicon[] data;

    public EmojiconPage(EmojiconType emojiconType) {
        this.emojiconType = emojiconType;
        SparseIntArray map = EmojiconHandler.sEmojisMap.get(emojiconType);
        data = new Emojicon[map.size()];
        for (int i = 0; i < map.size(); i++) {
            data[i] = new Emojicon(map.keyAt(i));
        }
    }

    public Emojicon[] getData() {
        return data;
    }

    public EmojiconType getEmojiconType() {
        return emojiconType;
    }
}
