/*
 * Parcelable user record built from a User, carrying email, name, id, phone numbers, a photo id
 * and a location. getUser exposes the current fields back through the User interface. The static
 * helpers work on user lists: lookup by email, removing the signed-in account, tagging the
 * signed-in user's name and sorting by name. Parceling writes and reads the six fields in one
 * fixed order.
 */
package cz.branelix.android.phonelix.items;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.other.PhonelixComparator;
import cz.branelix.phonelix.userlist.User;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PhonelixUser implements Parcelable {

    private String email;
    private String name;
    private String userId;
    private List<String> numbers;
    private String photoId;
    private PhonelixUserLocation location;

    public PhonelixUser() {
    }

    /**
     * Copies the User's fields and starts with a fresh PhonelixUserLocation whose id is -1;
     * photoId stays null until set.
     */
    public PhonelixUser(User user) {
        this.email = user.getEmail();
        this.name = user.getName();
        this.userId = user.getUserId();
        this.numbers = user.getPhoneNumbers();
        this.location = new PhonelixUserLocation();
    }

    /**
     * Reads in the order writeToParcel writes: email, name, userId, photoId, the number list, then
     * the location, using that class's loader to rebuild the nested Parcelable.
     */
    protected PhonelixUser(Parcel in) {
        this.email = in.readString();
        this.name = in.readString();
        this.userId = in.readString();
        this.photoId = in.readString();
        this.numbers = in.createStringArrayList();
        this.location = in.readParcelable(PhonelixUserLocation.class.getClassLoader());
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setNumbers(List<String> numbers){this.numbers = numbers;}

    public List<String> getNumbers() {
        return numbers;
    }

    public void setPhotoId(final String photoId) {
        this.photoId = photoId;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setLocation(final PhonelixUserLocation location) {
        this.location = location;
    }

    public PhonelixUserLocation getPhonelixUserLocation() {
        return location;
    }

    /**
     * Returns a live view rather than a snapshot: each getter reads this object's current fields,
     * so later setter calls show through.
     */
    public User getUser() {
        return new User() {
            @Override
            public String getUserId() {
                return userId;
            }

            @Override
            public String getEmail() {
                return email;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public List<String> getPhoneNumbers() {
                return numbers;
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(userId);
        dest.writeString(photoId);
        dest.writeStringList(numbers);
        dest.writeParcelable(location, flags);
    }

    public static final Creator<PhonelixUser> CREATOR = new Creator<PhonelixUser>() {
        @Override
        public PhonelixUser createFromParcel(Parcel in) {
            return new PhonelixUser(in);
        }

        @Override
        public PhonelixUser[] newArray(int size) {
            return new PhonelixUser[size];
        }
    };

    /**
     * Returns the index of the first user whose email equals userEmail, or -1 when none matches or
     * the list is empty. Example: for emails [a, b, b] and b, the loop stops at index 1.
     */
    public static int getPostionInList(final String userEmail, final List<PhonelixUser> list) {
        int position = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getEmail().equals(userEmail)) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Removes at most one entry, the first whose email equals the signed-in account's email, then
     * stops; the list's iterator must support remove.
     */
    @Deprecated
    public static void deleteUserEmail(final Context context, final List<? extends User> userList) {
        final String loginEmail = PhonelixAcountService.getUserEmail(context);

        Iterator<? extends User> iterator = userList.iterator();
        while (iterator.hasNext()) {
            User user = iterator.next();
            if (deleteUserEmail(user, loginEmail)) {
                iterator.remove();
                break;
            }
        }
    }

    @Deprecated
    public static void deletePhonelixUserEmail(final Context context, final List<? extends PhonelixUser> userList) {
        final String loginEmail = PhonelixAcountService.getUserEmail(context);

        Iterator<? extends PhonelixUser> iterator = userList.iterator();
        while(iterator.hasNext()) {
            PhonelixUser user = iterator.next();
            if(deleteUserEmail(user.getUser(), loginEmail)) {
                iterator.remove();
                break;
            }
        }
    }

    @Deprecated
    private static boolean deleteUserEmail(final User user, final String loginEmail) {
        if(user.getEmail().equals(loginEmail)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null email is treated as the signed-in user's own, so callers with no email take the self
     * branch.
     */
    public static boolean isUserEmail(final Context context, final String email) {
        return email == null || email.equals(PhonelixAcountService.getUserEmail(context));
    }

    /**
     * Example: for the signed-in email and name N, returns N followed directly by the localized
     * you text in parentheses; any other email returns the name unchanged.
     */
    public static String generateUserName(final Context context,
                                          final String email,
                                          final String name) {
        if(PhonelixUser.isUserEmail(context, email)) {
            return PhonelixUser.generateUserName(context, name);
        } else {
            return name;
        }
    }

    public static String generateUserName(final Context context,
                                          final String name) {
        return name + "(" + context.getString(R.string.you) + ")";
    }

    /**
     * Sorts the list in place by name, comparing with the collator field supplied by
     * PhonelixComparator.
     */
    public static void sort(List<PhonelixUser> list) {
        Collections.sort(list, new PhonelixComparator<PhonelixUser>() {
            @Override
            public int compare(PhonelixUser x, PhonelixUser y) {
                return collator.compare(x.getName(), y.getName());
            }
        });
    }
}
