package cz.branelix.android.phonelix.chat.background.files;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.example.smack.files.SmackUploadFile;
import com.example.smack.files.provider.ChatFileTransfer;

import cz.branelix.android.phonelix.chat.background.PhonelixChatListener;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManagerSuperClass;
import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.ChatRecordUriParams;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;

import java.io.File;

/**
 * Class pro poslani souboru
 */
public class PhonelixFileTransfer extends PhonelixChatManagerSuperClass {

    private static final String TAG = "PhonelixFileTransfer";

    public PhonelixFileTransfer(Context _context, PhonelixChatListener phonelixChatListener) {
        // The upload service listener is set on the service class itself, so it is shared by all
        // instances.
        super(_context, phonelixChatListener);
        //nastaveni listeneru
        PhonelixUploadService.setListener(phonelixChatListener);
    }

    /**
     * Vstupní metoda, která zprávu uloží a soubor odešle
     *
     * @param sentToNumber adresa pro kterout je zprava poslana
     * @param chatRecord   zprava kter ase ulozi do db
     */
    public void sendFile(String sentToNumber, ChatRecord chatRecord) {
        // The record must carry a file path. new File does not check that the file exists.
        sendFileTask(sentToNumber, chatRecord, new File(chatRecord.getFilePath()));
    }

    /**
     * Vstupní metoda, která zprávu uloží a soubor odešle
     *
     * @param sentToNumber      adresa pro kterout je zprava poslana
     * @param chatRecord        zprava kter ase ulozi do db
     * @param phonelixUplodFile soubor k odeslani
     */
    public void sendFile(final String sentToNumber, final ChatRecord chatRecord, SmackUploadFile phonelixUplodFile) {
        sendFileTask(sentToNumber, chatRecord, phonelixUplodFile);
    }

