// Stand-in for the video editor library (package videoeditor): one source video with its edits.
// clip(start, length) cuts it, rotation(rotation, mirror) rotates and/or mirrors (horizontal flip) it;
// VideoEditor turns these into ffmpeg input options and video filters.
package videoeditor;

import java.util.ArrayList;
import java.util.List;

public class VideoSource {
    private final String path;
    private int startSec;
    private int lengthSec;
    private int rotation;
    private boolean mirror;

    public VideoSource(String path) {
        this.path = path;
    }

    /** Keeps lengthSec seconds from startSec on; a length of 0 or less keeps the rest of the video. */
    public VideoSource clip(int startSec, int lengthSec) {
        this.startSec = startSec;
        this.lengthSec = lengthSec;
        return this;
    }

    /** Rotates clockwise by rotation degrees (0, 90, 180, 270) and mirrors left-right when mirror is set. */
    public VideoSource rotation(int rotation, boolean mirror) {
        this.rotation = rotation;
        this.mirror = mirror;
        return this;
    }

    String getPath() {
        return path;
    }

    /** The ffmpeg options that open this video: the cut, then -i path. */
    List<String> inputArgs() {
        List<String> args = new ArrayList<>();
        if (startSec > 0) {
            args.add("-ss");
            args.add(String.valueOf(startSec));
        }
        if (lengthSec > 0) {
            args.add("-t");
            args.add(String.valueOf(lengthSec));
        }
        args.add("-i");
        args.add(path);
        return args;
    }

    /** The video filters for rotation and mirror, each followed by a comma; "" for none. */
    String filters() {
        StringBuilder sb = new StringBuilder();
        int turns = ((rotation % 360) + 360) % 360 / 90;
        if (turns == 1) {
            sb.append("transpose=1,");
        } else if (turns == 2) {
            sb.append("hflip,vflip,");
        } else if (turns == 3) {
            sb.append("transpose=2,");
        }
        if (mirror) {
            sb.append("hflip,");
        }
        return sb.toString();
    }
}
