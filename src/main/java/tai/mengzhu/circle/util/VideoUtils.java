/*
 * Video helpers that format millisecond durations and second-based countdowns as clock text. They
 * also sample video frames once per second on a new thread, by chaining RetrieverSetup, which
 * opens the source, into FrameExtractor, which delivers bitmaps and releases the retriever.
 */
package tai.mengzhu.circle.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function1;

import java.util.concurrent.TimeUnit;

public final class VideoUtils {
    /**
     * formatCountdown is an instance method, so Java callers reach it through INSTANCE.
     */
    public static final VideoUtils INSTANCE = new VideoUtils();

    private VideoUtils() {
    }

    /**
     * 格式化时长为分:秒格式
     *
     * @param duration 时长(毫秒)
     * @return 格式化后的时间字符串 (mm:ss)
     */
    @SuppressLint("DefaultLocale")
    public static String formatDuration(long duration) {
        String format = "%02d:%02d";
        try {
            // Minutes are not capped at 59: 125000 ms gives "02:05", and 3700000 ms gives "61:40".
            return String.format(format, TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 格式化倒计时文本
     *
     * @param title 标题
     * @param max   最大时间
     * @param pos   当前位置
     * @return 格式化后的倒计时字符串
     */
    @SuppressLint("DefaultLocale")
    public final String formatCountdown(String title, int max, int pos) {
        try {
            // max and pos are taken as seconds: max 3725 with pos 0 gives the title followed by
            // "01:02:05", and hours are not wrapped.
            return String.format(
                    "%s%02d:%02d:%02d",
                    title,
                    (max - pos) / 3600,
                    (max - pos) % 3600 / 60,
                    (max - pos) % 60
            );
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 从视频URL中提取关键帧
     *
     * @param path  视频地址
     * @param block 帧生成后的回调函数，传入每个提取的帧
     */
    public static void extractFrames(String path, Function1<? super Bitmap, Unit> block) {
        // Returns at once. block is called on the new non-daemon thread that withRetriever starts,
        // not on the caller's thread, so UI work must be posted back.
        withRetriever(path, new FrameExtractor(block));
    }

    /**
     * 使用MediaMetadataRetriever处理视频的通用函数
     *
     * @param path     视频地址
     * @param callback 使用检索器的回调函数
     */
    public static void withRetriever(String path, Function1<? super MediaMetadataRetriever, Unit> callback) {
        // 在新线程中打开视频并回调检索器
        ThreadsKt.thread(true, false, null, null, -1, new RetrieverSetup(path, callback));
    }
}
