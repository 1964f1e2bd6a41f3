package tai.mengzhu.circle.entity;

import com.marvhong.videoeffect.i.a;
import com.marvhong.videoeffect.i.b;

import java.util.ArrayList;

import tai.mengzhu.circle.App;

/**
 * Immutable pairing of a display title, an icon resource id and a filter type. Callers receive
 * entries in the order of the array in loadFilter.
 */
public final class FilterModel {

    public static final Companion Companion = new Companion();

    private final b filterType;
    private final int icon;
    private final String title;

    public FilterModel(String title, int icon, b filterType) {
        this.title = title;
        this.icon = icon;
        this.filterType = filterType;
    }

    public final b getFilterType() {
        return this.filterType;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final String getTitle() {
        return this.title;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Builds a new list on every call. Each title is read through App.getContext(), so an
         * application context must exist before this runs.
         */
        public final ArrayList<FilterModel> loadFilter() {
            ArrayList<FilterModel> arrayList = new ArrayList<>();
            // One entry per supported filter, with its localized name and icon
            for (b filterType : new b[]{b.NONE, b.INVERT, b.SEPIA, b.BLACKANDWHITE, b.TEMPERATURE, b.OVERLAY, b.BARRELBLUR, b.POSTERIZE, b.CONTRAST, b.GAMMA, b.HUE, b.CROSSPROCESS, b.GRAYSCALE, b.CGACOLORSPACE}) {
                String string = App.getContext().getString(a.a(filterType));
                arrayList.add(new FilterModel(string, a.b(filterType), filterType));
            }
            return arrayList;
        }
    }

    /**
     * Static forwarder, so Java callers can skip the Companion instance.
     */
    public static final ArrayList<FilterModel> loadFilter() {
        return Companion.loadFilter();
    }
}
