/*
 * Android started service that runs each upload request as its own PhonelixUploadFileTask on the
 * AsyncTask thread pool. A caller stores the file in the static files map under the message id,
 * then starts the service with an intent carrying that id and the other extras; onStartCommand
 * takes the file out of the map and gives it to a new task. Running tasks sit in the static tasks
 * list until they report their end, and all are cancelled and the list cleared when the service is
 * destroyed or its app task is removed. Static methods forward progress, completion and errors to
 * one static PhonelixChatListener when it is set.
 */
package cz.branelix.android.phonelix.chat.background.files;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.example.smack.files.ChatFileParams;
import com.example.smack.files.provider.ChatFileTransfer;

import cz.branelix.android.phonelix.chat.background.PhonelixChatListener;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManagerSuperClass;
import cz.branelix.android.phonelix.items.record.ChatRecord;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhonelixUploadService extends Service implements
		PhonelixUploadFileTask.PhonelixUploadFileTaskListener {

	private final static String TAG = "PhonelixUploadService";

	/**
	 * Extra keys must match the task's keys of the same names.
	 */
	public static final String FAKE_TEXT = " ", MSG_SYNCH_KEY = "msgSynchKey",
	 TYPE_KEY = "type", TEXT_KEY = "text", ID_KEY = "id",
	 ADDRESS_KEY = "address";

	/**
	 * The file of each upload by its message id: each onStartCommand takes its own, so uploads
	 * queued at once do not share one.
	 */
	public static Map<Integer, ChatFileTransfer<?>> files = new ConcurrentHashMap<Integer, ChatFileTransfer<?>>();
	private PhonelixChatManagerSuperClass phonelixChatManagerSuperClass;
	/**
	 * Each task reads this list's size to cap concurrent uploads.
	 */
	public static ArrayList<PhonelixUploadFileTask> tasks = new ArrayList<PhonelixUploadFileTask>();
	/**
	 * While null, the forwarding methods below do nothing.
	 */
	private static PhonelixChatListener listener;

	public static void setListener(PhonelixChatListener l) {
		listener = l;
	}

	public static void onFileSendProgress(int id, long current, long total) {
		if (listener != null) {
			listener.onFileSendProgress(id, current, total);
		}
	}

	public static void onFileSend(ChatFileParams chatFileParams) {
		if (listener != null) {
			listener.onFileSend(chatFileParams);
		}
	}

	public static void onFileSendError(int idError) {
		if (listener != null) {
			listener.onFileSendError(idError);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Rebuilt on every start command, taking the listener when one is set.
	 */
	private void setListener() {
		if (listener != null) {
			phonelixChatManagerSuperClass = new PhonelixChatManagerSuperClass(this, listener);
		} else {
			phonelixChatManagerSuperClass = new PhonelixChatManagerSuperClass(this);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		setListener();

		// A missing id extra gives 0; an id with no stored file gives null, which makes the task
		// throw in doInBackground.
		PhonelixUploadFileTask task = new PhonelixUploadFileTask(this, files.remove(intent.getIntExtra(ID_KEY, 0)),
				phonelixChatManagerSuperClass, this);
		// Added before execution so the task's own count check includes it.
		tasks.add(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent);
		// the service is not recreated after being killed
		return START_NOT_STICKY;
	}

	public static String setText(ChatRecord record) {
		return setText(record.getBody());
	}

	public static String setText(String text) {
		// Null text becomes FAKE_TEXT, a single space.
		return  text != null ? text : FAKE_TEXT;
	}

	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		onEnd();
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onDestroy() {
		onEnd();
		super.onDestroy();
	}

	/**
	 * Matches on getId, which is 0 until a task has read its intent, and calls AsyncTask's
	 * cancel(true), which leaves record status unchanged. Throws IllegalArgumentException when no
	 * task matches.
	 */
	public static void cancelTask(int id) {
		boolean found = false;
		for (PhonelixUploadFileTask task : tasks) {
			if (task.getId() == id) {
				task.cancel(true);
				found = true;
				break;
			}
		}
		if (!found) {
			throw new IllegalArgumentException("Id: " + id + " not found");
		}
	}

	private void onEnd() {
		for (PhonelixUploadFileTask task : tasks) {
			// Each task's cancel marks its record NOT_SENDED before interrupting it.
			task.cancel();
		}
		tasks.clear();
	}

	@Override
	public void onPhonelixUploadFileTaskEnd(PhonelixUploadFileTask task) {
		tasks.remove(task);
	}

}