    /**
     * Zakladní metoda pro odeslani souboru
     *
     * @param sentToNumber
     * @param chatRecord
     * @param phonelixFile SmackUploadFile nebo File
     */
    private void sendFileTask(final String sentToNumber, final ChatRecord chatRecord, final Object phonelixFile) {
        // Only SmackUploadFile and File are accepted, since the raw object is later wrapped in a
        // ChatFileTransfer. A null file throws NullPointerException at toString.
        if (!(phonelixFile instanceof SmackUploadFile) && !(phonelixFile instanceof File)) {
            throw new IllegalArgumentException("Phonelix file tipe: " + phonelixFile.toString() + " is not allowed");
        }

        // Ulozeni zpravy probiha na pozadi, odeslani az v onPostExecute
        new AsyncTask<ChatRecord, Void,
                ChatRecord>() {

            @Override
            protected ChatRecord doInBackground(ChatRecord... params) {
                // This runs on the thread pool executor, so saves are not serialized with other
                // AsyncTasks.
                if (phonelixChatListener != null) {
                    phonelixChatListener.blockCheckNewData();
                }
                ChatRecord chatRecord = params[0];
                // Size params are set before queueing so that the stored record carries them.
                chatRecord.setChatRecordUriParams(chatRecordUriParams(chatRecord, phonelixFile));
                boolean isNewMap = false;
                // An id of -1 marks an unsaved record; the flag decides between adding the item
                // and moving it in onPostExecute.
                if (chatRecord.getId() == -1) {
                    setId(chatRecord);
                    isNewMap = true;
                }
                addToQueue(chatRecord, isNewMap);
                return chatRecord;
            }

            @Override
            protected void onPostExecute(ChatRecord chatRecord) {
                super.onPostExecute(chatRecord);
                if (phonelixChatListener != null) {
                    boolean isNewData = isNewItemHasMap.get(chatRecord);
                    if (isNewData) {
                        phonelixChatListener.addToRecyclerView(chatRecord);
                    } else {
                        phonelixChatListener.moveWithItem(chatRecord);
                    }
                    phonelixChatListener.unblockCheckNewData();
                }
                // Records waiting to be sent are saved and shown but not uploaded here.
                if (chatRecord.getMessageStatus() != PhonelixMessageStatus.WAIT_FOR_SEND) {
                    sendFile(chatRecord.getId(), chatRecord.getMsgSynchId(), sentToNumber, chatRecord
                            .getBody(), chatRecord.getType(), new ChatFileTransfer(phonelixFile));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, chatRecord);
    }

    private ChatRecordUriParams chatRecordUriParams(ChatRecord chatRecord) {
        // 201 and 101 are the incoming and outgoing image types. GIFs get no size params and
        // return null.
        if (chatRecord.getType() == 201
                || chatRecord.getType() == 101) {
            String filePath = chatRecord.getFilePath();
            if (!PhonelixFileManager.isGif(filePath)) {
                int[] params = PhonelixPictureManager.getOptimalViewSize(filePath);
                return new ChatRecordUriParams(String.valueOf(params[0]), String.valueOf(params[1]));
            }
        }
        return null;
    }

    private ChatRecordUriParams chatRecordUriParams(ChatRecord chatRecord, Object phonelixFile) {
        ChatRecordUriParams uriParams;
        if (chatRecord.getType() == 201
                || chatRecord.getType() == 101) {
            uriParams = chatRecordUriParams(chatRecord);
        } else {
            long fileSize;
            if (phonelixFile instanceof SmackUploadFile) {
                fileSize = ((SmackUploadFile) phonelixFile).getFileSize();
                // A size of -1 means unknown and gives null params.
                if (fileSize != -1) {
                    uriParams = new ChatRecordUriParams(fileSize);
                } else {
                    uriParams = null;
                }
            } else if (phonelixFile instanceof File) {
                // File.length() returns 0, not -1, for a missing file, so such a file is stored
                // with size 0.
                fileSize = ((File) phonelixFile).length();
                if (fileSize != -1) {
                    uriParams = new ChatRecordUriParams(fileSize);
                } else {
                    uriParams = null;
                }
            } else {
                uriParams = null;
            }
        }
        return uriParams;
    }

    /**
     * Odešle soubor; mimo konferenci se adresa převede na adresu pro server
     *
     * @param msgDbId      id kter aurcuje zpravu do databaze
     * @param to           adresa prijemce
     * @param body         zprava
     * @param msgType      typ zpravy do databaze
     * @param chatFileType info o samotnem souboru
     */
    public void sendFile(int msgDbId, String msgSynchKey, String to, String body, int msgType, ChatFileTransfer<?>
            chatFileType) {
        // Conference addresses are passed on unchanged; any other address is converted to its
        // server form.
        if (!isConferenceChatAddress(to)) { // if not conference chat
            to = getEmailForServer(to);
        }
        sendFileRequest(msgDbId, msgSynchKey, to, body, msgType, chatFileType);
    }

    /**
     * Spustí PhonelixUploadService s údaji o zprávě
     *
     * @param msgDbId   id kter aurcuje zpravu do databaze
     * @param to        adresa prijemce
     * @param body      zprava
     * @param msgType   typ zpravy do databaze
     * @param file - soubor
     */
    private void sendFileRequest(int msgDbId, String msgSynchKey, String to, String
            body, int msgType, ChatFileTransfer<?> file) {
        //soubor se predava staticky, ne pres intent
        PhonelixUploadService.files.put(msgDbId, file);
        //dale se ostatni posilaji jako extra
        Intent upLoadServiceIntent = new Intent(context, PhonelixUploadService.class);
        // These extra keys must match the ones PhonelixUploadService reads.
        upLoadServiceIntent.putExtra("id", msgDbId);
        upLoadServiceIntent.putExtra("msgSynchKey", msgSynchKey);
        upLoadServiceIntent.putExtra("address", to);
        upLoadServiceIntent.putExtra("text", body);
        upLoadServiceIntent.putExtra("type", msgType);
        context.startService(upLoadServiceIntent);
    }

}
