package cz.branelix.android.phonelix.other;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import cz.branelix.android.phonelix.R;

/**
 * On that maker's phones, apps not in the "protected apps" list are killed in the background: asks once to add
 * this app there.
 */
public class HuaweiProtectedApp {

    private static final String SKIP_KEY = "skipProtectedAppsMessage";
    private final Activity activity;

    public HuaweiProtectedApp(Activity activity) {
        this.activity = activity;
    }

    public void ifHuaweiAlert() {
        final SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
        final Intent intent = new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER) || preferences.getBoolean(SKIP_KEY, false)
                || activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.huawei_protected_apps_title)
                .setMessage(R.string.huawei_protected_apps)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(SKIP_KEY, true).apply();
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
