/*
 * Tracks progress of a transfer shown in a chat list row. It holds an id, the amount sent against
 * a maximum, the row's position and the views that display it. Static helpers search or shift a
 * list of these holders by id.
 */
package cz.branelix.android.phonelix.chat.background.holders;

import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.branelix.android.phonelix.custom_view.ProgressLayout;

import java.util.ArrayList;

public class ChatRecyclerProgressHolder {
    private int ID;
    private long send;
    private long max;
    private int positionInList;

    private ProgressBar progressBar;
    private SeekBar seekBar;

    private TextView textView;
    private ProgressLayout progressImageView;

    /**
     * Every numeric field starts at -1 to mean not yet set.
     */
    public ChatRecyclerProgressHolder() {
        ID = -1;
        send = -1;
        max = -1;
        positionInList = -1;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getID() {
        return ID;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public long getMax() {
        return max;
    }

    public void setSend(long size) {
        this.send = size;
    }

    public long getSend() {
        return send;
    }

    public void setPositionInList(int position) {
        positionInList = position;
    }

    public int getPositionInList() {
        return positionInList;
    }

    public void setProgressBar(ProgressBar pb) {
        progressBar = pb;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setSeekBar(SeekBar sb) {
        seekBar = sb;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void setTextView(TextView tv) {
        this.textView = tv;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setProgressImageView(ProgressLayout view) {
        this.progressImageView = view;
    }

    public ProgressLayout getProgressImageView() {
        return progressImageView;
    }

    /**
     * Shifts every holder's stored position up by one; the set call puts back the same object, so
     * the list's order and size are unchanged.
     */
    public static void onNewItemAdded(ArrayList<ChatRecyclerProgressHolder> chatRecyclerProgressHolderArrayList) {
        for (int i = 0; i < chatRecyclerProgressHolderArrayList.size(); i++) {
            ChatRecyclerProgressHolder holder = chatRecyclerProgressHolderArrayList.get(i);
            holder.setPositionInList(holder.getPositionInList() + 1);
            chatRecyclerProgressHolderArrayList.set(i, holder);
        }
    }

    /**
     * Returns the list index of the first holder with this id, and throws IllegalArgumentException
     * when none matches; containtId can be checked first.
     */
    public static int getChatRecyclerProgresHolderPosition(ArrayList<ChatRecyclerProgressHolder> chatRecyclerProgressHolderArrayList, int id) {
        for (int i = 0; i < chatRecyclerProgressHolderArrayList.size(); i++) {
            if (chatRecyclerProgressHolderArrayList.get(i).getID() == id) {
                return i;
            }
        }
        throw new IllegalArgumentException("bad id");
    }

    /**
     * Returns the first holder with a matching id; a holder never given an id still has -1 and
     * matches a lookup for -1.
     */
    public static ChatRecyclerProgressHolder getChatRecyclerProgresHolder(ArrayList<ChatRecyclerProgressHolder> chatRecyclerProgressHolderArrayList, int id) {
        for (ChatRecyclerProgressHolder it : chatRecyclerProgressHolderArrayList) {
            if (it.getID() == id) {
                return it;
            }
        }
        throw new IllegalArgumentException("bad id");
    }

    public static boolean containtId(ArrayList<ChatRecyclerProgressHolder> chatRecyclerProgressHolderArrayList, int id) {
        for (ChatRecyclerProgressHolder it : chatRecyclerProgressHolderArrayList) {
            if (it.getID() == id) {
                return true;
            }
        }
        return false;
    }
}
