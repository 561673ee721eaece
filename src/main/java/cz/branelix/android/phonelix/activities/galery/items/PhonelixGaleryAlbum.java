package cz.branelix.android.phonelix.activities.galery.items;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One media store bucket: its id, title and item count. Path and bitmapId hold the cover picture.
 */
public class PhonelixGaleryAlbum extends PhonelixGaleryItem {

    private String id;
    private String title;
    private int itemsIn = 1;

    public PhonelixGaleryAlbum() {
    }

    protected PhonelixGaleryAlbum(Parcel in) {
        super(in);
        id = in.readString();
        title = in.readString();
        itemsIn = in.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getItemsIn() {
        return itemsIn;
    }

    public void increaseItemsIn() {
        itemsIn++;
    }

    /**
     * Index of the album with the given bucket id, or -1.
     */
    public static int getAlbumPosition(String albumId, ArrayList<PhonelixGaleryAlbum> albums) {
        for (int i = 0; i < albums.size(); i++) {
            String id = albums.get(i).getId();
            if (id != null && id.equals(albumId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sorts the albums by title, ignoring case.
     */
    public static void soft(ArrayList<PhonelixGaleryAlbum> albums) {
        Collections.sort(albums, new Comparator<PhonelixGaleryAlbum>() {
            @Override
            public int compare(PhonelixGaleryAlbum a, PhonelixGaleryAlbum b) {
                return String.valueOf(a.getTitle()).compareToIgnoreCase(String.valueOf(b.getTitle()));
            }
        });
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeInt(itemsIn);
    }

    public static final Creator<PhonelixGaleryAlbum> CREATOR = new Creator<PhonelixGaleryAlbum>() {
        @Override
        public PhonelixGaleryAlbum createFromParcel(Parcel in) {
            return new PhonelixGaleryAlbum(in);
        }

        @Override
        public PhonelixGaleryAlbum[] newArray(int size) {
            return new PhonelixGaleryAlbum[size];
        }
    };
}
