/*
 * Collects written feedback, stores it with the recent app log in a local feedback database, and
 * starts a background upload service when the device is online. The send button rejects an empty
 * field, then runs an AsyncTask that reads the log, writes the record and reports the outcome with
 * a toast. The contact row instead opens an email chooser addressed to the contact address.
 */
package cz.branelix.android.phonelix.activities.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;
import cz.branelix.android.phonelix.background.FeedBackService;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.database.FeedBackDatabase;
import cz.branelix.android.phonelix.other.PhonelixBuildConfig;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.ReversedLinesFileReader;

public class FeedbackActivity extends PhonelixActivty {

    private static final String TAG = "FeedbackActivity";
    FeedBackDatabase feedBackDatabase;
    EditText feedBackEditText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedBackDatabase = FeedBackDatabase.getInstance(this);
        setContentView(R.layout.activity_feedback);
        getView();
        setView();
    }

    private void getView() {
        feedBackEditText = findViewById(R.id.feedBackEditText);
    }


    private void setView() {
        setToolbar();
        findViewById(R.id.sendFeedBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedBack();
            }
        });
        findViewById(R.id.contactEmailLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(FeedbackActivity.this, getString(R.string.contact_email), getString(R.string.comments_to_Android_client));
            }
        });
    }

    private void sendFeedBack() {
        String mesage = feedBackEditText.getText().toString();
        // Only an empty field is rejected; text made only of spaces is still sent.
        if (mesage.length() == 0) {
            Toast.makeText(this, R.string.you_have_not_written_your_feedback, Toast.LENGTH_LONG).show();
        } else {
            sendFeedBack(mesage);
        }
    }

    private void sendFeedBack(String mesage) {
        // Runs the save off the UI thread: onPreExecute shows the dialog, doInBackground reads the
        // log and writes the record, and onPostExecute hides the dialog and reports the result.
        AsyncTask<String, Void, Boolean> feedBackLoader = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgresDialog(getString(R.string.sending_feedback));
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(String... strings) {
                boolean result;
                Log.i(TAG, "getting long information");
                String title = PhonelixBuildConfig.getResource(FeedbackActivity.this);
                // Despite its name, this value holds the account email, a newline, then the typed
                // message, so the two arrive as two lines of one field.
                String userUUID = PhonelixAcountService.getUserEmail(FeedbackActivity.this) + "\n" + strings[0];
                String log = getLog();
                // A return of -1 is treated as a failed write; any other value counts as saved.
                long updateResult = feedBackDatabase.putData(title, log, userUUID);
                Log.d(TAG, "send FeedBack result: " + updateResult);
                if (updateResult == -1) {
                    result = false;
                } else {
                    // Offline, the save still counts as a success: the record stays in the
                    // database and the service is simply not started now.
                    if (isOnline()) {
                        Intent feedbackServiceIntent = new Intent(FeedbackActivity.this, FeedBackService.class);
                        startService(feedbackServiceIntent);
                    }
                    result = true;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                if(result){
                    Toast.makeText(FeedbackActivity.this,R.string.feedback_send,Toast.LENGTH_SHORT).show();
                    // The screen closes only on success, so after a failure the typed text is
                    // still there for another try.
                    supportFinishAfterTransition();
                }else{
                    Toast.makeText(FeedbackActivity.this,R.string.operation_failed,Toast.LENGTH_LONG).show();
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        feedBackLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mesage);
    }


    /**
     * Returns up to the last 2000 lines of the log, newest first, each preceded by CRLF, so the
     * result starts with a line break; a file holding A, B, C yields "\r\nC\r\nB\r\nA". On any
     * IOException the reader is closed quietly and the text "IO error" is stored in place of the
     * log.
     */
    private String getLog() {
        File file = new File(PhonelixFileManager.logFilePath(this));
        StringBuilder log = new StringBuilder();
        ReversedLinesFileReader rr = null;
        int counter = 0;
        int maxLines = 2000;
        try {
            rr = new ReversedLinesFileReader(file, 8 * 1024, "UTF-8");
            String line = rr.readLine();
            // Stops at the start of the file or after maxLines lines, whichever comes first.
            while (line != null && counter < maxLines) {
                counter++;
                log.append("\r\n");
                log.append(line);
                line = rr.readLine();
            }
            rr.close();
        } catch (IOException e) {
            Log.e(TAG, "getLog error", e);
            IOUtils.closeQuietly(rr);
            return "IO error";
        }
        return log.toString();

    }


    /**
     * ACTION_SENDTO with a mailto URI limits the choice to apps that handle email, and the chooser
     * shows a picker titled with send_email instead of a remembered default.
     */
    private void sendEmail(Context context, String recipient, String subject) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", String.valueOf(recipient), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.mesage));
        context.startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
    }


}
