package tai.mengzhu.circle;

import android.app.Application;

import java.io.File;

import tai.mengzhu.circle.util.AssetCopier;
import tai.mengzhu.circle.util.HttpInitializer;

/**
 * The application: holds the app's folders, sets up the HTTP client and copies the bundled clips
 * into the material folder so that IconModel paths name real files.
 */
public class App extends Application {
    private static App app;

    public static App getContext() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        HttpInitializer.initHttp(this);
        AssetCopier.copyAssets(this, "video", getMaterialPath());
        AssetCopier.copyAssets(this, "start", getMaterialPath());
    }

    private String dir(String name) {
        File base = getExternalFilesDir(null);
        File dir = new File(base != null ? base : getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Bundled clips copied out of assets. */
    public String getMaterialPath() {
        return dir("material");
    }

    /** Videos saved for the user: downloads, recordings, filtered and mirrored exports. */
    public String getSaveDir() {
        return dir("save");
    }

    public String getSavePath() {
        return getSaveDir();
    }

    /** Cut and joined videos of the joiner. */
    public String getOutputDir() {
        return dir("output");
    }

    /** Videos exported by the editor. */
    public String getVideoPath() {
        return dir("video");
    }

    /** Overlay images made by the editor. */
    public String getImgPath() {
        return dir("img");
    }
}
