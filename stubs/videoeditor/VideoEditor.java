// Stand-in for the video editor library (package videoeditor): exports edited videos through ffmpeg.
// exec() writes one video with its cut/rotation/mirror, merge() joins videos in order at one size.
// Both build an argument list, hand it to the RxFFmpeg stand-in (the one ffmpeg runner) on a worker
// thread and report to the OnEditorListener from that thread.
package videoeditor;

import java.util.ArrayList;
import java.util.List;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

public class VideoEditor {

    /** Output options: the file path and, for joins, the frame size. */
    public static class OutputOption {
        final String path;
        int width;
        int height;

        public OutputOption(String path) {
            this.path = path;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /** Writes the edited video to out's path. */
    public static void exec(VideoSource video, OutputOption out, OnEditorListener listener) {
        final List<String> args = new ArrayList<>(video.inputArgs());
        args.add("-vf");
        args.add(video.filters() + sizeFilter(out.width, out.height));
        addEncoding(args, out.path);
        RxFFmpegInvoke.background(new Runnable() {
            @Override
            public void run() {
                execute(args, listener);
            }
        });
    }

    /** Joins the videos in order, each fitted (scaled and padded) into the size set on out. */
    public static void merge(final List<VideoSource> videos, final OutputOption out, final OnEditorListener listener) {
        RxFFmpegInvoke.background(new Runnable() {
            @Override
            public void run() {
                int w = out.width;
                int h = out.height;
                if (w <= 0 || h <= 0) {
                    // No size given: the first video's own size.
                    String[] size = RxFFmpegInvoke.probe(videos.get(0).getPath(), "-select_streams", "v:0",
                            "-show_entries", "stream=width,height", "-of", "csv=s=x:p=0").split("x");
                    try {
                        w = Integer.parseInt(size[0].trim());
                        h = Integer.parseInt(size[1].trim());
                    } catch (RuntimeException e) {
                        w = 720;
                        h = 1280;
                    }
                }
                boolean audio = true;
                for (VideoSource v : videos) {
                    audio &= !RxFFmpegInvoke.probe(v.getPath(), "-select_streams", "a",
                            "-show_entries", "stream=index", "-of", "csv=p=0").isEmpty();
                }
                List<String> args = new ArrayList<>();
                StringBuilder graph = new StringBuilder();
                StringBuilder inputs = new StringBuilder();
                for (int i = 0; i < videos.size(); i++) {
                    args.addAll(videos.get(i).inputArgs());
                    graph.append('[').append(i).append(":v]").append(videos.get(i).filters())
                            .append(sizeFilter(w, h)).append(",fps=30[v").append(i).append("];");
                    inputs.append("[v").append(i).append(']');
                    if (audio) {
                        graph.append('[').append(i).append(":a]aformat=sample_rates=44100:channel_layouts=stereo[a")
                                .append(i).append("];");
                        inputs.append("[a").append(i).append(']');
                    }
                }
                graph.append(inputs).append("concat=n=").append(videos.size())
                        .append(":v=1:a=").append(audio ? 1 : 0).append("[v]");
                if (audio) {
                    graph.append("[a]");
                }
                args.add("-filter_complex");
                args.add(graph.toString());
                args.add("-map");
                args.add("[v]");
                if (audio) {
                    args.add("-map");
                    args.add("[a]");
                }
                addEncoding(args, out.path);
                execute(args, listener);
            }
        });
    }

    /** Fits the frame into width x height (padding the rest), or only makes its size even when unset. */
    private static String sizeFilter(int width, int height) {
        if (width <= 0 || height <= 0) {
            return "scale=trunc(iw/2)*2:trunc(ih/2)*2";
        }
        int w = width & ~1;
        int h = height & ~1;
        return "scale=" + w + ":" + h + ":force_original_aspect_ratio=decrease,pad=" + w + ":" + h
                + ":(ow-iw)/2:(oh-ih)/2,setsar=1";
    }

    private static void addEncoding(List<String> args, String path) {
        args.add("-c:v");
        args.add("libx264");
        args.add("-pix_fmt");
        args.add("yuv420p");
        args.add("-c:a");
        args.add("aac");
        args.add(path);
    }

    /** Runs the job on the current (worker) thread through the one ffmpeg runner. */
    private static void execute(List<String> args, final OnEditorListener listener) {
        RxFFmpegInvoke.getInstance().runCommand(args.toArray(new String[0])).run(new RxFFmpegSubscriber() {
            @Override
            public void onProgress(int progress, long progressTime) {
                listener.onProgress(progress / 100f);
            }

            @Override
            public void onCancel() {
                listener.onFailure();
            }

            @Override
            public void onError(String message) {
                System.out.println("video editor: " + message);
                listener.onFailure();
            }

            @Override
            public void onFinish() {
                listener.onSuccess();
            }
        });
    }
}
