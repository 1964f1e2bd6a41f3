// Stand-in for the RxFFmpeg library (io.microshow.rxffmpeg): the command list builder.
// It collects ffmpeg arguments in order; build() hands them to RxFFmpegInvoke.
package io.microshow.rxffmpeg;

import java.util.ArrayList;
import java.util.List;

public class RxFFmpegCommandList {
    private final List<String> args = new ArrayList<>();

    /** Appends one argument. */
    public RxFFmpegCommandList append(String arg) {
        args.add(arg);
        return this;
    }

    /** The arguments collected so far. */
    public String[] build() {
        return args.toArray(new String[0]);
    }
}
