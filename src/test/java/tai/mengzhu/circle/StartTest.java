/*
 * Launches MainActivity and prints the visible view tree of the first screen, with ids and texts,
 * to standard output. It checks the home tiles and the four tabs, and that the bundled clips were
 * copied to the material path with content. It then switches to the record tab and checks its
 * remaining-memory label.
 */
package tai.mengzhu.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aaiiu.iknpn.aj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import tai.mengzhu.circle.activty.MainActivity;
import tai.mengzhu.circle.entity.IconModel;

/** Starts the app as its launcher does and prints what the first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the work posted during setup before the tree is printed.
        ShadowLooper.idleMainLooper();
        View root = activity.findViewById(android.R.id.content);
        System.out.println("First screen of " + activity.getString(R.string.app_name) + ":");
        print(root, "  ");

        assertNotNull(activity.findViewById(R.id.bgv));
        RecyclerView tabs = activity.findViewById(R.id.tabList);
        assertEquals(4, tabs.getAdapter().getItemCount());
        assertTrue(new File(App.getContext().getMaterialPath(), "v20.mp4").length() > 0);
        // getZc entries can share a path, so distinct() counts unique paths whose files exist with
        // content; 8 are expected.
        assertEquals(8, IconModel.getZc().stream().map(m -> m.path).filter(p -> new File(p).length() > 0).distinct().count());
        assertTrue(new File(App.getContext().getMaterialPath(), "end1.mp4").length() > 0);

        // No idle follows the click, so the label must be shown at once.
        activity.findViewById(R.id.tab_record).performClick();
        TextView memory = activity.findViewById(R.id.tv_memory);
        assertTrue(memory.isShown());
        assertTrue(memory.getText().toString().startsWith("剩余内存 "));
        System.out.println("Second tab: " + memory.getText());
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with its whole subtree; isShown is also false for
        // children of hidden parents.
        if (!view.isShown()) return;
        // Ids are printed as resource entry names; views with no id print no name.
        String name = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (name.isEmpty() ? "" : " #" + name) + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level down adds two spaces of indent.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
