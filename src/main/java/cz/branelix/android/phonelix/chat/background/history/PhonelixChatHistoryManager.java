/*
 * Pulls archived chat messages from the XMPP server through message archive management and turns
 * them into chat records. synchHistory asks the server for everything since the last
 * synchronisation time, capped at three days back. It matches each message against unsynced local
 * rows by stanza id and hands each record to the listener. It then broadcasts
 * SYNCH_CHAT_HISTORY_COMPLETE and notifies the listener. getChatHistory and
 * getChatHistoryChatRecords query a time range, optionally for one contact, and return the
 * collected results instead of calling the listener. Every query first checks that the connection
 * is online and that the server supports the archive. Results are fetched page by page, recursing
 * until the server returns an empty page.
 */
package cz.branelix.android.phonelix.chat.background.history;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import cz.branelix.android.phonelix.chat.background.PhonelixChatOfflineException;
import cz.branelix.android.phonelix.chat.background.PhonelixChatRecordCreator;
import cz.branelix.android.phonelix.chat.background.files.PhonelixChatFileParseExpcetion;
import cz.branelix.android.phonelix.database.MessageDatabase;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.other.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.mam.MamManager;

import org.jxmpp.jid.Jid;

import lombok.SneakyThrows;

public class PhonelixChatHistoryManager extends PhonelixChatRecordCreator {
    /**
     * Broadcast action sent after a full synchHistory pass.
     */
    public static final String SYNCH_CHAT_HISTORY_COMPLETE = "cz.branelix.android.phonelix.chat.background.history.SYNCH_CHAT_HISTORY_COMPLETE";
    private static final String TAG = "PhonelixChatHistoryManager";
    /**
     * Page size used both for the first ranged query and for every pageNext call.
     */
    private final int loadingCount = 20;
    private final Context context;
    private final MessageDatabase messageDatabase;
    private final PhonelixChatHistoryListener listener;
    /**
     * Plain field, not synchronised, which stops a second synchHistory pass from starting while
     * one is running.
     */
    private boolean isSynchrozing = false;

    /**
     * Leaves the listener null, so this instance suits the range queries but not synchHistory,
     * whose per-message save throws without a listener.
     */
    public PhonelixChatHistoryManager(Context context) {
        super(context);
        this.context = context;
        this.messageDatabase = new MessageDatabase(context);
        this.listener = null;
    }

    public PhonelixChatHistoryManager(Context context, PhonelixChatHistoryListener listener) {
        super(context);
        this.context = context;
        this.messageDatabase = new MessageDatabase(context);
        this.listener = listener;
    }


    /**
     * Returns silently when offline, when the archive is unsupported or when a pass is already
     * running; checked Smack exceptions are rethrown unchecked by SneakyThrows.
     */
    @SneakyThrows
    public void synchHistory() {
        //je pripojeno k internetu, podporva mam
        if (!isSupportAndAvaible())
            return;
        //kontrola že se synchro nahodu nevyvola zaroven aby se nic neztratilo v chat activite
        if (isSynchrozing)
            return;
        isSynchrozing = true;
        try {
            MamManager mamManager = MamManager.getInstanceFor(getConnection());
            // The clamped start time is also passed down as the exact timestamp of messages to
            // skip.
            long startTime = getLastSynchTime();
            Date startDate = new Date(startTime);
            Log.e(TAG, "start: " + startDate.toString());
            HashMap<String, Integer> allUnsycnchId = getAllUnsycnchId();
            // No page size or contact filter is given, so this asks for every archived message
            // since startDate.
            MamManager.MamQueryResult result = mamManager.queryArchive(null, startDate, null, null, null);
            saveData(result, allUnsycnchId, startTime);
            synchHistoryComplete();
        } finally {
            // Resetting here as well keeps a failed query from leaving the guard stuck on.
            isSynchrozing = false;
        }
    }


