/*
 * Performs one HTTP PUT of a file to the slot's upload URL and reports the outcome through an
 * UploadFileListener. startUpload first hands the listener the upload parameters and a lock
 * monitor, then blocks the calling thread until the listener sets the monitor's flag. It then
 * opens an HTTPS connection, declares a fixed body length, the PUT method and headers, and streams
 * either the File or the SmackUploadFile in 1024-byte chunks with progress reports. HTTP 201 goes
 * to onSend and every other result goes to onError. The listener's isInterupted is checked before
 * each chunk, so a cancel stops the copy.
 */
package com.example.smack.files;

import android.os.Build;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class UploadFileTaskService {
    private static final String TAG = "UploadFileTaskService";

    private final ChatFileParams chatFileParams;
    private final UploadFileListener listener;
    /**
     * There is one monitor per service. startUpload resets it, so the listener must set it to true
     * on every call.
     */
    private final UploadFileLockMonitor uploadFileLockMonitor = new UploadFileLockMonitor();


    public UploadFileTaskService(ChatFileParams chatFileParams, UploadFileListener listener) {
        if (listener == null)
            throw new NullPointerException("Listener cant be null");
        this.chatFileParams = chatFileParams;
        this.listener = listener;
    }

    public void startUpload() {
        // The flag is reset before the lock is taken, so a true value left from an earlier run
        // cannot skip the wait.
        uploadFileLockMonitor.setUnlock(false);
        synchronized (uploadFileLockMonitor) {
            // The listener is called while this thread holds the monitor. If it calls
            // setUnlock(true) before returning, the loop below never waits.
            listener.onUploadStart(chatFileParams, uploadFileLockMonitor);
            while (!uploadFileLockMonitor.isUnlock()) {
                try {
                    Log.d(TAG, "startUpload waiting for UI changes");
                    // wait releases the monitor, so another thread can lock it to change the flag.
                    // The 100 ms timeout means the flag is seen even without notify. Interrupts
                    // are only logged, so only the flag ends the loop.
                    uploadFileLockMonitor.wait(100);
                } catch (InterruptedException e) {
                    Log.e(TAG, "startUpload error", e);
                }
            }
            Log.d(TAG, "startUpload lock has been notified, let upload");
            // The upload runs on this thread while it still holds the monitor.
            final int codeResult = upload(chatFileParams);
            onSendResult(codeResult);
        }
    }

    private void onSendResult(int resultCode) {
        // Only 201 Created counts as success. A 200, a 204, or 0 from an I/O failure all go to
        // onError.
        if (resultCode == HttpURLConnection.HTTP_CREATED)
            listener.onSend(chatFileParams);
        else
            listener.onError(chatFileParams, resultCode);
    }

    private int upload(ChatFileParams chatFileParams) {
        HttpsURLConnection urlOutConnection = null;
        try {
            final String uploadUrl = chatFileParams.getUploadUrl();
            // The upload URL must use https for this cast to hold.
            urlOutConnection = (HttpsURLConnection) new URL(uploadUrl).openConnection();
            //one of the files - file or phonelix file is null
            final File file = chatFileParams.getFile();
            final String contentType = chatFileParams.getContentType();
            if (file != null) {
                setConnection(urlOutConnection, contentType, file.getName(), file.length());
                uploadFile(urlOutConnection, file);
            } else {
                final SmackUploadFile smackUploadFile = chatFileParams.getPhonelixFile();
                setConnection(urlOutConnection, contentType, smackUploadFile.getFileName(), smackUploadFile.length());
                uploadFile(urlOutConnection, smackUploadFile);
            }

            // Reading the status completes the request and waits for the server's answer.
            int code = urlOutConnection.getResponseCode();
            Log.d(TAG, "message result: " + code);
            return code;
        } catch (IOException e) {
            Log.d(TAG, "upload error", e);
            // 0 stands for any I/O failure, including a refused connection or an incomplete body,
            // and onSendResult passes it to onError.
            return 0;
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            if (urlOutConnection != null)
                urlOutConnection.disconnect();
        }
    }

    private void uploadFile(HttpsURLConnection urlOutConnection, File file) throws IOException {
        OutputStream os = urlOutConnection.getOutputStream();
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
        InputStream is = new FileInputStream(file);
        // The file stream is closed even if copying throws. The connection's output stream is
        // closed only after a successful copy.
        try {
            writeData(os, is);
        } finally {
            is.close();
        }

        bw.flush();
        os.close();
        bw.close();
    }

    private void uploadFile(HttpsURLConnection urlOutConnection, SmackUploadFile smackUploadFile) throws IOException {
        OutputStream os = urlOutConnection.getOutputStream();
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
        writeData(os, smackUploadFile.getInputStream());

        bw.flush();
        os.close();
        bw.close();
    }


    private void writeData(OutputStream os, InputStream is) throws IOException {
        // available() supplies the progress maximum. For example, a 5000-byte file is read as four
        // 1024-byte chunks and then 904 bytes, reporting 1024, 2048, 3072, 4096 and 5000 against
        // 5000.
        int max = is.available();
        int current = 0;
        byte[] buffer = new byte[1024];
        int read;
        // The cancel check runs before each read. Stopping early leaves the body shorter than the
        // fixed length declared in setConnection.
        while (!listener.isInterupted(chatFileParams.getId()) && (read = is.read(buffer)) != -1) {
            current += read;
            Log.v(TAG, "writed: " + current + " max: " + max);
            os.write(buffer, 0, read);
            listener.onProgresReport(chatFileParams.getId(), current, max);
        }
        // The check is repeated only to log which way the loop ended.
        if (listener.isInterupted(chatFileParams.getId())) {
            Log.d(TAG, "writed isInterupted");
        } else {
            Log.d(TAG, "writed done");
        }
        os.flush();
    }

    private void setConnection(HttpsURLConnection urlOutConnection, String contentType, String fileName, long length) throws ProtocolException {
        // Installs a TLS socket factory before any other connection settings are made.
        addSslFactory(urlOutConnection);
        //set connection properties for the PUT upload
        urlOutConnection.setDoOutput(true);
        urlOutConnection.setUseCaches(false);


        // the long overload is only available from KitKat on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With fixed-length mode the body is streamed without buffering, so exactly length
            // bytes must be written.
            urlOutConnection.setFixedLengthStreamingMode(length);
        } else {
            // The int cast cuts off any size above Integer.MAX_VALUE.
            urlOutConnection.setFixedLengthStreamingMode((int) length);
        }
        // set request method to put
        urlOutConnection.setRequestMethod("PUT");
        //set headers
        urlOutConnection.setRequestProperty("Connection", "Keep-Alive");
        urlOutConnection.setRequestProperty("Content-Type", contentType);
        // This custom header carries the file name to the upload server.
        urlOutConnection.setRequestProperty("uploaded_file", fileName);
        // The explicit header matches the fixed streaming length set above.
        urlOutConnection.setRequestProperty("Content-Length", String.valueOf(length));
    }
    private void addSslFactory(HttpsURLConnection urlOutConnection) {
        try {
            urlOutConnection.setSSLSocketFactory(getSslContextOrThrow().getSocketFactory());
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            // On failure the connection keeps its default socket factory, and the upload still
            // goes ahead.
            Log.e(TAG, "aadSslFactory error", e);
        }
    }

    private SSLContext getSslContextOrThrow() throws KeyManagementException, NoSuchAlgorithmException {
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key and trust managers make the context use the platform defaults.
        sslContext.init(null, null, new java.security.SecureRandom());
        return sslContext;
    }
}
