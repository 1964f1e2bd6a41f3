// Stand-in for the RxFFmpeg library (io.microshow.rxffmpeg): the project's one ffmpeg runner.
// It runs an argument list through the system ffmpeg binary (adding -hide_banner -nostdin -y) on a
// worker thread, reads "Duration:" and "time=" from its log for progress, and reports to a RxFFmpegSubscriber.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Command runCommand(String[] args) {
        return new Command(args);
    }

    /** Starts work on a worker thread; every ffmpeg job runs on one named "rxffmpeg-worker". */
    public static void background(Runnable work) {
        new Thread(work, "rxffmpeg-worker").start();
    }

    /** Runs ffprobe with the given options on a file; its trimmed output, or "" when it fails. Blocking. */
    public static String probe(String path, String... options) {
        List<String> cmd = new ArrayList<>();
        cmd.add(tool("ffprobe"));
        cmd.add("-v");
        cmd.add("error");
        cmd.addAll(Arrays.asList(options));
        cmd.add(path);
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            InputStream in = p.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return p.waitFor() == 0 ? out.toString("UTF-8").trim() : "";
        } catch (IOException | InterruptedException e) {
            return "";
        }
    }

    private static String tool(String name) {
        File f = new File("/usr/bin/" + name);
        return f.exists() ? f.getPath() : name;
    }

    public static final class Command {
        private final String[] args;

        Command(String[] args) {
            this.args = args;
        }

        /** Runs the job on a worker thread; the callbacks are posted to the main looper. */
        public void subscribe(RxFFmpegSubscriber subscriber) {
            final RxFFmpegSubscriber s = subscriber;
            background(new Runnable() {
                @Override
                public void run() {
                    execute(s, true);
                }
            });
        }

        /** Runs the job on the calling thread and blocks until it ends; callbacks come on this thread. */
        public void run(RxFFmpegSubscriber subscriber) {
            execute(subscriber, false);
        }

        private void execute(final RxFFmpegSubscriber s, boolean onMainLooper) {
            final Handler main = onMainLooper ? new Handler(Looper.getMainLooper()) : null;
            List<String> cmd = new ArrayList<>();
            // This stub starts an ffmpeg executable from /usr/bin or the PATH as a separate
            // process and reads its log, unlike RxFFmpeg, which runs ffmpeg inside the app through
            // its bundled native library.
            cmd.add(tool("ffmpeg"));
            cmd.add("-hide_banner");
            cmd.add("-nostdin");
            cmd.add("-y");
            long limit = -1;
            for (int i = 0; i < args.length; i++) {
                // RxFFmpeg hands the whole list to native ffmpeg as its argument vector, so
                // callers begin it with "ffmpeg". This stub drops that word because the executable
                // path already fills that place.
                if (i == 0 && "ffmpeg".equals(args[0])) {
                    continue;
                }
                if ("-t".equals(args[i]) && i + 1 < args.length) {
                    limit = parseMs(args[i + 1]);
                }
                cmd.add(args[i]);
            }
            Process p;
            try {
                p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            } catch (IOException e) {
                final String msg = "cannot start ffmpeg: " + e.getMessage();
                deliver(main, new Runnable() {
                    @Override
                    public void run() {
                        if (s != null) s.onError(msg);
                    }
                });
                return;
            }
            if (s != null) {
                s.attach(p);
            }
            ArrayDeque<String> tail = new ArrayDeque<>();
            long total = 0;
            try {
                Reader r = new InputStreamReader(p.getInputStream(), "UTF-8");
                StringBuilder line = new StringBuilder();
                int ch;
                while ((ch = r.read()) != -1) {
                    if (ch != '\r' && ch != '\n') {
                        line.append((char) ch);
                        continue;
                    }
                    String l = line.toString();
                    line.setLength(0);
                    if (l.isEmpty()) {
                        continue;
                    }
                    tail.addLast(l);
                    if (tail.size() > 8) {
                        tail.removeFirst();
                    }
                    long d = valueMs(l, "Duration: ");
                    if (d > 0) {
                        total += d;
                    }
                    long t = valueMs(l, "time=");
                    long whole = limit > 0 ? limit : total;
                    if (t >= 0 && whole > 0 && s != null) {
                        final int progress = (int) Math.min(100, t * 100 / whole);
                        final long time = t;
                        deliver(main, new Runnable() {
                            @Override
                            public void run() {
                                s.onProgress(progress, time);
                            }
                        });
                    }
                }
                if (line.length() > 0) {
                    tail.addLast(line.toString());
                }
            } catch (IOException ignored) {
                // The process was stopped; its exit code tells the rest.
            }
            int code;
            try {
                code = p.waitFor();
            } catch (InterruptedException e) {
                p.destroy();
                code = -1;
            }
            if (s == null) {
                return;
            }
            final int exit = code;
            final String log = String.join("\n", tail);
            deliver(main, new Runnable() {
                @Override
                public void run() {
                    if (s.isCancelled()) {
                        s.onCancel();
                    } else if (exit == 0) {
                        s.onFinish();
                    } else {
                        s.onError("ffmpeg exited with code " + exit + ":\n" + log);
                    }
                }
            });
        }
    }

    private static void deliver(Handler main, Runnable r) {
        if (main != null) {
            main.post(r);
        } else {
            r.run();
        }
    }

    /** The time following key in a log line ("HH:MM:SS.xx"), in milliseconds; -1 if absent. */
    private static long valueMs(String line, String key) {
        int i = line.indexOf(key);
        if (i < 0) {
            return -1;
        }
        int start = i + key.length();
        int end = start;
        while (end < line.length() && line.charAt(end) != ',' && line.charAt(end) != ' ') {
            end++;
        }
        return parseMs(line.substring(start, end));
    }

    /** "HH:MM:SS.xx" or plain seconds to milliseconds; -1 if it is not a time. */
    static long parseMs(String text) {
        try {
            double seconds = 0;
            for (String part : text.split(":")) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            return (long) (seconds * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
