package cz.branelix.android.phonelix.emotikons.emoji;

/**
 * One emoji: its code point and the text that stands for it.
 */
public class Emojicon {

    private final int code;
    private final String emoji;

    public Emojicon(int code) {
        this.code = code;
        this.emoji = new String(Character.toChars(code));
    }

    public int getCode() {
        return code;
    }

    public CharSequence getEmoji() {
        return emoji;
    }
}
