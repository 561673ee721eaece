/*
 * Models a single contact detail, either an email address or a phone number, together with its
 * label type, security protocol, contact kind and edit flag, and carries it through a Parcel.
 * Static helpers build the detail list for a user and turn a type number into a label from the
 * contact_types resource. Other helpers show a single-choice dialog for picking that type and sort
 * details so emails come first. The type numbers also serve as positions in contact_types, so the
 * dialog row a user picks maps back to a type by adding one.
 */
package cz.branelix.android.phonelix.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.PhonelixChatOfflineException;
import cz.branelix.android.phonelix.chat.background.roster.PhonelixRoster;
import cz.branelix.android.phonelix.custom_view.ton.CheckableRelativeLayout;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.other.security.PhonelixSecurityProtocol;
import cz.branelix.phonelix.sip.SecurityProtocol;
import cz.branelix.phonelix.userlist.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactInformation implements Parcelable {
    /**
     * Types 1 to 5 match consecutive rows of contact_types, which lets setDialog and
     * getTypeForNumber index the array directly.
     */
    public static final int TYPE_HOME = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_WORK = 3;
    public static final int TYPE_FAX_WORK = 4;
    public static final int TYPE_FAX_HOME = 5;
    /**
     * 17 has no row of its own and is shown with the work label.
     */
    public static final int TYPE_WORK_MOBILE = 17;

    public static final int EMAIL_TYPE_HOME = 1;
    public static final int EMAIL_TYPE_WORK = 2;

    public static String VALUE_KEY = "values";
    public static String TYPE_KEY = "TYPE_KEY";

    private String data;
    private SecurityProtocol securityProtocol;
    private int type;
    private boolean isEmail;
    /**
     * Defaults to OTHER_CONTACT, which is the kind that phone entries built in
     * createContactInformation keep.
     */
    private PhonelixContactType contactType = PhonelixContactType.OTHER_CONTACT;
    private boolean isEdited;

    public ContactInformation() {
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setSecurityProtocol(SecurityProtocol securityProtocol) {
        this.securityProtocol = securityProtocol;
    }

    public SecurityProtocol getSecurityProtocol() {
        return securityProtocol;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Gives the same label that getTypeForNumber returns for this entry's stored type.
     */
    public String getType(Context context) {
        return getTypeForNumber(context, type);
    }

    public void isEmail(boolean isEmail) {
        this.isEmail = isEmail;
    }

    public boolean isEmail() {
        return isEmail;
    }

    public void setContactType(PhonelixContactType contactType) {
        this.contactType = contactType;
    }

    public PhonelixContactType getContactType() {
        return contactType;
    }

    public boolean isImported() {
        return contactType == PhonelixContactType.IMPORTED_CONTACT;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public void setEdited(boolean edited) {
        isEdited = edited;
    }

    /**
     * Always returns the email entry first, followed by one TYPE_MOBILE entry per phone number in
     * the user's order. The email counts as FRIEND when it is in the roster or is the signed-in
     * user's own address, and as PHONELIX_CONTACT otherwise.
     */
    public static ArrayList<ContactInformation> createContactInformation(Context context, User user) {
        ArrayList<ContactInformation> informations = new ArrayList<>();
        ContactInformation email = new ContactInformation();
        if (isAsFriend(user.getEmail()) || PhonelixUser.isUserEmail(context, user.getEmail())) {
            email.setContactType(PhonelixContactType.FRIEND);
        } else {
            email.setContactType(PhonelixContactType.PHONELIX_CONTACT);
        }
        email.setData(user.getEmail());
        email.isEmail(true);
        informations.add(email);

        for (String phone : user.getPhoneNumbers()) {
            ContactInformation number = new ContactInformation();
            number.setData(phone);
            number.setType(TYPE_MOBILE);
            informations.add(number);
        }

        return informations;
    }

    /**
     * Treats an offline chat connection as "not a friend" instead of failing.
     */
    private static boolean isAsFriend(String email) {
        try {
            return PhonelixRoster.isAsFriend(email);
        } catch (PhonelixChatOfflineException ignored) {
        }
        return false;
    }

    /**
     * Needs at least six labels, and any unknown type uses the sixth. For example, 17 gives
     * types[2], 4 gives types[3] and 5 gives types[4], the rows that setDialog maps to them.
     */
    public static String getTypeForNumber(Context context, int type) {
        String[] types = context.getResources().getStringArray(R.array.contact_types);

        String desription;
        switch (type) {
            case TYPE_HOME:
                desription = types[0];
                break;
            case TYPE_MOBILE:
                desription = types[1];
                break;
            case TYPE_WORK:
            case TYPE_WORK_MOBILE:
                desription = types[2];
                break;
            case TYPE_FAX_WORK:
                desription = types[3];
                break;
            case TYPE_FAX_HOME:
                desription = types[4];
                break;
            default:
                desription = types[5];
                break;
        }

        return desription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContactInformation> CREATOR = new Creator<ContactInformation>() {
        @Override
        public ContactInformation createFromParcel(Parcel in) {
            return new ContactInformation(in);
        }

        @Override
        public ContactInformation[] newArray(int size) {
            return new ContactInformation[size];
        }
    };

    /**
     * Fields are read in exactly the order writeToParcel writes them. A null protocol travels as
     * an empty string, and the contact type travels as its enum name, which getContactType turns
     * back into the constant.
     */
    protected ContactInformation(Parcel in) {
        data = in.readString();
        securityProtocol = PhonelixSecurityProtocol.getSecurityProtocol(in.readString());
        type = in.readInt();
        isEmail = in.readByte() != 0;
        contactType = PhonelixContactType.getContactType(in.readString());
        isEdited = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        if (securityProtocol == null) {
            dest.writeString("");
        } else {
            dest.writeString(securityProtocol.toString());
        }
        dest.writeInt(type);
        // Booleans are written as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte((byte) (isEmail ? 1 : 0));
        dest.writeString(contactType.toString());
        dest.writeByte((byte) (isEdited ? 1 : 0));
    }


    /**
     * Builds the dialog but does not show it. Row i reports type i + 1 through the listener,
     * together with the two positions passed in, so picking the third row returns TYPE_WORK and
     * never TYPE_WORK_MOBILE.
     */
    public static AlertDialog setDialog(Context context, final int type, final OnItemDialogChooseLisneter lisneter, final int positionInListView, final int positionInList) {
        String[] types = context.getResources().getStringArray(R.array.contact_types);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme));
        ListView dialogListView = new ListView(new ContextThemeWrapper(context, R.style.DialogTheme));
        dialogListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dialogListView.setAdapter(
                new DialogListAdapter(new ContextThemeWrapper(context, R.style.DialogTheme), R.layout.list_view_choose_number_email_type, types));

        dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //i+1 because list positions start at 0 and types at 1
                lisneter.onItemClickListener(positionInListView, positionInList, i + 1);
            }
        });

        builder.setView(dialogListView);
        // Preselects the row for the current type: 17 is treated as 3 and selects row 2. A type
        // above the number of labels selects the last row, so with six labels type 9 becomes 6 and
        // selects row 5.
        int maxValue = types.length;
        int value;
        if (type == TYPE_WORK_MOBILE) {
            value = TYPE_WORK;
        } else {
            value = type;
        }

        if (value > maxValue) value = maxValue;
        value--;

        dialogListView.setItemChecked(value, true);


        return builder.create();
    }

    /**
     * Reuses recycled row views through a ViewHolder stored in the view tag, so findViewById runs
     * only when a row is first inflated.
     */
    static class DialogListAdapter extends ArrayAdapter<String> {
        final String[] data;
        final Context context;

        public DialogListAdapter(Context context, int resource, String[] data) {
            super(context, resource, data);
            this.context = context;
            this.data = data;
        }

        class ViewHolder {
            TextView text;
            CheckableRelativeLayout rootLaout;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.list_view_choose_number_email_type, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.text = (TextView) convertView.findViewById(R.id.txtType);
                viewHolder.rootLaout = (CheckableRelativeLayout) convertView.findViewById(com.phonelix.android.R.id.rootLayout);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.text.setText(data[position]);
            return convertView;
        }
    }


    /**
     * mainPosition and subPosition are the positionInListView and positionInList given to
     * setDialog; value is the chosen type.
     */
    public interface OnItemDialogChooseLisneter {
        void onItemClickListener(int mainPosition, int subPosition, int value);
    }


    /**
     * Sorts the list in place with a stable sort: emails first, then SIP numbers, then everything
     * else, keeping the existing order within each group. For example, an email scores 1 and an
     * entry that is neither an email nor a SIP number scores 3, so the email moves ahead of it.
     */
    public static void soft(ArrayList<ContactInformation> informations) {
        Collections.sort(informations, new Comparator<ContactInformation>() {
            @Override
            public int compare(ContactInformation info1, ContactInformation info2) {
                String data1 = info1.getData();
                String data2 = info2.getData();

                return getValue(data1) - getValue(data2);
            }
        });
    }

    /**
     * Any text containing @ counts as an email before the SIP check runs; the text must not be
     * null, or contains throws.
     */
    private static int getValue(String text) {
        if (text.contains("@")) return 1;
        if (Record.isNumberSip(text)) return 2;
        return 3;
    }
}
