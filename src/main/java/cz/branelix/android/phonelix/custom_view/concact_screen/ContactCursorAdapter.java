/*
 * Binds a contacts Cursor to list rows showing a name, an avatar looked up by photo id and a
 * status cloud icon, and serves as a SectionIndexer for letter-based fast scrolling. Section data
 * is built from every row's display name when the constructor is asked for fast scroll, and again
 * on each non-null changeCursor. Each bound cloud icon gets a background UserStatusTask kept in
 * userStatusTasks, and cloudHasMap remembers which user name each icon shows so invalideAllCloud
 * and invalideCloud can restart those tasks. Rows without a display name fall back to the first
 * ContactInformation read from the cursor.
 */
package cz.branelix.android.phonelix.custom_view.concact_screen;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusTask;
import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixComparator;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ContactCursorAdapter extends CursorAdapter implements SectionIndexer {

    private static final String TAG = ContactCursorAdapter.class.getSimpleName();

    /**
     * Cloud icon view mapped to the user name its status task was started for; a rebind overwrites
     * the entry, so there is one entry per distinct icon view bound.
     */
    private final HashMap<ImageView, String> cloudHasMap = new HashMap<ImageView, String>();
    /**
     * Status tasks still running; each removes itself on completion and is stopped when its icon
     * is rebound.
     */
    private ArrayList<UserStatusTask> userStatusTasks = new ArrayList<UserStatusTask>();
    HashMap<String, Integer> azIndexer;
    ArrayList<String> myElements;
    String[] sections;
    protected final Context context;
    private final RamCache ramCache;
    private final PhonelixContactsManager phonelixContactsManager;
    /**
     * When true, cloud icons are hidden and no status tasks start.
     */
    private boolean asLocalContactsList;

    public ContactCursorAdapter(Context context, Cursor c, boolean autoRequery, boolean isFastScrollSupport, boolean asLocalContactsList) {
        super(context, c, autoRequery);
        this.context = context;
        ramCache = RamCache.getInstance();
        phonelixContactsManager = new PhonelixContactsManager(context);
        this.asLocalContactsList = asLocalContactsList;
        if (isFastScrollSupport) {
            setFastScroll(c);
        }
    }

    private void setFastScroll(Cursor c) {
        Cursor cursor = c;
        myElements = new ArrayList<String>();
        // Moves the cursor through every row, leaving it on the last one; names are stored by row
        // index so letters, positions and list rows line up.
        for (int i = 0 ; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            myElements.add(name);
            // A missing display name is replaced by the data of the first ContactInformation for
            // that row, the same fallback bindView uses, so shown names and their letters agree.
            if (myElements.get(i) == null) {
                ContactInformation information = phonelixContactsManager.getContactInformation(cursor, true).get(0);
                myElements.set(i, information.getData());
            }
        }

        azIndexer = new HashMap<String, Integer>();
        // Walking backwards leaves each letter mapped to its lowest row index, e.g. rows Anna,
        // Bob, Adam map A to 0 and B to 1.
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

        // Letters are ordered with PhonelixComparator's collator rather than by row order.
        Collections.sort(sectionList, new PhonelixComparator<String>() {
            public int compare(String sectionOne, String sectionTwo) {
                return collator.compare(sectionOne, sectionTwo);
            }
        });

        sections = new String[sectionList.size()]; // simple conversion to array
        sectionList.toArray(sections);
    }

    @Override
    public void changeCursor(Cursor c) {
        super.changeCursor(c);
        // Section data is rebuilt for any non-null cursor, even if the constructor skipped fast
        // scroll; a null cursor keeps the previous sections.
        if (c != null) {
            setFastScroll(c);
        }
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex must lie within sections; its letter is then always a key of azIndexer.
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


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        Log.d(TAG, "newView init:" + cursor.getPosition());
        return LayoutInflater.from(context).inflate(R.layout.swipe_layout_list, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Log.d(TAG, "bindView: " + cursor.getPosition());
        TextView contactName = (TextView) view.findViewById(R.id.text);
        ImageView imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
        ImageView cloud = (ImageView) view.findViewById(R.id.cloud);
        // The icon's previous status task is stopped before a new one starts, so a reused row does
        // not receive the old contact's status.
        setCloudTag(cloud, view);
        setCloud(cursor, cloud);
        String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        if (displayName == null) {
            ContactInformation information = phonelixContactsManager.getContactInformation(cursor, true).get(0);
            displayName = information.getData();
        }
        contactName.setVisibility(View.VISIBLE);
        String photoId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));

        imgAvatar.setVisibility(View.VISIBLE);
        contactName.setText(displayName);
        // Avatars are cached and loaded under the PHOTO_ID value rather than a contact id.
        setAvatar(imgAvatar, photoId);
    }

    private void setCloudTag(ImageView cloud, View view) {
        UserStatusTask.stopBackgroundStatusLoading(cloud, userStatusTasks);
        Log.d(TAG, "getCloudViewTag is: " + view);
    }

    private void setAvatar(ImageView contactImage, String photoId) {
        // Default image first so a reused row never shows another contact's picture; a cached
        // bitmap is shown with a transparent color filter, otherwise loading is delegated with the
        // cache.
        PhonelixPictureManager.setDefaulBitmap(contactImage, context);
        Bitmap bitmap = ramCache.getBitmapFromCache(photoId);
        if (bitmap != null) {
            contactImage.setColorFilter(Color.argb(0, 0, 0, 0));
            contactImage.setImageBitmap(bitmap);
        } else {
            setBitmap(context, contactImage, photoId);
        }
    }

    private void setBitmap(Context context, ImageView contactImage, String photoId) {
        PhonelixPictureManager.setContactImage(contactImage, context, photoId, ramCache);
    }

    private void setCloud(Cursor c, ImageView cloud) {
        try {
            // Visibility is set on every bind because row views are reused.
            cloud.setVisibility(asLocalContactsList ? View.GONE : View.VISIBLE);
            if (!asLocalContactsList) {
                // An IllegalArgumentException or CursorIndexOutOfBoundsException while reading
                // contact_id or looking up the email hides the icon instead of failing the bind.
                String id = c.getString(c.getColumnIndex("contact_id"));
                setCloud(phonelixContactsManager.getEmailByID(id), cloud);
            }
        } catch (IllegalArgumentException e) {
            Log.d("ContactAdpaterCursor", "getEmail error", e);
            cloud.setVisibility(View.GONE);
        } catch (CursorIndexOutOfBoundsException e) {
            cloud.setVisibility(View.GONE);
        }
    }

    private void setCloud(String userName, ImageView cloud) {
        // Completed tasks remove themselves from userStatusTasks; the task is listed before it
        // starts so stopBackgroundStatusLoading can find it while it is still loading.
        UserStatusTask userStatusTask = new UserStatusTask(context, userName, cloud, null) {
            @Override
            public void onComplete(ImageView view) {
                removeStatusLoading(view, ContactCursorAdapter.this.userStatusTasks);
            }
        };
        userStatusTasks.add(userStatusTask);
        userStatusTask.start();
        cloudHasMap.put(cloud, userName);
    }

    public void invalideAllCloud() {
        // setCloud only puts keys already present, which replaces a value without changing the
        // map's structure, so iterating keySet here does not throw
        // ConcurrentModificationException.
        Iterator<ImageView> iterator = cloudHasMap.keySet().iterator();
        while (iterator.hasNext()) {
            ImageView imageView = iterator.next();
            UserStatusTask.stopBackgroundStatusLoading(imageView, userStatusTasks);
            setCloud(cloudHasMap.get(imageView), imageView);
        }
    }

    public void invalideCloud(String userName) {
        Iterator<Map.Entry<ImageView, String>> iterator = cloudHasMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ImageView, String> entry = iterator.next();
            // Restarts loading for every icon showing this user, comparing names with equals.
            if (entry.getValue().equals(userName)) {
                ImageView imageView = entry.getKey();
                UserStatusTask.stopBackgroundStatusLoading(imageView, userStatusTasks);
                setCloud(userName, imageView);
            }
        }
    }

}
