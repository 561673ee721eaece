package cz.branelix.android.phonelix.emotikons.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * View ids for systems older than API 17, which lack View.generateViewId.
 */
public class Utils {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    public static int generateViewId() {
        while (true) {
            final int result = nextId.get();
            // aapt ids start at 0x7f000000, so generated ids stay below 0x00FFFFFF.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;
            if (nextId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
