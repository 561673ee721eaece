/*
 * Sends one file, picked through a content Uri, as a chat attachment in the background. One type
 * is compressed as an image and sent from the compressed file. Every other type is streamed
 * straight from the content resolver, with its name and size read from the Uri. After the record
 * is filled, the base class's setId decides whether it is queued and uploaded now or left waiting
 * for a connection.
 */
package cz.branelix.android.phonelix.activities.resend_item.tasks;

import android.content.Context;
import android.net.Uri;

import com.example.smack.files.SmackUploadFile;
import com.example.smack.files.provider.ChatFileTransfer;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.files.PhonelixFileTransfer;
import cz.branelix.android.phonelix.chat.photo.ImageCompress;
import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.items.record.ChatRecordUriParams;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class SendSharedFileTask extends ResendTask<Uri> {
    private static final String TAG = "SendSharedFileTask";
    private final ImageCompress imageCompress;
    /**
     * The file path type passed to the record and to the transfer; it also chooses the branch in
     * doInBackground.
     */
    private final int type;
    private final PhonelixFileTransfer fileTransfer;

    public SendSharedFileTask(Context context, String taskId, String adress, int filePathType) {
        super(context, taskId, adress);
        this.fileTransfer = new PhonelixFileTransfer(context, null);
        this.imageCompress = new ImageCompress(context);
        this.type = filePathType;
    }

    /**
     * Only the first Uri is used. Returns false with error set when the file can't be read.
     * Otherwise it returns true, whether the upload starts now or the record is left waiting.
     */
    @Override
    protected Boolean doInBackground(Uri... uris) {
        Uri fromUri = uris[0];
        chatRecord = fileTransfer.createChatRecord(adress, null, type);
        final SmackUploadFile uploadingFile;
        InputStream inputStream = null;
        // type 101 sends a compressed image, other types stream the file itself
        if (type == 101) {
            File cachedFile = null;
            final String compressedPath;
            try {
                final String path = PhonelixFileManager.getPhoto(context, fromUri);
                Log.d(TAG, "photo path is: " + path);
                // Without a file path, the Uri content is copied into a cache file so the
                // compressor has a file to read.
                if (path != null) {
                    compressedPath = imageCompress.compressBitmapToPath(path);
                } else {
                    cachedFile = createCacehFileFromUri(fromUri);
                    compressedPath = imageCompress.compressBitmapToPath(cachedFile);
                }
            } catch (Exception anEx) {
                Log.e(TAG, "resendImage error", anEx);
                error = context.getString(R.string.file_did_not_load);
                return false;
            } finally {
                if (cachedFile != null) {
                    Log.i(TAG, "cached file deleted: " + cachedFile.delete());
                }
            }
            chatRecord.setFilePath(context, compressedPath);
            uploadingFile = null;
        } else {
            try {
                inputStream = getInputStream(fromUri);
            } catch (FileNotFoundException anEx) {
                error = context.getString(R.string.file_did_not_load);
                return false;
            } catch (SecurityException anEx) {
                Log.e(TAG, "sendFile security exception error", anEx);
                error = context.getString(R.string.aplication_does_have_acces_to_the_file);
                return false;
            }
            final String fileName = PhonelixFileManager.getFileName(context, fromUri);
            final long size = PhonelixFileManager.getFileSize(context, fromUri);
            Log.e(TAG, "fileName: " + fileName);
            Log.e(TAG, "size: " + size);
            chatRecord.setFileName(fileName);
            chatRecord.setChatRecordUriParams(new ChatRecordUriParams(size));
            // The open stream goes into the upload object, so it is not closed here when the
            // upload proceeds.
            uploadingFile = new SmackUploadFile(inputStream, fileName, size);
        }
        // SENDING is set first; setId overwrites it with WAIT_FOR_SEND when offline, which the
        // next check reads.
        chatRecord.setMessageStatus(PhonelixMessageStatus.SENDING);
        setId(chatRecord);
        if (chatRecord.getMessageStatus() != PhonelixMessageStatus.WAIT_FOR_SEND) {
            phonelixChatManager.addToQueue(chatRecord, true);
            if (type == 101) {
                final ChatFileTransfer<?> fileTransfer = new ChatFileTransfer<>(new File(chatRecord.getFilePath()));
                sendFile(chatRecord.getId(), chatRecord.getMsgSynchId(), null, fileTransfer);
            } else {
                sendFile(chatRecord.getId(), chatRecord.getMsgSynchId(), null, new ChatFileTransfer<>(uploadingFile));
            }
        } else if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException anEx) {
                Log.e(TAG, "close input stream error", anEx);
            }
        }
        return true;
    }

    /**
     * Uses one fixed name in the cache dir. If that file already exists, createNewFile returns
     * false and the IOException reaches the caller's catch, ending the send with an error.
     */
    private File createCacehFileFromUri(Uri fromUri) throws IOException {
        File tempFile = new File(context.getCacheDir() + "/ImageTo Send");
        if (!tempFile.createNewFile()) {
            throw new IOException("File can be created");
        }
        PhonelixFileManager.copyFile(context.getContentResolver().openInputStream(fromUri), tempFile);
        return tempFile;
    }

    /**
     * The body is always passed as null from this class.
     */
    private void sendFile(int id, String synchId, String body, final ChatFileTransfer<?> file) {
        fileTransfer.sendFile(id, synchId, adress, body, type, file);
    }

    private InputStream getInputStream(Uri fromUri) throws FileNotFoundException {
        return context.getContentResolver().openInputStream(fromUri);
    }
}
