/*
 * A drag layout that wraps one EmojiconTextView built from the given text. The text is white and
 * centred on a transparent background, shows no cursor, and takes its text and emoji sizes from
 * the app's edit-view dimensions. The one-argument constructor adds no child, so getView returns
 * null for that instance.
 */
package cz.branelix.android.phonelix.custom_view.drag_and_drop;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.emotikons.EmojiconTextView;

public class TextViewForDragLayout extends ForDragLayout<EmojiconTextView> {
    public TextViewForDragLayout(Context context) {
        super(context);
    }

    public TextViewForDragLayout(Context context, String text) {
        super(context);
        init(context, text);
    }

    private void init(Context context, String text) {
        addView(context, text);
    }

    private void addView(Context context, String text) {
        EmojiconTextView textView = new EmojiconTextView(context);
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        float textSizeInPx = context.getResources().getDimension(R.dimen.edit_view_text_size);
        // getDimension returns pixels and setTextSize(float) takes scaled units, so dividing by
        // density converts back: 48px at density 3 gives 16.
        textView.setTextSize(textSizeInPx / scale);
        // Emoji size stays in whole pixels.
        int emojiSize = context.getResources().getDimensionPixelSize(R.dimen.edit_view_emoji_size);
        textView.setEmojiconSize(emojiSize);
        textView.setCursorVisible(false);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);

        // The text view becomes child 0, the view that getView returns.
        addView(textView);
    }

}
