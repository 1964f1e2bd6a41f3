/*
 * Plays a chosen video through a filter-capable preview view, lets the user pick a filter, and
 * exports a filtered MP4 copy. The player is set up only once the preview view hands over its
 * SurfaceTexture. The prepared callback then starts playback, starts the progress loop, records
 * the source size as the output resolution and fits the view to the video's aspect ratio. Picking
 * a filter updates the shared filterConfig, which drives both the live preview and the
 * VideoComposer export in onStoragePermitted. Lifecycle callbacks pause and resume the player and
 * progress loop, and onDestroy cancels any export and releases the player.
 */
package tai.mengzhu.circle.activty

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Surface
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.aaiiu.iknpn.aj.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.marvhong.videoeffect.Resolution
import com.marvhong.videoeffect.composer.VideoComposer
import com.quexin.pickmedialib.FileUtils
import com.quexin.pickmedialib.MediaUtils

import kotlinx.android.synthetic.main.activity_fun_filter.*
import org.jetbrains.anko.startActivity

import tai.mengzhu.circle.App
import tai.mengzhu.circle.adapter.FilterAdapter
import tai.mengzhu.circle.entity.FilterModel

@SuppressLint("all")
class FilterActivity : BaseFunActivity() {

    override fun getLayoutId(): Int = R.layout.activity_fun_filter

