/*
 * Edit text that renders emoji codes as images at a set size and handles deleting an emoji as one
 * unit. Each text change reapplies emoji spans over the whole text. When a single character is
 * deleted next to an emoji, the watcher removes the rest of that emoji with a second setText,
 * flagged as its own change, and then restores the cursor.
 */
package cz.branelix.android.phonelix.emotikons;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.other.Log;

/**
 * A {@link android.support.v7.widget.AppCompatEditText} which supports display of Emoji icons. Use {@link #setEmojiconSize(int)} method to modify the size of displayed Emojicons
 *
 */
public class EmojiconEditText extends AppCompatEditText {

	private int mEmojiconSize;

	public EmojiconEditText(Context context) {
		super(context);
		mEmojiconSize = (int) EmojiView.getEmojiconDefSize(context);
		setText(getText());
		addTextChangedListener(new EmojiconTextWatcher());
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
		// Reads the first attribute of the Emojicon styleable, falling back to the dimension
		// resource default.
		mEmojiconSize = (int) a.getDimension(0, EmojiView.getEmojiconDefSize(getContext()));
		a.recycle();
		setText(getText());
		addTextChangedListener(new EmojiconTextWatcher());
	}

	/**
	 * Set the size of emojicon in pixels.
	 */
	public void setEmojiconSize(int pixels) {
		mEmojiconSize = pixels;
	}

	class EmojiconTextWatcher implements TextWatcher {
		int lastSelectedPosition;
		int start;
		boolean removeNext;
		boolean systemChange;
		int afterText;
		int removetPosition;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Runs only for a one-character deletion (after is count minus one) with a collapsed
			// cursor, and only when no follow-up removal is already pending.
			if (!removeNext && count - 1 == after && getSelectionStart() == getSelectionEnd()) {
				final int shortEmoji = EmojiconHandler.containsEmoji(start == 0
						? s.toString().substring(0, start + count)
						: s.toString().substring(((start + count - 2) >= 0 ? start + count - 2 : 0), start + count));

				final int longEmoji = EmojiconHandler.containsEmoji(start == 0
						? s.toString().substring(0, start + count)
						: s.toString().substring(((start + count - 3) >= 0 ? start + count - 3 : 0), start + count));

				int result;
				// The three-character window wins when it holds an emoji; otherwise the
				// two-character result is used. The value -1 means no emoji.
				if (longEmoji == -1) result = shortEmoji;
				else result = longEmoji;

				removetPosition = result;
				removeNext = result != -1;
				// Example: start 5, after 0 and result 2 give a cursor of 3. afterTextChanged then
				// keeps the text before index 3 and from index 5 on.
				lastSelectedPosition = start + after - result;

				this.start = start;
				this.afterText = after;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Spans are rebuilt on the whole text, not just on the changed range.
			EmojiconHandler.addEmojis(getContext(),getText(), mEmojiconSize);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The setText below re-enters this method synchronously. This branch handles that
			// nested call by clearing removeNext, so no second removal happens, and by placing the
			// cursor.
			if (systemChange) {
				systemChange = false;
				removeNext = false;
				if (lastSelectedPosition < 0) {
					lastSelectedPosition = 0;
					Log.w(getClass().getName(), "lastSelectedPosition was been smaller then 0");
				}
				setSelection(lastSelectedPosition);
			}

			if (removeNext) {
				systemChange = true;
				if (start == 0) {
					// When the deletion was at index 0, the emoji's remaining characters are cut
					// from the end of the text instead.
					setText(s.toString().substring(0, (s.length() - removetPosition)));
				} else {
					setText(s.toString().substring(0, start - removetPosition) + s.toString().substring(start + afterText, s.length()));
				}
			}
		}
	}


}
