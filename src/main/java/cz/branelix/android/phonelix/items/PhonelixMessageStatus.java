/*
 * Message delivery states for chat records, with conversion to display text, parsing from stored
 * names, and predicates over a ChatRecord's current state. getMessegeStatus accepts exactly the
 * constant names, convertToString picks a localized string resource, and the is* helpers compare a
 * record's status by identity.
 */
package cz.branelix.android.phonelix.items;

import android.content.Context;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.items.record.ChatRecord;

public enum PhonelixMessageStatus  {
    SENDING, SENDED, WAIT_FOR_SEND, NOT_SENDED, DELIVERED, DISPLAYED, NOT_SETTED_YET;

    /**
     * NOT_SETTED_YET and a null status match no branch and return the empty string.
     */
    public static String convertToString(final Context context, final PhonelixMessageStatus phonelixMessageStatus) {
        String messageStatus = "";
        if(phonelixMessageStatus == PhonelixMessageStatus.SENDING)
            messageStatus = context.getString(R.string.sending);
        else if(phonelixMessageStatus == PhonelixMessageStatus.SENDED )
            messageStatus = context.getString(R.string.sended);
        else if(phonelixMessageStatus == PhonelixMessageStatus.WAIT_FOR_SEND)
            messageStatus = context.getString(R.string.waiting_for_send);
        else if(phonelixMessageStatus == PhonelixMessageStatus.NOT_SENDED)
            messageStatus = context.getString(R.string.not_sended);
        else if(phonelixMessageStatus == PhonelixMessageStatus.DELIVERED)
            messageStatus = context.getString(R.string.delivered);
        else if(phonelixMessageStatus == PhonelixMessageStatus.DISPLAYED)
            messageStatus = context.getString(R.string.delivered);

        return messageStatus;
    }

    /**
     * Accepts only the exact, case-sensitive constant names and throws IllegalArgumentException
     * for anything else; a null argument throws NullPointerException at the first equals.
     */
    public static PhonelixMessageStatus getMessegeStatus(String messageStatus) {
        PhonelixMessageStatus phonelixMessageStatus;
        if (messageStatus.equals("SENDING")) {
            phonelixMessageStatus = SENDING;
        } else if (messageStatus.equals("SENDED")) {
            phonelixMessageStatus = SENDED;
        }  else if (messageStatus.equals("WAIT_FOR_SEND")) {
            phonelixMessageStatus = WAIT_FOR_SEND;
        } else if (messageStatus.equals("NOT_SENDED")) {
            phonelixMessageStatus = NOT_SENDED;
        }  else if (messageStatus.equals("DELIVERED")) {
            phonelixMessageStatus = DELIVERED;
        } else if (messageStatus.equals("DISPLAYED")) {
            phonelixMessageStatus = DISPLAYED;
        } else if (messageStatus.equals("NOT_SETTED_YET")) {
            phonelixMessageStatus = NOT_SETTED_YET;
        } else {
            throw new IllegalArgumentException("Value: " + messageStatus + "  is uknown");
        }

        return phonelixMessageStatus;
    }

    /**
     * True for every value except NOT_SENDED, so SENDING, WAIT_FOR_SEND, NOT_SETTED_YET and null
     * all count as sent.
     */
    public static boolean isSend(final PhonelixMessageStatus phonelixMessageStatus) {
        return !(phonelixMessageStatus == PhonelixMessageStatus.NOT_SENDED);
    }

    /**
     * True while a message is in flight or has failed; WAIT_FOR_SEND is not included.
     */
    public static boolean isSendingOrNotSend(final ChatRecord record) {
        return isSending(record) || isNotSend(record);
    }

    public static boolean isSending(final ChatRecord record) {
        return (record.getMessageStatus() == SENDING);
    }

    public static boolean isNotSend(final ChatRecord record) {
        return (record.getMessageStatus() == NOT_SENDED);
    }

    public static boolean isWaitingForSend(final ChatRecord record) {
        return (record.getMessageStatus() == WAIT_FOR_SEND);
    }
}