    /**
     * Maps stanza id to local row id for every unsynced item; if two rows share a synch_id, the
     * later row in the cursor wins.
     */
    private HashMap<String, Integer> getAllUnsycnchId() {
        HashMap<String, Integer> ids = new HashMap<>();
        Cursor unSynchItems = messageDatabase.getAllUnSynchItems();
        while (unSynchItems.moveToNext()) {
            int id = unSynchItems.getInt(unSynchItems.getColumnIndex("_id"));
            String stanzaId = unSynchItems.getString(unSynchItems.getColumnIndex("synch_id"));
            ids.put(stanzaId, id);
        }
        unSynchItems.close();

        return ids;
    }


    /**
     * Fires the broadcast before the listener callback.
     */
    private void synchHistoryComplete() {
        Log.i(TAG, "synchHistory complete");
        sendCompleteSynchBroadcast();
        listener.onSynchHistoryComplete();
        isSynchrozing = false;
    }

    private void sendCompleteSynchBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SYNCH_CHAT_HISTORY_COMPLETE);
        this.context.sendBroadcast(intent);
    }

    @SneakyThrows
    private void saveData(MamManager.MamQueryResult result, HashMap<String, Integer> ids, long thowAway) {
        MamManager mamManager = MamManager.getInstanceFor(getConnection());
        convertMamResult(result);
        for (Forwarded forwarded : result.forwardedMessages) {
            Log.v(TAG, "saveData msg to save: " + forwarded.toXML());
            if (isConferenceChat(forwarded))
                continue;
            // A null result means no unsynced local row has this stanza id.
            Integer recordIdInt = ids.get(getStanzaId(forwarded));
            try {
                saveData(forwarded, recordIdInt, thowAway);
            } catch (PhonelixChatFileParseExpcetion e) {
                Log.e(TAG, "saveData error", e);
            }
        }
        MamManager.MamQueryResult result2 = mamManager.pageNext(result, loadingCount);
        if (result2.forwardedMessages.size() != 0)
            saveData(result2, ids, thowAway);
    }

    private String getStanzaId(Forwarded forwarded) {
        Message message = (Message) forwarded.getForwardedStanza();
        return message.getStanzaId();
    }

    /**
     * Compares the delay stamp to thowAway at millisecond precision, so only a message stamped
     * exactly at the start time is dropped. The record is marked unread, and recordIdInt decides
     * whether the listener treats it as an existing local row.
     */
    private void saveData(Forwarded forwarded, Integer recordIdInt, long thowAway) throws PhonelixChatFileParseExpcetion {
        //zahod zpravu se stejnym casem jako posledni synchronizace
        if (forwarded.getDelayInformation().getStamp().getTime() == thowAway) {
            Log.e(TAG, "saveDate thowAway is too Old");
            return;
        }
        ChatRecord chatRecord = createChatRecord(forwarded);
        chatRecord.setIsRead(false);
        if (listener == null) {
            throw new IllegalArgumentException("Fot this method you must use constructor with listeners");
        } else {
            if (recordIdInt != null && recordIdInt != -1) {
                chatRecord.setId(recordIdInt);
                listener.onSynchRequestHistoryRecivied(chatRecord, true);
            } else {
                listener.onSynchRequestHistoryRecivied(chatRecord, false);
            }
        }
    }

    private long getLastTime() {
        long lastTime = messageDatabase.getLastTime();
        return getLastTime(lastTime);
    }

    private long getLastTime(String jid) {
        long lastTime = messageDatabase.getLastTime(jid);
        Log.e(TAG, "getlastTime: " + new Date(lastTime));
        return getLastTime(lastTime);
    }

    private long getLastSynchTime() {
        long lastTime = messageDatabase.getLastSynchTime();
        return getLastTime(lastTime);
    }

    private long getLastSynchTime(String jid) {
        long lastTime = messageDatabase.getLastSynchTime(jid);
        Log.e(TAG, "getlastTime: " + new Date(lastTime));
        return getLastTime(lastTime);
    }

    /**
     * Clamps a stored time so no query reaches back more than three days. For example, a
     * never-synchronised store returning 0 gives now minus 259,200,000 ms. The product fits in an
     * int, so it does not overflow.
     */
    private long getLastTime(long loadTimeFrom) {
        long maxLoadFromTime = System.currentTimeMillis() - (3 * 24 * 60 * 60 * 1000);
        if (loadTimeFrom <= maxLoadFromTime) {
            loadTimeFrom = maxLoadFromTime;
        }
        return loadTimeFrom;
    }

    /**
     * Messages that fail to parse are logged and left out, so the list can be shorter than the
     * archive result.
     */
    public List<ChatRecord> getChatHistoryChatRecords(long start, long end) throws XMPPException.XMPPErrorException, InterruptedException, SmackException.NotLoggedInException, SmackException.NotConnectedException, SmackException.NoResponseException {
        List<Forwarded> chatHistory = getChatHistory(start, end);
        List<ChatRecord> result = new ArrayList<>();
        for (Forwarded f : chatHistory) {
            ChatRecord chatRecord;
            try {
                chatRecord = createChatRecord(f);
                result.add(chatRecord);
            } catch (PhonelixChatFileParseExpcetion e) {
                Log.e(TAG, "getChatHistoryChatRecords error", e);
            }
        }
        return result;
    }

    private List<Forwarded> getChatHistory(long start, long end) {
        return getChatHistory(null, start, end);
    }

    @SneakyThrows
    public List<Forwarded> getChatHistory(String jid, long start, long end) {
        final long startTime = System.currentTimeMillis();
        Log.e(TAG, "getChatHistory startTime: " + new Date(start));
        Log.e(TAG, "getChatHistory endTime: " + new Date(end));
        try {
            if (!isSupportAndAvaible())
                throw new UnsupportedOperationException("Server Does not support mam operations");
            MamManager mamManager = MamManager.getInstanceFor(getConnection());
            Jid with = null;
            if (jid != null)
                with = getJidEmailForServer(jid);
            Date startDate = new Date(start);
            Date endDate = new Date(end);
            MamManager.MamQueryResult result = mamManager.queryArchive(loadingCount, startDate, endDate, with, null);
            return sendResult(result);
        } finally {
            long endTime = System.currentTimeMillis();
            Log.e(TAG, "getChatHistory time: " + (endTime - startTime));
        }
    }

    @SneakyThrows
    private List<Forwarded> sendResult(MamManager.MamQueryResult result) {
        convertMamResult(result);
        List<Forwarded> data = new ArrayList<>();
        MamManager mamManager = MamManager.getInstanceFor(getConnection());
        data.addAll(result.forwardedMessages);
        result = mamManager.pageNext(result, loadingCount);
        if (result.forwardedMessages.size() != 0)
            data.addAll(sendResult(result));
        return data;
    }

    /**
     * Turns offline state and any listed query error into false, so callers see only a boolean.
     */
    private boolean isSupportAndAvaible() {
        boolean isSupport = false;
        try {
            checkIfIsOnline();
            MamManager mamManager = MamManager.getInstanceFor(getConnection());
            try {
                isSupport = mamManager.isSupportedByServer();
            } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException | InterruptedException e) {
                Log.e(TAG, "isSupportAndAvaible error", e);
            }
        } catch (PhonelixChatOfflineException e) {
            Log.i(TAG, "isSupportAndAvaible error", e);
        }
        return isSupport;
    }

    /**
     * Removes a message only when its stanza id equals that of the previous non-conference
     * message. For example, ids A, A, B, A become A, B, A. Conference messages are skipped without
     * updating lastStanza, so they neither remove nor separate duplicates.
     */
    private void convertMamResult(MamManager.MamQueryResult result) {
        //smaku vsechny stejne stanzy
        Iterator<Forwarded> iterator = result.forwardedMessages.iterator();
        String lastStanza = "";
        while (iterator.hasNext()) {
            Forwarded forwarded = iterator.next();
            Message message = (Message) forwarded.getForwardedStanza();
            String mentionStanzaId = message.getStanzaId();
            if (isConferenceChat(forwarded)) {
                continue;
            }
            if (mentionStanzaId.equals(lastStanza)) {
                iterator.remove();
            }
            lastStanza = mentionStanzaId;
        }
    }
}
