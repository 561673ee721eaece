/*
 * Compresses image files at a quality level stored per user in shared preferences, and returns
 * either a Bitmap or the path of a compressed file. The constructor reads the quality once and
 * setQualitiy changes it. Each compression call builds a fresh ImageCompressor with the current
 * value, so a change takes effect on the next call.
 */
package cz.branelix.android.phonelix.chat.photo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.annotation.IntRange;

import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.other.Log;

import java.io.File;
import java.io.IOException;

import unnamed.ImageCompressor;

public class ImageCompress {
    private static final String TAG = "ImageCompress";
    private static final String QUALITIY_KEY = "qualityKey";
    private final Context context;
    private final SharedPreferences preferences;
    private int qualitiy = 0;
    private final int DEFAUL_QUALITIY = 35;

    public ImageCompress(Context context) {
        this.context = context;
        // The preferences file is named after the current user's email, so each account keeps its
        // own quality; mode 0 is the private mode.
        preferences = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), 0);
        // Falls back to 35 when no quality has been saved yet.
        qualitiy = preferences.getInt(QUALITIY_KEY, DEFAUL_QUALITIY);
    }

    public void setQualitiy(@IntRange(from = 0, to = 100) int qualitiy) {
        this.qualitiy = qualitiy;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(QUALITIY_KEY, qualitiy);
        // apply writes to disk asynchronously, but the field is already updated, so later
        // compressions use the new value at once.
        editor.apply();
    }

    public int getQualitiy() {
        return qualitiy;
    }

    public Bitmap compresBitmap(File file) {
        Bitmap bm = new ImageCompressor.Builder(context)
                .setQuality(qualitiy)
                .build()
                .compressToBitmap(file);
        return bm;
    }

    public String compressBitmapToPath(String filePath)
            throws java.io.IOException {
        return compressBitmapToPath(new File(filePath));
    }

    public String compressBitmapToPath(File file)
            throws java.io.IOException {
        // Checked here so that a missing file fails with an IOException naming its absolute path.
        if (!file.exists()) {
            throw new IOException("File: " + file.getAbsolutePath() + " does not exists");
        }

        File resultFile = compresBitmapToFile(file);
        Log.i(TAG, "resultPath is: " + resultFile);
        return resultFile.getAbsolutePath();
    }

    private File compresBitmapToFile(File file) throws IOException {
        File bm = new ImageCompressor.Builder(context)
                .setQuality(qualitiy)
                .build()
                .compressToFile(file);
        return bm;
    }
}
