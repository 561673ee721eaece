package cz.branelix.android.phonelix.other;

import android.content.Context;
import android.os.AsyncTask;

import cz.branelix.android.phonelix.other.file.PhonelixFileManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Mirrors android.util.Log and also appends every message to the log file. context must be set
 * before the first call, because the file path is resolved through it.
 */
public class Log {

    public static Context context;
    private static final String TAG = "PhonelixLog";
    /**
     * Send a VERBOSE log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void v(String tag, String message) {

        saveLog("v", tag, message);
        android.util.Log.v(tag, message);
    }


    /**
     * Send a VERBOSE log message.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param message   The message you would like logged.
     * @param throwable An exception to log
     */
    public static void v(String tag, String message, Throwable throwable) {
        saveLog("v", tag, message, throwable);
        android.util.Log.v(tag, message, throwable);
    }

    /**
     * Send a DEBUG log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void d(String tag, String message) {
        saveLog("d", tag, message);

        android.util.Log.d(tag, message);

    }

    /**
     * Send a DEBUG log message.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param message   The message you would like logged.
     * @param throwable An exception to log
     */
    public static void d(String tag, String message, Throwable throwable) {
        saveLog("d", tag, message, throwable);
        android.util.Log.d(tag, message, throwable);
    }

    /**
     * Send an INFO log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void i(String tag, String message) {
        saveLog("i", tag, message);
        android.util.Log.i(tag, message);
    }

    /**
     * Send a INFO log message.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param message   The message you would like logged.
     * @param throwable An exception to log
     */
    public static void i(String tag, String message, Throwable throwable) {
        saveLog("i", tag, message, throwable);
        android.util.Log.i(tag, message, throwable);
    }

    /**
     * Send a WARN log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void w(String tag, String message) {
        saveLog("w", tag, message);
        android.util.Log.w(tag, message);
    }

    /**
     * Send a WARN log message.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param message   The message you would like logged.
     * @param throwable An exception to log
     */
    public static void w(String tag, String message, Throwable throwable) {
        saveLog("w", tag, message, throwable);
        android.util.Log.w(tag, message, throwable);
    }

    /**
     * Send a ERROR log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void e(String tag, String message) {
        saveLog("e", tag, message);
        android.util.Log.e(tag, message);

    }

    /**
     * Send a Error log message.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param message   The message you would like logged.
     * @param throwable An exception to log
     */
    public static void e(String tag, String message, Throwable throwable) {
        saveLog("e", tag, message, throwable);
        android.util.Log.e(tag, message, throwable);
    }

    private static void saveLog(String type, String tag, String message) {
        saveLog(type, tag, message, null);
    }

    /**
     * Save the log to file
     *
     * @param type      Log level letter.
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param message   The message you would like logged.
     * @param throwable An exception to log
     */

    private static void saveLog(String type, String tag, String message, Throwable throwable) {
        // Each message gets its own AsyncTask. Since Honeycomb, execute() runs such tasks one
        // after another on a single background thread, so entries keep their call order.
        LogToFileTask task = new LogToFileTask();
        // The arguments must stay in the order type, tag, message, stack trace, because createLog
        // reads them by index.
        task.execute(type, tag, message, getThrowable(throwable));
    }

    /**
     * Returns null when there is no throwable, so createLog adds no stack trace section.
     */
    private static String getThrowable(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Returns false when the file does not exist or cannot be removed.
     */
    public static boolean deleteLogFile() {
        File logFile = new File(logFilePath(context));

        return logFile.delete();
    }

    static class LogToFileTask extends AsyncTask<String, Void, Void> {

        private LogToFileTask() {
        }

        @Override
        protected Void doInBackground(String... params) {

            String log = createLog(params);

            BufferedWriter bw = null;
            try {
                // Opens in append mode with UTF-8, so each entry is added after the existing
                // content.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(Log.logFilePath(context), true), "UTF-8");
                bw = new BufferedWriter(outputStreamWriter);

                // The separator is written before each entry, so the file starts with an empty
                // line.
                bw.write("\r\n");
                bw.write(log);

                bw.flush();
                bw.close();

            } catch (IOException e) {
                // Goes straight to android.util.Log, because this class's e() would queue yet
                // another file write.
                android.util.Log.e(TAG, "writeTo log error", e);
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            return null;
        }

        private String createLog(String... params) {
            String type = params[0];
            String tag = params[1];
            String message = params[2];
            String throwable = params[3];

            // Uses Date.toString() in the default time zone. Tag and message are joined by ':'
            // with no space.
            String log = "Date: " + new Date(System.currentTimeMillis()) + ", Type: " + type + ", " + tag + ":" + message;

            if (throwable != null) {
                log += "\r\n" + throwable;
            }
            return log;
        }
    }

    private static String logFilePath(Context context) {
        return PhonelixFileManager.logFilePath(context);
    }

}
