package tai.mengzhu.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** What the tests share: running the main looper, waiting for workers, finding views, running ffmpeg. */
final class Ui {
    private Ui() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper with its clock moved on by ms milliseconds. */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Lets the workers run and their posts reach the main looper until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        for (idle(); !done.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The first TextView under view that shows exactly text, or null. */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs a command (ffmpeg, ffprobe) and returns what it printed; it must succeed. */
    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectError(new File("/dev/null")).start();
        Scanner out = new Scanner(p.getInputStream(), "ISO-8859-1").useDelimiter("\\A");
        String text = out.hasNext() ? out.next() : "";
        assertEquals(0, p.waitFor());
        return text;
    }
}
