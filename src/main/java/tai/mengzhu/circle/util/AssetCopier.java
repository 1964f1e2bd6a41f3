/*
 * Copies an asset path into the file system, recursing through directories. A path whose listing
 * has entries becomes a created directory, and each child is copied beneath it; anything else is
 * streamed to outPath in 1 KB chunks. Errors are printed and swallowed, so callers get no failure
 * signal.
 */
package tai.mengzhu.circle.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 资产文件复制工具类，处理从assets目录复制文件
 */
public class AssetCopier {
    /**
     * 从assets目录复制文件或目录到指定位置
     *
     * @param context  上下文环境
     * @param assetSrc assets中的源文件路径
     * @param outPath  目标输出路径
     */
    public static void copyAssets(Context context, String assetSrc, String outPath) {
        try {
            String[] fileNames = context.getAssets().list(assetSrc);//获取assets目录下的所有文件及目录名
            // An empty asset directory or a missing path also lists zero names, so it takes the
            // file branch, where open throws and the catch below absorbs it.
            if (fileNames.length > 0) {//如果是目录
                new File(outPath).mkdirs();
                for (String name : fileNames) {
                    String src = assetSrc + "/" + name;
                    String des = outPath + "/" + name;
                    // Each recursive call catches its own errors, so one failing child does not
                    // stop its siblings.
                    copyAssets(context, src, des);
                }
            } else {//如果是文件
                File file = new File(outPath);
                //关闭输入，输出流（出错时也关闭）
                try (InputStream inputStream = context.getAssets().open(assetSrc);
                     FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buff = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = inputStream.read(buff)) != -1) {//循环从输入流读取buffer字节
                        fos.write(buff, 0, byteCount);//将输入流写入到输出流
                    }
                    fos.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
