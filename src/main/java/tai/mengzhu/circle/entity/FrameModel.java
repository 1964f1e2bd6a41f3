/*
 * Describes frame and sticker choices as two drawable ids, a small icon and a big one. The static
 * loadFrame and loadSticker forward to the single Companion instance, which builds a new list on
 * each call. loadFrame returns an empty list every time. loadSticker returns 25 entries made with
 * the one-argument constructor, so each sticker uses the same id for both icon and iconBig.
 */
package tai.mengzhu.circle.entity;

import com.aaiiu.iknpn.aj.R;

import java.util.ArrayList;

public final class FrameModel {

    public static final Companion Companion = new Companion();

    private final int icon;
    private final int iconBig;

    /**
     * Delegates with the same id twice, so getIcon and getIconBig return equal values for entries
     * built this way.
     */
    public FrameModel(int icon) {
        this(icon, icon);
    }

    /**
     * Both ids are stored as given; nothing checks that they name real drawables.
     */
    public FrameModel(int icon, int iconBig) {
        this.icon = icon;
        this.iconBig = iconBig;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final int getIconBig() {
        return this.iconBig;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Returns a fresh, empty, modifiable list, so a caller iterating it gets no items.
         */
        public final ArrayList<FrameModel> loadFrame() {
            return new ArrayList<>();
        }

        /**
         * Additions run in a fixed order that callers receive unchanged, e.g. position 0 is
         * sticker20 and position 4 is sticker25.
         */
        public final ArrayList<FrameModel> loadSticker() {
            ArrayList<FrameModel> arrayList = new ArrayList<>();
            arrayList.add(new FrameModel(R.mipmap.sticker20));
            arrayList.add(new FrameModel(R.mipmap.sticker21));
            arrayList.add(new FrameModel(R.mipmap.sticker22));
            arrayList.add(new FrameModel(R.mipmap.sticker23));
            arrayList.add(new FrameModel(R.mipmap.sticker25));
            arrayList.add(new FrameModel(R.mipmap.sticker26));
            arrayList.add(new FrameModel(R.mipmap.sticker27));
            arrayList.add(new FrameModel(R.mipmap.sticker28));
            arrayList.add(new FrameModel(R.mipmap.sticker29));
            arrayList.add(new FrameModel(R.mipmap.sticker30));
            arrayList.add(new FrameModel(R.mipmap.sticker31));
            arrayList.add(new FrameModel(R.mipmap.sticker32));
            arrayList.add(new FrameModel(R.mipmap.sticker33));
            arrayList.add(new FrameModel(R.mipmap.sticker34));
            arrayList.add(new FrameModel(R.mipmap.sticker35));
            arrayList.add(new FrameModel(R.mipmap.sticker36));
            arrayList.add(new FrameModel(R.mipmap.sticker37));
            arrayList.add(new FrameModel(R.mipmap.sticker38));
            arrayList.add(new FrameModel(R.mipmap.sticker39));
            arrayList.add(new FrameModel(R.mipmap.sticker40));
            arrayList.add(new FrameModel(R.mipmap.sticker41));
            arrayList.add(new FrameModel(R.mipmap.sticker42));
            arrayList.add(new FrameModel(R.mipmap.sticker43));
            arrayList.add(new FrameModel(R.mipmap.sticker44));
            arrayList.add(new FrameModel(R.mipmap.sticker45));
            return arrayList;
        }
    }

    public static final ArrayList<FrameModel> loadFrame() {
        return Companion.loadFrame();
    }

    public static final ArrayList<FrameModel> loadSticker() {
        return Companion.loadSticker();
    }
}
