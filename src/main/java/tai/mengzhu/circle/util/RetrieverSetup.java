/*
 * A zero-argument function, run on a worker thread, that opens videoPath in a new
 * MediaMetadataRetriever and hands the opened retriever to block.
 */
package tai.mengzhu.circle.util;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

import tai.mengzhu.circle.App;

final class RetrieverSetup extends Lambda implements Function0 {
    final String videoPath;
    
    final Function1 block;

    RetrieverSetup(String videoPath, Function1 block) {
        super(0);

        this.videoPath = videoPath;
        this.block = block;
    }
    
    @Override
    public Object invoke() {
        setupRetriever();

        return Unit.INSTANCE;
    }

    public final void setupRetriever(){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // The scheme check is case-sensitive, so a path starting "HTTPS:" takes the
                    // Uri branch.
                    if (videoPath.startsWith("http:") || videoPath.startsWith("https:")) {
                        // Network sources go through the header-map overload, here with no extra
                        // headers.
                        retriever.setDataSource(videoPath, new HashMap<String, String>());
                    } else {
                        retriever.setDataSource(App.getContext(), Uri.parse(videoPath));
                    }
                } catch (RuntimeException e) {
                    // A source that cannot be opened: the retriever is released and block is not called.
                    e.printStackTrace();
                    try {
                        retriever.release();
                    } catch (java.io.IOException ignored) {
                    }
                    return;
                }
                // From here the retriever belongs to block, which must release it; FrameExtractor
                // does so after sampling.
                block.invoke(retriever);
    }
}
