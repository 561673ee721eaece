// Stands in for the Linphone SDK's mediastream Log: hands on to Android's log.
package org.linphone.mediastream;

public final class Log {
	private Log() {
	}

	/** Joins the arguments; a trailing Throwable is logged with its stack trace. */
	public static void e(Object... objects) {
		StringBuilder text = new StringBuilder();
		Throwable error = null;
		for (Object o : objects) {
			if (o instanceof Throwable) {
				error = (Throwable) o;
			} else {
				text.append(o);
			}
		}
		android.util.Log.e("Linphone", text.toString(), error);
	}
}
