package cz.branelix.android.phonelix.emotikons;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cz.branelix.android.phonelix.emotikons.emoji.Emojicon;
import cz.branelix.android.phonelix.emotikons.emoji.EmojiconType;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji keyboard shown under a text field: one page per category and a backspace key. It is
 * hidden until showAtBottom and hidden again by dismiss.
 */
public class EmojiconsFrameLayout extends FrameLayout {

    private OnEmojiconClickedListener onEmojiconClickedListener;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;

    public EmojiconsFrameLayout(Context context) {
        super(context);
    }

    public EmojiconsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        this.onEmojiconClickedListener = listener;
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        this.onEmojiconBackspaceClickedListener = listener;
    }

    /**
     * Builds the pages for the activity. useSystemDefault is the adapters' flag for the system's
     * own emoji font, which they keep off.
     */
    public void setView(Object activity, boolean useSystemDefault) {
        removeAllViews();
        List<EmojiconPage> pages = new ArrayList<>();
        for (EmojiconType type : EmojiconType.values()) {
            pages.add(new EmojiconPage(type));
        }
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);

        Button backspace = new Button(getContext());
        backspace.setText("\u232b");
        backspace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiconBackspaceClickedListener != null) {
                    onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        column.addView(backspace, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ViewPager pager = new ViewPager(getContext());
        pager.setAdapter(new EmojiPagerAdapter((Activity) activity, pages, new OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (onEmojiconClickedListener != null) {
                    onEmojiconClickedListener.onEmojiconClicked(emojicon);
                }
            }
        }));
        column.addView(pager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (EmojiView.getEmojiconDefSize(getContext()) * 12)));
        addView(column);
    }

    public void showAtBottom() {
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
