/*
 * Builds the list of video filter choices for selection, each pairing a library FilterType with a
 * display title read from string resources through App's context and an icon resource id. The
 * static loadFilter forwards to the single Companion instance, which walks a fixed array of
 * fourteen filter types and returns a new list on every call. Entries cannot be changed once
 * built.
 */
package tai.mengzhu.circle.entity;

import com.marvhong.videoeffect.FilterType;
import com.marvhong.videoeffect.helper.FilterTypeHelper;

import java.util.ArrayList;

import tai.mengzhu.circle.App;

public final class FilterModel {

    /**
     * The only Companion instance, since its constructor is private; the static loadFilter below
     * delegates to it.
     */
    public static final Companion Companion = new Companion();

    private final FilterType filterType;
    private final int icon;
    private final String title;

    public FilterModel(String title, int icon, FilterType filterType) {
        this.title = title;
        this.icon = icon;
        this.filterType = filterType;
    }

    public final FilterType getFilterType() {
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
         * List order follows the array order, so index 0 is always FilterType.NONE and index 13 is
         * CGACOLORSPACE.
         */
        public final ArrayList<FilterModel> loadFilter() {
            ArrayList<FilterModel> arrayList = new ArrayList<>();
            // One entry per supported filter, with its localized name and icon
            for (FilterType filterType : new FilterType[]{FilterType.NONE, FilterType.INVERT, FilterType.SEPIA,
                    FilterType.BLACKANDWHITE, FilterType.TEMPERATURE, FilterType.OVERLAY, FilterType.BARRELBLUR,
                    FilterType.POSTERIZE, FilterType.CONTRAST, FilterType.GAMMA, FilterType.HUE,
                    FilterType.CROSSPROCESS, FilterType.GRAYSCALE, FilterType.CGACOLORSPACE}) {
                // The title is looked up through App's context each time loadFilter runs, not
                // cached, so it reflects the string resources at call time.
                String title = App.getContext().getString(FilterTypeHelper.getFilterNameRes(filterType));
                arrayList.add(new FilterModel(title, FilterTypeHelper.getFilterIconRes(filterType), filterType));
            }
            return arrayList;
        }
    }

    public static final ArrayList<FilterModel> loadFilter() {
        return Companion.loadFilter();
    }
}
