/*
 * A Kotlin-style one-argument function that takes a MediaMetadataRetriever and pulls one frame per
 * whole second of the video. It passes each non-null bitmap to block and then releases the
 * retriever.
 */
package tai.mengzhu.circle.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class FrameExtractor extends Lambda implements Function1 {
    FrameExtractor(Function1 block) {
        super(1);

        this.block = block;
    }

    @Override
    public Object invoke(Object p1) {
        this.extractFrames((MediaMetadataRetriever) p1);
        return Unit.INSTANCE;
    }

    public final void extractFrames(MediaMetadataRetriever retriever){
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null) {
                    long durationMs = Long.parseLong(duration);
                    // Samples seconds 1, 2 and so on, strictly below the duration: 3500 ms gives
                    // seconds 1, 2 and 3; exactly 3000 ms gives only 1 and 2; under 1000 ms gives
                    // none.
                    for (int i = 1; i * 1000L < durationMs; i++) {
                        // getFrameAtTime takes microseconds, hence seconds times 1000 times 1000;
                        // OPTION_PREVIOUS_SYNC picks the nearest key frame at or before that time.
                        Bitmap frameAtTime = retriever.getFrameAtTime(i * 1000L * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                        if (frameAtTime != null) {
                            block.invoke(frameAtTime);
                        }
                    }
                }
                // Released also when the video reports no duration.
                try {
                    retriever.release();
                } catch (java.io.IOException ignored) {
                }
    }

    
    final Function1 block;
}
