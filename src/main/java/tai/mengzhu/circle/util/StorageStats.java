/*
 * Reports space on the external storage directory from StatFs as block size times block count. The
 * result is formatted with Formatter, or given as a raw byte count by getAvailableBytes.
 */
package tai.mengzhu.circle.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

import tai.mengzhu.circle.App;

public class StorageStats {


    /**
     * 获取可用内存
     */
    public static String getAvailableSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        // Available blocks count only what apps may use, so the result can be below the free
        // space: 4096-byte blocks times 1,000,000 available gives 4,096,000,000 bytes.
        long availableBlocks = stat.getAvailableBlocksLong();
        return Formatter.formatFileSize(App.getContext(), blockSize * availableBlocks);
    }

    /**
     * 获取可用内存
     */
    public static long getAvailableBytes() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // This is the same product as getAvailableSize, left unformatted so callers can do
        // arithmetic on it.
        return blockSize * availableBlocks;
    }


    /**
     * 获取所有内存
     */
    public static String getTotalSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return Formatter.formatFileSize(App.getContext(), blockSize * totalBlocks);
    }
}
