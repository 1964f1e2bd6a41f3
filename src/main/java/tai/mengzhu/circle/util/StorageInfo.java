/*
 * Builds a "remaining / total" storage text and reads asset text files. On Android 8.0 and later
 * the sizes come from StorageStatsManager for the default internal volume. Earlier versions use
 * StorageStats, which queries StatFs on the external storage directory.
 */
package tai.mengzhu.circle.util;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import tai.mengzhu.circle.App;

public class StorageInfo {

    public static String getStorageInfo(Context context) {
        long free = 0L;
        String remaining = "", total = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager statsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            // If the query throws IOException, total and remaining stay empty, and the result
            // holds only the fixed labels.
            try {
                long totalSize = statsManager.getTotalBytes(StorageManager.UUID_DEFAULT);
                free = statsManager.getFreeBytes(StorageManager.UUID_DEFAULT);
                total = Formatter.formatFileSize(context, totalSize);
                remaining = Formatter.formatFileSize(context, free);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            total = StorageStats.getTotalSize();
            remaining = StorageStats.getAvailableSize();
            free = StorageStats.getAvailableBytes();
        }
        long sec = free / 1000;
        long kbps = sec / 8 * 21 / 6;
        long min = kbps / 60;
        long hour = min / 60 % 60;
        long minutes = min % 60;

        String.format(Locale.CHINA, "%02d", hour);
        String.format(Locale.CHINA, "%02d", minutes);

        // With remaining "12 GB" and total "64 GB" the result is "剩余内存 12 GB/共64 GB".
        return new StringBuffer()
                .append("剩余内存 ")
                .append(remaining)
                .append("/共")
                .append(total).toString();
    }

    /**
     * Lines are joined with no separators, so a file holding "a" and "b" on two lines returns
     * "ab". On a missing file or a read error, the text read so far is returned, which may be
     * empty.
     */
    public static String readAssetText(String file) {
        StringBuffer content = new StringBuffer();
        // 一次读取一行，读入null时文件结束
        try (InputStreamReader reader = new InputStreamReader(App.getContext().getAssets().open(file));
             BufferedReader tbr = new BufferedReader(reader)) {
            String line;
            while ((line = tbr.readLine()) != null) {
                content.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content.toString();
    }
}