    override fun init() {
        setupTopBar(topBar, "视频滤镜")
        // Setup runs only when parseVideoPath returns true; otherwise no data source is set and
        // the filter list is never built.
        if (parseVideoPath()) {
            filterConfig.srcPath = videoPath

            // MediaPlayer needs a Surface to render to, so player setup is deferred until the view
            // reports its SurfaceTexture.
            video_view.init(object : com.marvhong.videoeffect.SurfaceCreatedListener {
                override fun onSurfaceCreated(surfaceTexture: SurfaceTexture) {
                    setupVideoPlayer(surfaceTexture)
                }
            })

            setupFilterList()
        }
        // The progress loop stops itself once it sees the player paused, so resuming playback must
        // call scheduleNext again to restart it.
        playPauseView.setOnClickListener {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            } else {
                mediaPlayer.start()
                progressHandler.scheduleNext()
            }
        }
        loadBanner(ad_parent, ad_container)
    }

    private var videoProcessor: VideoComposer? = null

    /** 播放进度刷新 */
    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {
        /**
         * Re-posted every 50 ms while playing, so the time label and icon keep refreshing until
         * playback stops.
         */
        private val tick = Runnable { scheduleNext() }

        fun scheduleNext() {
            sendEmptyMessage(0)
        }

        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // When the player is not playing, nothing is re-posted, which ends the loop and leaves
            // the play icon showing.
            if (mediaPlayer.isPlaying) {
                playPauseView.setImageResource(R.mipmap.ic_video_pause)
                currentPosition = mediaPlayer.currentPosition
                // The label reads as current time, a slash, then the total duration cached by the
                // prepared callback.
                tv_time.text = MediaUtils.formatDuration(currentPosition.toLong()) + "/" + durationText
                postDelayed(tick, 50)
            } else {
                playPauseView.setImageResource(R.mipmap.ic_video_play)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupVideoPlayer(surfaceTexture: SurfaceTexture) {
        try {
            mediaPlayer.setDataSource(videoPath)
            val surface = Surface(surfaceTexture)
            mediaPlayer.setSurface(surface)
            surface.release()
            mediaPlayer.isLooping = true

            // 只处理第一次 onPrepared 回调
            var prepared = false
            mediaPlayer.setOnPreparedListener {
                if (!prepared) {
                    prepared = true
                    durationText = MediaUtils.formatDuration(it.duration.toLong())
                    tv_time.text = "00:00/$durationText"
                    mediaPlayer.start()
                    progressHandler.scheduleNext()
                    // The export keeps the source's pixel dimensions.
                    filterConfig.outputResolution = Resolution(it.videoWidth, it.videoHeight)
                    val layoutParams = video_view.layoutParams
                    val videoProportion = it.videoWidth.toFloat() / it.videoHeight.toFloat()
                    val screenProportion = video_view.width.toFloat() / video_view.height
                    // Fits the video inside the view. A 1920x1080 video (ratio 1.78) in a
                    // 1080x1920 view (ratio 0.56) is wider, so it gets width 1080 and height
                    // 1080/1.78 ≈ 607. A 720x1280 video (0.5625) in a 1080x1500 view (0.72) gets
                    // height 1500 and width 0.5625×1500 ≈ 843.
                    if (videoProportion > screenProportion) {
                        layoutParams.width = video_view.width
                        layoutParams.height = (video_view.width.toFloat() / videoProportion).toInt()
                    } else {
                        layoutParams.width = (videoProportion * video_view.height.toFloat()).toInt()
                        layoutParams.height = video_view.height
                    }
                    video_view.layoutParams = layoutParams
                }
            }

            mediaPlayer.isLooping = true
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorOn(topBar, "加载视频失败！")
        }

        playPauseView.setOnClickListener {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            } else {
                mediaPlayer.start()
                progressHandler.scheduleNext()
            }
        }
    }

    /** 滤镜列表及点击切换滤镜 */
    private lateinit var adapter: FilterAdapter
    /**
     * Tapping an item builds a filter from that item's filterType and applies it to both
     * filterConfig and the preview, but only when updateCheckPosition returns true.
     */
    private fun setupFilterList() {
        adapter = FilterAdapter(ContextCompat.getColor(this, R.color.colorPrimary))
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (this@FilterActivity.adapter.updateCheckPosition(position)) {
                    filterConfig.filter = com.marvhong.videoeffect.helper.FilterFactory.createFilter(
                        this@FilterActivity.adapter.getItem(
                            position
                        ).filterType
                    )
                    video_view.setFilter(filterConfig.filter)
                }
            }
        })
        recycler_filter.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_filter.adapter = adapter
        // 关闭 item 变化动画
        (recycler_filter.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        // A preset filter index hides the list and its background, then applies
        // FilterModel.loadFilter()[position] directly; that index must be within the list's range.
        if (position != -1) {
            recycler_filter.visibility = View.GONE
            bgv.visibility = View.GONE
            adapter.updateCheckPosition(position)
            Log.d("89757", "clickPos =: $position")
            filterConfig.filter =
                com.marvhong.videoeffect.helper.FilterFactory.createFilter(FilterModel.loadFilter()[position].filterType)
            Log.d("89757", "滤镜: " + filterConfig.filter)
            video_view.setFilter(filterConfig.filter)
        } else {
            recycler_filter.visibility = View.VISIBLE
            bgv.visibility = View.VISIBLE
        }
    }

    /**
     * Playback position in milliseconds. The progress loop and onPause save it, and onResume seeks
     * back to it.
     */
    private var currentPosition = 0

    private var durationText = "00:00"

    /**
     * Shared by preview and export: srcPath, outputResolution, filter and destPath are all filled
     * in before VideoComposer reads it.
     */
    private val filterConfig = com.marvhong.videoeffect.VideoEffectConfig()
    private val progressHandler = ProgressHandler()
    private val mediaPlayer = MediaPlayer()

    override fun onStoragePermitted() {
        // Check position 0 is treated as no filter, so the export is skipped.
        if (adapter.getCheckPosition() == 0) {
            showTopBarTip(topBar, "未选择滤镜，无需保存")
            return
        }
        if (mediaPlayer.isPlaying) mediaPlayer.pause()
        showLoading("正在处理...")

        // Each export gets a new file under the app's save path, named video_ plus a generated
        // name plus .mp4.
        filterConfig.destPath = App.getContext().savePath + "/video_" + FileUtils.createFileName() + ".mp4"
        val composer = VideoComposer(filterConfig)
        composer.setListener(object : VideoComposer.Listener {
            override fun onProgress(progress: Double) {
                System.out.println("doFilter---onProgress: $progress")
            }

            // Composer callbacks may arrive off the main thread, so UI work is posted with
            // runOnUiThread; on failure the partial output file is deleted.
            override fun onFailed(exception: Exception) {
                println("doFilter---onFailed()")
                runOnUiThread {
                    hideLoading()
                    FileUtils.deleteFile(filterConfig.destPath)
                    showTip(topBar, "保存失败！视频可能被处理过")
                }
            }

            // On success the new file is registered with the system media library before the
            // activity closes.
            override fun onCompleted() {
                println("doFilter---onCompleted")
                runOnUiThread {
                    hideLoading()
                    MediaUtils.refreshSystemMedia(this@FilterActivity.mContext, filterConfig.destPath)
                    Toast.makeText(this@FilterActivity, "保存成功", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        })
        composer.start()
        // Kept so onDestroy can cancel an export still in progress.
        videoProcessor = composer
    }

    override fun onDestroy() {
        videoProcessor?.cancel()
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Saves the position before pausing so onResume can seek back to the same spot.
     */
    override fun onPause() {
        super.onPause()
        if (mediaPlayer.isPlaying) {
            currentPosition = mediaPlayer.currentPosition
            mediaPlayer.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!mediaPlayer.isPlaying) {
            mediaPlayer.seekTo(currentPosition)
            mediaPlayer.start()
            // The progress loop ended when onPause paused playback.
            progressHandler.scheduleNext()
        }
    }

    /**
     * Both launchers pass the path under "videoPath"; startWithFilter also passes the filter index
     * under "pos". A null context starts nothing.
     */
    companion object Launcher {
        fun start(context: Context?, videoPath: String) {
            context?.startActivity<FilterActivity>("videoPath" to videoPath)
        }

        fun startWithFilter(context: Context?, videoPath: String, pos: Int) {
            context?.startActivity<FilterActivity>("videoPath" to videoPath, "pos" to pos)
        }
    }
}
