/*
 * Maps chat presence states to display strings, status-cloud drawables, list positions and Smack
 * Presence stanzas. Three static parallel arrays drive the mapping: index 0 to 3 means online,
 * away, do-not-disturb and offline in both chatClouds and chatStatuts. chatModes covers only the
 * first three, because offline is sent as an unavailable presence instead of a mode. An instance
 * just pairs a status type with its description text.
 */
package cz.branelix.android.phonelix.chat.background;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import cz.branelix.android.phonelix.R;

import org.jivesoftware.smack.packet.Presence;

public class PhonelixChatStatus {

    private static final String TAG = "PhonelixChatStatus";
    /**
     * Cloud icon for each list position, kept in the same order as chatStatuts.
     */
    public static int[] chatClouds = new int[]{
            R.mipmap.cloud_online,
            R.mipmap.cloud_away,
            R.mipmap.cloud_dont_disturb,
            R.mipmap.cloud_offline,
    };

    public static PhonelixChatStatusTypes[] chatStatuts = new PhonelixChatStatusTypes[]{
            PhonelixChatStatusTypes.ONLINE,
            PhonelixChatStatusTypes.AWAY,
            PhonelixChatStatusTypes.DO_NOT_DISTURB,
            PhonelixChatStatusTypes.OFFLINE,
    };

    /**
     * Has no fourth entry; getLastStatusPresence handles the offline position separately.
     */
    public static Presence.Mode[] chatModes = new Presence.Mode[]{
            Presence.Mode.available,
            Presence.Mode.away,
            Presence.Mode.dnd,
    };

    private final PhonelixChatStatusTypes types;
    private final String onlineDescription;

    public PhonelixChatStatus(Context context, PhonelixChatStatusTypes type) {
        this.types = type;
        this.onlineDescription = getOnlineDescription(context, type);
    }

    public PhonelixChatStatus(PhonelixChatStatusTypes type, String onlineDescription) {
        this.types = type;
        this.onlineDescription = onlineDescription;
    }

    /**
     * Types without their own case, such as NOT_FRIEND and UNAUTHENTICATED, fall through to the
     * offline text.
     */
    public String getOnlineDescription(Context context, PhonelixChatStatusTypes type) {
        String description;
        switch (type) {
            case ONLINE:
                description = context.getString(R.string.available);
                break;
            case CHAT:
                description = context.getString(R.string.free_for_chat);
                break;
            case AWAY:
                description = context.getString(R.string.away);
                break;
            case LONG_AWAY:
                description = context.getString(R.string.away_for_long);
                break;
            case DO_NOT_DISTURB:
                description = context.getString(R.string.do_not_disturb);
                break;
            case OFFLINE:
            default:
                description = context.getString(R.string.offline);

        }
        return description;
    }

    public PhonelixChatStatusTypes getTypes() {
        return types;
    }

    public String getOnlineDescription() {
        return onlineDescription;
    }

    public static String[] getStatuses(Context context) {
        return context.getResources().getStringArray(R.array.chat_status);
    }

    public static Drawable[] getChatCloudsDrawable(Context context) {
        // The fixed size 4 matches the lengths of chatClouds and chatStatuts.
        Drawable drawables[] = new Drawable[4];
        for (int i = 0; i < drawables.length; i++) {
            drawables[i] = ContextCompat.getDrawable(context, chatClouds[i]);
        }
        return drawables;
    }

    /**
     * Only the four types in chatStatuts have a position; CHAT, LONG_AWAY and the others throw
     * IllegalArgumentException.
     */
    public static int getListStatusListPosition(PhonelixChatStatusTypes type) {
        for (int i = 0; i < chatStatuts.length; i++) {
            if (chatStatuts[i] == type) return i;
        }
        throw new IllegalArgumentException("Uknown PhonelixChatStatus: " + type);
    }

    /**
     * Loads all four drawables on each call and returns the one at the status's position.
     */
    public static Drawable getDrawableChatCloud(Context context, PhonelixChatStatusTypes status) {
        int listStatusListPosition = PhonelixChatStatus.getListStatusListPosition(status);
        Drawable[] chatCloudsDrawable = PhonelixChatStatus.getChatCloudsDrawable(context);
        return chatCloudsDrawable[listStatusListPosition];
    }

    /**
     * Turns a stored list position into a presence to send. For example, 1 gives type available
     * with mode away, and 3 (offline) gives type unavailable.
     */
    public static Presence getLastStatusPresence(int statusPosition) {
        Presence.Type type;
        Presence.Mode mode;
        if (statusPosition == getListStatusListPosition(PhonelixChatStatusTypes.OFFLINE)) { // for offLine
            type = Presence.Type.unavailable;
            mode = Presence.Mode.available;
        } else {
            // Positions 0 to 2 map to a mode; any other position except offline's falls back to available.
            try {
                type = Presence.Type.available;
                mode = PhonelixChatStatus.chatModes[statusPosition];
            } catch (ArrayIndexOutOfBoundsException e) { // position without a mode falls back to available
                type = Presence.Type.available;
                mode = PhonelixChatStatus.chatModes[0];
            }
        }
        // The status text is null and the priority is 0.
        return new Presence(type, null, 0, mode);
    }

}
