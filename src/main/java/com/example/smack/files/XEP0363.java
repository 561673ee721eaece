/*
 * Runs the HTTP upload flow over an XMPP connection. sendFile checks that the connection is
 * connected and authenticated, asks the upload service for a slot by sending a SlotRequestIQ with
 * the file's name and size, and wraps the returned SlotIQ in ChatFileParams. It then runs
 * UploadFileTaskService synchronously on the calling thread. The manager acts as that task's
 * listener and forwards each callback to the listener given through setUploadFileListener, so that
 * listener must be set before sendFile. Slot errors of type WAIT and MODIFY become
 * ToManyFilesUploadException and LargeFileException. Subclasses must implement createSubject.
 */
package com.example.smack.files;

import android.util.Log;

import com.example.smack.files.element.SlotIQ;
import com.example.smack.files.element.SlotRequestIQ;
import com.example.smack.files.provider.ChatFileTransfer;
import com.example.smack.files.provider.SlotIQProvider;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;

import org.jivesoftware.smack.Manager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.IQReplyFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public abstract class XEP0363 extends Manager implements UploadFileListener {

    private static final String TAG = "XEP0363";

    private String uploadServer = null;
    private UploadFileListener listener = null;

    static {
        // The static block registers the parser before any instance exists, so "slot" replies in
        // the urn:xmpp:http:upload namespace are parsed as SlotIQ.
        ProviderManager.addIQProvider("slot", "urn:xmpp:http:upload", new SlotIQProvider());
    }

    public XEP0363(final XMPPTCPConnection connection, final String uploadServer) {
        super(connection);
        // This is a domain, and getSlot prefixes it with "upload."; for example, "example.org" is
        // addressed as "upload.example.org".
        this.uploadServer = uploadServer;
    }

    public void setUploadFileListener(UploadFileListener listener) {
        // Every callback is forwarded here. A null listener makes onSlotRecivied, the first
        // forwarded call, throw NullPointerException.
        this.listener = listener;
    }

    public void sendFile(final String messageId, final String synchMessageId, final String to, final String fileName, final ChatType fileType, ChatFileTransfer<?> chatFileTransfer)
            throws IOException, SmackException.NoResponseException, SmackException.NotConnectedException, InterruptedException, ToManyFilesUploadException, LargeFileException {
        checkIfIsOnline();
        final ChatFileParams fileParams;
        // getFile is typed by a wildcard, so the runtime type picks the overload. Any other object
        // type is rejected.
        if (chatFileTransfer.getFile() instanceof File) {
            fileParams = createFileParams(messageId, synchMessageId, to, fileName, fileType, (File) chatFileTransfer.getFile());
        }else if(chatFileTransfer.getFile() instanceof SmackUploadFile){
            fileParams = createFileParams(messageId, synchMessageId, to, fileName, fileType, (SmackUploadFile) chatFileTransfer.getFile());
        }else
            throw new IllegalArgumentException("File is uknown object");


        // This call blocks until the upload ends, including the wait for the listener to release
        // the lock.
        upload(fileParams);
    }

    public abstract String createSubject(ChatFileParams chatFileParams);

    private ChatFileParams createFileParams(final String messageId, final String synchMessageId, final String to, final String fileName, final ChatType fileType, final File file)
            throws IOException {
        // Existence is checked before a slot is requested, so no slot is asked for a missing file.
        if (!file.exists()) {
            throw new IOException("FILE does not exist");
        }

        final ChatFileParams uploadFileParams = createFileParams(messageId, synchMessageId, to, fileName, fileType, file.getName(), file.length());
        uploadFileParams.setFile(file);
        return uploadFileParams;
    }

    private ChatFileParams createFileParams(final String messageId, final String synchMessageId, final String to, final String fileName, final ChatType fileType, final SmackUploadFile smackUploadFile){
        final ChatFileParams uploadFileParams = createFileParams(messageId, synchMessageId, to, fileName, fileType, smackUploadFile.getFileName(), smackUploadFile.length());
        uploadFileParams.setPhonelixFile(smackUploadFile);
        return uploadFileParams;
    }

    /**
     * fileName becomes the params' text, while fileName2, the real file name, and fileSize go into
     * the slot request.
     */
    private ChatFileParams createFileParams(final String messageId, final String synchMessageId, final String to, final String fileName, final ChatType fileType, final String fileName2, final  long fileSize) {
        try {
            final SlotIQ slotIQ = getSlot(fileName2, fileSize);
            // The listener hears about the slot before the params object exists.
            onSlotRecivied(messageId, slotIQ);
            return new ChatFileParams(messageId, synchMessageId, to, fileName, slotIQ, fileType);
        } catch (XMPPException.XMPPErrorException e) {
            Log.e(TAG, "getSlot error", e);
            // Throws for WAIT and MODIFY. Any other error type returns here and falls through to
            // UnknownError.
            onGetSlotError(e);
        }
        // This is reached only for a slot error that is neither WAIT nor MODIFY.
        throw new UnknownError("Uknown error");
    }

    @SneakyThrows
    private void onGetSlotError(XMPPException.XMPPErrorException e) {

        final XMPPError.Type errorType = e.getXMPPError().getType();
        switch (errorType) {
            case WAIT:
                throw new ToManyFilesUploadException();
            case MODIFY:
                throw new LargeFileException();
        }

    }

    private void upload(ChatFileParams chatFileParams) {
        // The task uses this manager as its listener, so its callbacks pass through the forwarding
        // methods below.
        new UploadFileTaskService(chatFileParams, this).startUpload();
    }

    /**
     * SneakyThrows lets the undeclared checked exceptions from nextResultOrThrow, such as
     * NoResponseException, escape this method.
     */
    @SneakyThrows
    private SlotIQ getSlot(final String fileName, final long fileSize) throws XMPPException.XMPPErrorException {
        final IQ slotIQRequest = new SlotRequestIQ(fileName, fileSize);
        slotIQRequest.setType(IQ.Type.get);
        // The request is sent from the user's own full JID.
        slotIQRequest.setFrom(connection().getUser());

        if (uploadServer == null)
            throw new RuntimeException("upload_server is not inited");


        slotIQRequest.setTo("upload." + uploadServer);

        // The collector is made before sending, so a fast reply is not missed. IQReplyFilter
        // matches the reply to this request's id and addresses.
        final StanzaCollector collector = connection().createStanzaCollector(new IQReplyFilter(slotIQRequest, connection()));
        try {
            connection().sendStanza(slotIQRequest);
            // An error reply throws XMPPErrorException, and no reply within the timeout throws
            // NoResponseException.
            return ((SlotIQ) collector.nextResultOrThrow());
        } finally {
            // Cancelling in finally removes the collector from the connection whether or not a
            // result came back.
            collector.cancel();
        }
    }

    @Override
    public void onSlotRecivied(String messageId, SlotIQ slotIQ) {
        listener.onSlotRecivied(messageId, slotIQ);
    }

    @Override
    public void onUploadStart(ChatFileParams chatFileParams, UploadFileLockMonitor uploadFileLockMonitor) {
        listener.onUploadStart(chatFileParams, uploadFileLockMonitor);
    }

    @Override
    public void onProgresReport(String messageId, long current, long max) {
        listener.onProgresReport(messageId, current, max);
    }

    @Override
    public void onSend(ChatFileParams chatFileParams) {
        listener.onSend(chatFileParams);
    }

    @Override
    public void onError(ChatFileParams chatFileParams, int httpCode) {
        listener.onError(chatFileParams, httpCode);
    }

    @Override
    public boolean isInterupted(String messageId) {
        return listener.isInterupted(messageId);
    }

    @SneakyThrows
    private void checkIfIsOnline() {
        final XMPPConnection connection = connection();
        // A null connection, a lost connection, or one not yet authenticated all throw
        // NotConnectedException.
        if (connection == null || !connection.isConnected() || !connection.isAuthenticated())
            throw new SmackException.NotConnectedException("getOnlineStatus is not possible while chat is ofline");
    }


    public static class ToManyFilesUploadException extends Exception {
    }

    public static class LargeFileException extends Exception {
    }
}
