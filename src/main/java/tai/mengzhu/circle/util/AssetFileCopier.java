package tai.mengzhu.circle.util;

import java.io.FileOutputStream;
import java.io.InputStream;

import tai.mengzhu.circle.App;

/**
 * 简化的资产文件复制工具类，用于单个文件复制场景
 */
public class AssetFileCopier {
    /**
     * 将assets目录下的文件复制到指定位置
     *
     * @param assetFileName 资产文件名(包含路径)
     * @param targetPath    目标文件保存路径
     * @return 复制是否成功
     */
    public static boolean copyAssetToFile(String assetFileName, String targetPath) {
        // Returns false on any exception. No directories are created, so the parent of targetPath
        // must already exist.
        // Both streams are closed when the try ends, on failure too.
        try (InputStream is = App.getContext().getAssets().open(assetFileName);
             FileOutputStream fos = new FileOutputStream(targetPath)) {
            // Copies in 1 KB chunks until read returns -1.
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
