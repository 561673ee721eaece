/*
 * Static helpers for app file locations, copying and URI lookups. Folder and path builders work
 * under the cache directory and the external Pictures directories. The copy overloads all end in
 * one stream routine that closes both streams. Name, size and path lookups handle file and content
 * URIs through the ContentResolver, and saveUrl downloads a URL into a file. Cached image and
 * audio paths are derived from the part of a remote URL after "/upload/", so the same URL always
 * maps to the same cache file.
 */
package cz.branelix.android.phonelix.other.file;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.RequiresPermission;

import cz.branelix.android.phonelix.other.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.jivesoftware.smack.util.StringUtils;

public class PhonelixFileManager {

    public static final String IMAGE_FOLDER = "PhonelixImages";
    public static final String CONTACT_IMAGE_FOLDER = "PhonelixContactsImages";
    public static final String AUDIO_MSG_FOLDER = "PhonelixAudiosMsg";
    public static final String APP_APP_FOLDER = "PHONElix";
    public static final String NEW_LINE_SEPARATOR = "\r\n";
    /**
     * Marker in remote URLs; only the text after it decides the cache path built by
     * createCachedPath.
     */
    private static final String SPLIT = "/upload/";
    public static final String TEMP_FILE = "tempImage";

    private static final String TAG = "PhonelixFileManager";

    public static boolean isGif(String fileName) {
        String extension = null;
        // Splitting on a literal dot makes the last part the extension, compared in lower case, so
        // "a.GIF" matches. A name with no dot yields itself, and a name made only of dots yields
        // an empty array, leaving extension null and the result false.
        String[] fileParts = fileName.split("\\.");

        if (fileParts.length > 0) extension = fileParts[fileParts.length - 1];
        return extension != null ? extension.toLowerCase().equals("gif") : false;
    }

    public static String logFilePath(Context context) {
        return context.getCacheDir() + "/phonelixlog.txt";
    }

    @SuppressLint("MissingPermission")
    @RequiresPermission(anyOf = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public static File getExteralAppImageFolder() {
        // Public Pictures folder plus the PHONElix subfolder; the annotation declares the storage
        // permission the caller must hold, and the lint warning is suppressed here.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + "/" + APP_APP_FOLDER + "/");
    }

    public static File getAppImagesFolder(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    public static File getAppImagesFolder(Context context, String accountId) {
        // getExternalFilesDir can return null when external storage is unavailable, and then
        // getAbsolutePath throws before the accountId check runs.
        String rootPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        if (accountId == null) {
            throw new NullPointerException("ContactId has not been set");
        }
        return new File(rootPath, accountId);
    }

    public static File getOnlinePhotoIdPath(Context context, String accountId) {
        String rootPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/cloudPhotos";
        if (accountId == null) {
            throw new NullPointerException("ContactId has not been set");
        }
        Log.i(TAG, "getLocalPhotoIDPath " + rootPath);
        return new File(rootPath , accountId);
    }

    public static String getLocalPhotoIDPath(Context context, String accountId) {
        String rootPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        if (accountId == null) {
            throw new NullPointerException("ContactId has not been set");
        }
        String path = rootPath + "/" + accountId;
        Log.i(TAG, "getLocalPhotoIDPath " + path);
        return path;
    }

    public static String getCropImageTempPath(Context context) {
        // Fixed file name, so every call returns the same path and each new crop overwrites the
        // previous one.
        return context.getCacheDir().getAbsolutePath() + "/" + TEMP_FILE;
    }

    public static String genareteCacheImagePath(Context context) {
        String cachePath = context.getCacheDir().getAbsolutePath();
        // Current time in milliseconds plus five random characters keeps names apart when two
        // paths are made in the same millisecond.
        String fileName = System.currentTimeMillis() + StringUtils.randomString(5);
        return cachePath + "/" + fileName;
    }

    public static void copyIfNotExist(Context context, int fileName, String path) throws IOException {
        java.io.File f = new java.io.File(path);
        // The existence check uses the full path, but copyFile writes into the app's private files
        // directory under the last name segment only, so path must point into that directory for
        // the check to see the copy.
        if(!f.exists()) {
            copyFile(context, fileName, f.getName());
        }
    }

    public static void copyFile(Context context, int rawRecord, String fileName) throws IOException {
        // MODE_PRIVATE replaces any existing file of that name.
        FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        copyFile(context.getResources().openRawResource(rawRecord), outputStream);
    }

    public static void copyFile(Context context, int rawRecord, java.io.File file) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(file);
        copyFile(context.getResources().openRawResource(rawRecord), outputStream);
    }

    public static void copyFile(java.io.File src, java.io.File dst) throws IOException {
        // If the output cannot be opened, the already opened input is closed before the exception
        // is rethrown, since the stream copy never gets to close it.
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(dst);
        } catch (IOException e) {
            inStream.close();
            throw e;
        }
        copyFile(inStream, outStream);
    }

