package cz.branelix.android.phonelix.emotikons;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

/**
 * A TextView that shows emojis as pictures (EmojiconHandler), at the size set by setEmojiconSize.
 */
public class EmojiconTextView extends AppCompatTextView {

    private int mEmojiconSize;

    public EmojiconTextView(Context context) {
        super(context);
        mEmojiconSize = (int) EmojiView.getEmojiconDefSize(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEmojiconSize = (int) EmojiView.getEmojiconDefSize(context);
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (getContext() != null && mEmojiconSize > 0) {
            EmojiconHandler.addEmojis(getContext(), builder, mEmojiconSize);
        }
        super.setText(builder, type);
    }

    public void setEmojiconSize(int pixels) {
        mEmojiconSize = pixels;
        setText(getText());
    }
}
