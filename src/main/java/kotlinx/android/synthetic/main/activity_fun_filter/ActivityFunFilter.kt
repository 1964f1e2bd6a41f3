// The views of activity_fun_filter under their ids, as the Kotlin Android Extensions plugin
// would generate them for an Activity.
package kotlinx.android.synthetic.main.activity_fun_filter

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aaiiu.iknpn.aj.R
import com.marvhong.videoeffect.GlVideoView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Each property is an ordinary getter: every read calls findViewById on the Activity again, so
 * nothing is cached, and a read only finds a view once the layout that holds that id is the
 * content view.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById<QMUITopBarLayout>(R.id.topBar)
val Activity.video_view: GlVideoView get() = findViewById<GlVideoView>(R.id.video_view)
val Activity.playPauseView: ImageView get() = findViewById<ImageView>(R.id.playPauseView)
val Activity.ad_parent: FrameLayout get() = findViewById<FrameLayout>(R.id.ad_parent)
val Activity.ad_container: FrameLayout get() = findViewById<FrameLayout>(R.id.ad_container)
val Activity.tv_time: TextView get() = findViewById<TextView>(R.id.tv_time)
val Activity.recycler_filter: RecyclerView get() = findViewById<RecyclerView>(R.id.recycler_filter)
/**
 * bgv is typed as a plain View, so callers get only View methods on it without a cast.
 */
val Activity.bgv: View get() = findViewById<View>(R.id.bgv)