    public static void copyFile(InputStream inStream, java.io.File dst) throws IOException {
        FileOutputStream outFile = new FileOutputStream(dst);
        copyFile(inStream, outFile);
    }

    /**
     * Every copy overload ends here and this method takes ownership of both streams: it copies in
     * 8048-byte chunks until read returns -1, then flushes and closes the output and closes the
     * input, on success or failure.
     */
    public static void copyFile(InputStream in, FileOutputStream out) throws IOException {
        try {
            // Transfer bytes from in to out
            byte[] buf = new byte[8048];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            out.flush();
            out.close();
            in.close();
        }
    }

    public static String getFileNameTitle(Context context, Uri uri) {
        String uriType = uri.getScheme();
        String fileName;
        if (uriType.equals("file")) {
            fileName = uri.getLastPathSegment();
        }
        else if (uriType.equals("content")) {
            String[] projection = {"title"};
            Cursor cursor = null;
            try {
                // A failing query is logged and reported as the string "Error" instead of
                // throwing.
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
            } catch (Exception e) {
                Log.e("PhonelixFileManager", "getFileName error", e);
                return "Error";
            }

            try {
                // A null or empty cursor gives an empty name; otherwise the title of the first row
                // is used, and a missing title column throws IllegalArgumentException from
                // getColumnIndexOrThrow.
                if (cursor == null || cursor.getCount() == 0) {
                    fileName = "";
                }
                else {
                    int columnIndex = cursor.getColumnIndexOrThrow("title");
                    cursor.moveToFirst();
                    fileName = cursor.getString(columnIndex);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        else {
            // Any scheme other than file or content is rejected.
            throw new IllegalArgumentException("Uri: " + uri.toString() + " is not uri");
        }
        return fileName;
    }

    public static String getFileName(Context context, Uri uri) {

        String uriScheme = uri.getScheme();
        // Checked first so the equals calls below cannot throw on a URI without a scheme.
        if (uriScheme == null) {
            throw new IllegalArgumentException("Uri: " + uri.toString() + " is not uri");
        }
        String fileName;
        if (uriScheme.equals("file")) {
            fileName = uri.getLastPathSegment();
        }
        else if (uriScheme.equals("content")) {
            ContentResolver contentResolver = context.getContentResolver();
            fileName = getFileName(contentResolver, uri);
        }
        else {
            throw new IllegalArgumentException("Uri: " + uri.toString() + " is not uri");
        }
        return fileName;
    }

    private static String getFileName(ContentResolver contentResolver, Uri uri) {

        // Queries all columns and reads DISPLAY_NAME from the first row; a null cursor or no rows
        // falls through to the exception, and the cursor is closed before either the return or the
        // throw.
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (cursor.moveToFirst()) {
                    return cursor.getString(nameIndex);
                }
            } finally {
                cursor.close();
            }
        }
        throw new IllegalArgumentException("for url: " + uri.toString() + "  doens exist record about name");
    }

    public static long getFileSize(Context context, Uri uri) {
        String uriScheme = uri.getScheme();
        if (uriScheme == null) {
            throw new IllegalArgumentException("Uri: " + uri.toString() + " is not uri");
        }
        if (uriScheme.equals("file")) {
            // For a file URI the size comes from File.length, which is 0 for a missing file.
            java.io.File file = new java.io.File(uri.getPath());
            return file.length();
        }
        else if (uriScheme.equals("content")) {
            ContentResolver contentResolver = context.getContentResolver();

            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    // Reads SIZE from the first row; a null cursor, no rows, or any scheme other
                    // than file and content reaches the exception below.
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (cursor.moveToFirst()) {
                        return cursor.getLong(nameIndex);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        throw new IllegalArgumentException("for url: " + uri.toString() + " doens exist record about size");
    }

    public static InputStream getInputStream(Context context, Uri uri) throws FileNotFoundException {
        return context.getContentResolver().openInputStream(uri);
    }

    public static String getPhoto(Context context, Uri uri) {
        if (uri != null)
        {
            Cursor imageCursor = null;
            try {
                Log.d("PhonelixFileManager", "getPhoto uri is: " + uri.toString());
                // Asks the provider for the MediaStore DATA column as the image's file path; a
                // null URI, no row or any exception gives null, and a non-null cursor is closed in
                // the finally block.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                imageCursor = context.getContentResolver().query(uri,
                        filePathColumn, null, null, null);

                if (imageCursor != null && imageCursor.moveToFirst())
                {
                    int columnIndex = imageCursor.getColumnIndex(filePathColumn[0]);
                    String imageFilePath = imageCursor.getString(columnIndex);

                    return imageFilePath;
                }
            } catch (Exception ex) {
                Log.w("PhonelixFileManager", "getPhoto error", ex);
            } finally {
                if (imageCursor != null) {
                    imageCursor.close();
                }
            }
        }

        return null;
    }

    public static String getCachedImageFolderPath(Context context, String pathImg) {
        String fullPath = getCachedImagePath(context, pathImg);
        // Strips the last path segment and its slash from the cached image path, so
        // ".../PhonelixImages/ab/c.jpg" loses "c.jpg" and the slash, giving
        // ".../PhonelixImages/ab".
        String [] ss = fullPath.split("\\/");
        int lenghtLastPath = ss[ss.length - 1].length() + 1 /*zvetseni o znak*/;
        return  fullPath.substring(0, fullPath.length() - lenghtLastPath);
    }

    public static String getCachedImagePath(Context context, String pathImg) {
        return context.getCacheDir().getAbsolutePath() + "/" + IMAGE_FOLDER + "/" + createCachedPath(pathImg);
    }

    public static String getCachedAudioPath(Context context, String pathImg) {
        return context.getCacheDir().getAbsolutePath() + "/" + AUDIO_MSG_FOLDER + "/" + createCachedPath(pathImg);
    }

    private static String createCachedPath(String pathImg) {
        // pathImg must contain /upload/, otherwise index 1 below is out of bounds; only the text
        // between the first marker and any second one is used.
        String [] splitscAll = pathImg.split(SPLIT);
        String fileNameWithOutDomain = splitscAll[1];
        String [] ss = fileNameWithOutDomain.split("/");

        String fileName = "";
        // All segments but the last are joined without separators and the last becomes the file
        // name: "a/b/c.jpg" after the marker becomes "ab/c.jpg", so each URL maps to a single
        // folder level.
        for (int i = 0; i < ss.length; i++) {
            String fileNameTemp = ss[i];
            if (i == ss.length - 1) {
                fileName += "/" + fileNameTemp;
                continue;
            }
            fileName += fileNameTemp;
        }
        return fileName;
    }

    public static void saveUrl(String filename, String urlString)
            throws IOException {
        BufferedInputStream in = null;
        FileOutputStream fout = null;
        HttpsURLConnection httpcon = null;
        try {
            URL url = new URL(urlString);
            // The cast requires an https URL; any other protocol throws ClassCastException. The
            // returned content length is not used, and the bytes are read through a separate
            // openStream on the same URL.
            httpcon =(HttpsURLConnection) url.openConnection();
            httpcon.getContentLength();
            in = new BufferedInputStream(new URL(urlString).openStream());
            fout = new FileOutputStream(filename);

            final byte data[] = new byte[1024];
            int count;
            // Copies in 1024-byte chunks; the finally block closes the input and output and
            // disconnects the connection, each only if it was created.
            while ((count = in.read(data, 0, data.length)) != -1) {
                fout.write(data, 0, count);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (fout != null) {
                fout.close();
            }
            if (httpcon != null){
                httpcon.disconnect();
            }
        }
    }
}
