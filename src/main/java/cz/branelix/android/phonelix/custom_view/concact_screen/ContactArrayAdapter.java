/*
 * Adapts a list of contact objects (User, PhonelixUser or MultiUserChat) for a ListView and serves
 * as its SectionIndexer for letter-based fast scrolling. Construction, or setData, collects one
 * display name per item, maps each first letter to the lowest index carrying it, and sorts those
 * letters into the sections array. It also registers with the UserStatusChange singleton and
 * redraws the list on the main thread when a contact's status changes. Subclasses get setAvatar
 * for filling row images from the shared RAM cache.
 */
package cz.branelix.android.phonelix.custom_view.concact_screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChange;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChangeListeners;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.other.PhonelixComparator;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;
import cz.branelix.phonelix.userlist.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class ContactArrayAdapter<T> extends ArrayAdapter implements SectionIndexer, UserStatusChangeListeners {

    private static final String TAG = ContactArrayAdapter.class.getSimpleName();

    /**
     * Backing list; the ArrayAdapter is built without items, so getCount reads this list instead.
     */
    protected List<T> data;
    protected final Context context;
    private final RamCache ramCache = RamCache.getInstance();
    private final ContactArrayAdapterListener listener;

    /**
     * First letter mapped to the index of the first item whose name starts with it.
     */
    private HashMap<String, Integer> azIndexer;
    /**
     * Display name per item, in the same order as data.
     */
    private ArrayList<String> myElements;
    /**
     * Sorted letters exposed through getSections.
     */
    private String[] sections;

    public interface ContactArrayAdapterListener {
        boolean shouldRefreshListView(String xmppId);
    }

    public ContactArrayAdapter(Context context, int resource, List<T> data, ContactArrayAdapterListener listener) {
        super(context, resource);
        this.context = context;
        this.data = data;
        this.listener = listener;
        setUserStatusChangeListener();
        setSelection(data);
    }

    public void setUserStatusChangeListener() {
        UserStatusChange userStatusChange = UserStatusChange.getInstance(context);
        // Listeners registered under this adapter's class are removed before this instance is
        // added.
        userStatusChange.removeStatusChangeListeneres(getClass());
        userStatusChange.addListener(this);
    }

    @Override
    public void onStatusChange(final String xmppId) {
        // The listener decides whether the changed contact matters; the redraw is posted to the
        // main looper so notifyDataSetChanged runs on the UI thread whatever thread reports the
        // status.
        if (listener.shouldRefreshListView(xmppId)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onStatusOffline() {
        // Going offline refreshes the list without asking the listener.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    // for fast scroll func
    private void setSelection(List<T> data) {
        // Any item of another type aborts with IllegalArgumentException; a group chat contributes
        // the local part of its room address as its name.
        myElements = new ArrayList<String>();
        for (Object object : data) {
            if (object instanceof User) {
                User u = (User) object;
                myElements.add(u.getName());
            } else if (object instanceof PhonelixUser) {
                PhonelixUser phu = (PhonelixUser)object;
                myElements.add(phu.getName());
            } else if (object instanceof MultiUserChat) {
             MultiUserChat multiChat = (MultiUserChat) object;
             myElements.add(multiChat.getRoom().getLocalpart().toString());
            } else {
                throw new IllegalArgumentException("Bad list object parametr: " + object.toString());
            }
        }

        azIndexer = new HashMap<String, Integer>();
        // Walking backwards lets earlier indices overwrite later ones, so each letter ends with
        // its lowest index: for Anna, Bob, Adam, A maps to 0 and B to 1. Null names get no entry.
        for (int i = myElements.size() - 1; i >= 0; i--) {
            String element = myElements.get(i);
            if (element != null) {
                azIndexer.put(PhonelixComparator.getFirstLetter(context, element), i); //getting Section names
            }
        }

        Set<String> setABC = azIndexer.keySet();
        Iterator<String> it = setABC.iterator();

        ArrayList<String> sectionList = new ArrayList<String>();
        while (it.hasNext()) {
            sectionList.add(it.next());
        }

        // Letters are ordered with the collator from PhonelixComparator, whatever the order of
        // data.
        Collections.sort(sectionList, new PhonelixComparator<String>() {
            public int compare(String sectionOne, String sectionTwo) {
                return collator.compare(sectionOne, sectionTwo);
            }
        });

        sections = new String[sectionList.size()]; // simple conversion to array
        sectionList.toArray(sections);
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex must lie within sections; its letter is then always a key of azIndexer,
        // since sections are built from those keys.
        String letter = sections[sectionIndex]; //Getting the section letter that was clicked
        return azIndexer.get(letter); //return the first appearance of that header
    }

    @Override
    public int getSectionForPosition(int position) {
        // Letters match ignoring case; empty data, a null name or no matching letter gives section
        // 0.
        if (myElements.size() != 0) {
            String item = myElements.get(position); //Getting the first letter of the element at this position
            if (item != null) {
                String firstLetter = PhonelixComparator.getFirstLetter(context, item);
                for (int i = 0; i < sections.length; i++) { //Looping the alphabet to get the position
                    if (firstLetter.toUpperCase().equals(sections[i].toUpperCase())) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    public void setData(List<T> data) {
        this.data = data;
        // Sections are rebuilt here, but the view is not notified.
        setSelection(data);
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    protected void setAvatar(ImageView contactImage, String xmppId) {
        // The default image goes in first so a reused row never keeps another contact's picture; a
        // cached bitmap is shown with a fully transparent color filter, otherwise
        // PhonelixPictureManager loads it with the cache.
        PhonelixPictureManager.setDefaulBitmap(contactImage, context);
        Bitmap bitmap = ramCache.getBitmapFromCache(xmppId);
        if (bitmap != null) {
            contactImage.setColorFilter(Color.argb(0, 0, 0, 0));
            contactImage.setImageBitmap(bitmap);
        } else {
            setBitmap(context, contactImage, xmppId);
        }
    }

    private void setBitmap(Context context, ImageView contactImage, String xmppId) {
        PhonelixPictureManager.setContactImage(contactImage, context, xmppId, ramCache);
    }

}
