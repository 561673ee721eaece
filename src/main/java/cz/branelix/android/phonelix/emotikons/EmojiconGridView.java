package cz.branelix.android.phonelix.emotikons;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cz.branelix.android.phonelix.emotikons.emoji.Emojicon;

/**
 * The grid of one emoji page; a tap hands the emoji to the listener.
 */
public class EmojiconGridView extends GridView {

    private OnEmojiconClickedListener onEmojiconClickedListener;

    public EmojiconGridView(Activity activity) {
        super(activity);
        setNumColumns(AUTO_FIT);
        setColumnWidth((int) (EmojiView.getEmojiconDefSize(activity) * 2));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onEmojiconClickedListener != null) {
                    onEmojiconClickedListener.onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
                }
            }
        });
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        this.onEmojiconClickedListener = listener;
    }

    public void setEmojiData(EmojiconPage page) {
        setAdapter(new EmojiconAdapter(getContext(), page));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state instanceof SavedState ? ((SavedState) state).getSuperState() : state);
    }

    /**
     * The grid's own state (scroll position), kept by the pager while the page is off screen.
     */
    public static class SavedState extends BaseSavedState {

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
