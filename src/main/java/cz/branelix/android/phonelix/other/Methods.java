package cz.branelix.android.phonelix.other;

public class Methods {
    /**
     * Return a human readable conversion of byte value
     *
     * @param byteCount number of bytes
     * @param si        true for units of 1000, false for units of 1024
     * @return an String human readable
     */
    public static String humanReadableByteCount(long byteCount,boolean si) {
        int unit = si ? 1000 : 1024;
        if (byteCount < unit) return byteCount + " B";
        // For example, 1536 bytes with si false gives exp 1, prefix 'K' and "1.5 KB". Zero and
        // negative counts return early as plain bytes. The decimal separator follows the default
        // locale.
        int exp = (int) (Math.log(byteCount) / Math.log(unit));
        String pre = String.valueOf((si ? "kMGTPE" : "KMGTPE").charAt(exp-1));

        return String.format("%.1f %sB", byteCount / Math.pow(unit, exp), pre);
    }
}
