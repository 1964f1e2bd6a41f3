package tai.mengzhu.circle.fragment;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.aaiiu.iknpn.aj.R;
import com.quexin.pickmedialib.PickerMediaContract;
import com.quexin.pickmedialib.PickerMediaParameter;
import com.quexin.pickmedialib.PickerMediaResult;

import java.util.ArrayList;

import tai.mengzhu.circle.activty.AddFilterActivity;
import tai.mengzhu.circle.activty.BeautifyActivity;
import tai.mengzhu.circle.activty.FilterActivity;
import tai.mengzhu.circle.activty.IconActivity;
import tai.mengzhu.circle.activty.JoinerActivity;
import tai.mengzhu.circle.activty.MirrorActivity;
import tai.mengzhu.circle.ad.AdFragment;

/**
 * Tools tab. Each tap stores its entry in clickAction, then calls showAd(); openSelectedPage()
 * opens the clips or the filter styles, or asks the picker for the video(s) the entry works on.
 */
public class Tab3Fragment extends AdFragment {
    private static final int MATERIAL = 0, FILTER_STYLE = 1, FILTER = 2, MIRROR = 3, JOINER = 4, EDIT = 5;

    // Entry to open once the ad flow finishes, -1 for none
    int clickAction = -1;
    // The joiner's picks so far, in order
    private final ArrayList<String> joinerPaths = new ArrayList<>();
    // Registered while the fragment is created; registering later throws.
    private final ActivityResultLauncher<PickerMediaParameter> pickerLauncher = registerForActivityResult(new PickerMediaContract(), this::onPickerResult);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab3;
    }

    @Override
    protected void initView() {
        // An entry's code is its position here, in the order of the constants above.
        int[] entryIds = {R.id.tv_material, R.id.tv_filter_style, R.id.tv_filter, R.id.tv_mirror, R.id.tv_joiner, R.id.tv_edit};
        for (int i = 0; i < entryIds.length; i++) {
            int entry = i;
            requireView().findViewById(entryIds[i]).setOnClickListener(v -> {
                clickAction = entry;
                showAd();
            });
        }
    }

    @Override
    protected void openSelectedPage() {
        if (clickAction == MATERIAL) {
            startActivity(new Intent(context, IconActivity.class));
        } else if (clickAction == FILTER_STYLE) {
            startActivity(new Intent(context, AddFilterActivity.class));
        } else if (clickAction >= FILTER) {
            joinerPaths.clear();
            pick(clickAction);
        }
    }

    private void pick(int entry) {
        pickerLauncher.launch(new PickerMediaParameter().video().requestCode(entry));
    }

    /** A cancelled pick returns nothing and opens nothing. */
    private void onPickerResult(PickerMediaResult result) {
        if (!result.isPicked()) return;
        String path = result.getResultData().get(0).getPath();
        switch (result.getRequestCode()) {
            case FILTER:
                FilterActivity.Launcher.start(context, path);
                break;
            case MIRROR:
                MirrorActivity.Launcher.start(context, path);
                break;
            case JOINER:
                joinerPaths.add(path);
                if (joinerPaths.size() < 2) {
                    pick(JOINER);
                } else {
                    JoinerActivity.Companion.start(context, new ArrayList<>(joinerPaths));
                }
                break;
            case EDIT:
                BeautifyActivity.Companion.start(context, path, 8);
                break;
        }
    }
}
