/*
 * Plays a video into a square TextureView through a Matrix that letterboxes it and can flip it
 * horizontally, and exports a copy through VideoEditor. The surface callback builds the
 * MediaPlayer. Its prepared callback sizes the seek bar and calls layoutTexture, which rebuilds
 * the shared matrix, while the mirror button composes further flips onto that same matrix.
 * savedPosition, in milliseconds like the seek bar, carries the resume point between play/pause
 * taps, seek-bar drags, lifecycle pauses and surface rebuilds. ProgressHandler polls the player on
 * the main looper to move the seek bar while it plays.
 */
package tai.mengzhu.circle.activty

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.aaiiu.iknpn.aj.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.DateUtils
import com.quexin.pickmedialib.PreviewVideoActivity

import videoeditor.VideoEditor
import videoeditor.VideoSource

import org.jetbrains.anko.startActivity

import tai.mengzhu.circle.App
import tai.mengzhu.circle.R as CircleR
import tai.mengzhu.circle.util.VideoUtils

class MirrorActivity : BaseFunActivity(), TextureView.SurfaceTextureListener {

    /**
     * Created in bindListeners, so it exists only once init has passed the path check.
     */
    private lateinit var handler: ProgressHandler
    /**
     * Side in pixels of the square texture view, set by layoutTexture. It is 0 until then, so a
     * mirror tap before prepare pivots at x 0, which layoutTexture's reset later discards.
     */
    private var viewSize = 0f
    /**
     * Wraps the SurfaceTexture handed to onSurfaceTextureAvailable and is released when that
     * texture is destroyed.
     */
    private var surface: Surface? = null
    private var player: MediaPlayer? = null
    /**
     * Position in milliseconds for the next start, resume or prepare; it is 100 at launch and
     * after each finished playback.
     */
    private var savedPosition = 100
    /**
     * Shared by layoutTexture, which rebuilds it, and the mirror button, which composes flips onto
     * it.
     */
    private val matrix = Matrix()
    /**
     * Starts true: while it is true, layoutTexture bakes a negative x scale into matrix.
     */
    private var mirrored = true

    private fun bindListeners() {
        handler = ProgressHandler()
        findViewById<TextureView>(CircleR.id.texture_view).surfaceTextureListener = this
        findViewById<QMUIAlphaImageButton>(CircleR.id.qib_play).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The elvis branch runs only when player is null, because the let block always
                // yields Unit. Player is null before the surface exists and after it is destroyed.
                player?.let {
                    if (it.isPlaying) {
                        // The position must be kept before pausing, because the poll loop's next
                        // tick sees playback stopped and rewinds the player to 100 ms.
                        savedPosition = player!!.currentPosition
                        player!!.pause()
                        findViewById<QMUIAlphaImageButton>(CircleR.id.qib_play).setImageResource(R.mipmap.ic_play)
                    } else {
                        // Restores the kept point and shows it on the seek bar, then restarts the
                        // poll loop, which ended when playback stopped.
                        player!!.seekTo(savedPosition)
                        findViewById<SeekBar>(CircleR.id.seek_bar).progress = savedPosition
                        player!!.start()
                        findViewById<QMUIAlphaImageButton>(CircleR.id.qib_play).setImageResource(R.mipmap.ic_pause)
                        handler.requestUpdate()
                    }
                } ?: Toast.makeText(this@MirrorActivity, "加载视频失败！", Toast.LENGTH_SHORT).show()
            }
        })
        findViewById<QMUIAlphaImageButton>(CircleR.id.qib_mirror).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The flag keeps a later layoutTexture consistent with the screen; the button is
                // tinted white while the flip is off.
                mirrored = !mirrored
                if (mirrored) {
                    findViewById<QMUIAlphaImageButton>(CircleR.id.qib_mirror).setColorFilter(Color.TRANSPARENT)
                } else {
                    findViewById<QMUIAlphaImageButton>(CircleR.id.qib_mirror).setColorFilter(Color.WHITE)
                }
                // Flips the current transform about the vertical line x = viewSize / 2 instead of
                // rebuilding it, so two taps cancel. With viewSize 1080, x 236.25 maps to 843.75.
                matrix.postScale(-1f, 1f, viewSize / 2, 0f)
                findViewById<TextureView>(CircleR.id.texture_view).setTransform(matrix)
                findViewById<TextureView>(CircleR.id.texture_view).postInvalidate()
            }
        })
        // Pauses playback before asking for storage permission; the export itself runs in
        // onStoragePermitted.
        findViewById<QMUITopBarLayout>(CircleR.id.topBar).addRightImageButton(R.mipmap.icon_export, R.id.topbar_right_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                player?.let {
                    if (it.isPlaying) {
                        it.pause()
                    }
                }
                findViewById<QMUIAlphaImageButton>(CircleR.id.qib_play).setImageResource(R.mipmap.ic_play)
                requestStoragePermission()
            }
        })
    }

    @SuppressLint("HandlerLeak")
    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {

        /**
         * Each call starts one polling tick on the main looper; the tick re-arms itself every 50
         * ms only while playback continues.
         */
        fun requestUpdate() {
            sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            // Seek bar max is the duration in milliseconds, so the position goes into progress
            // unchanged.
            findViewById<SeekBar>(CircleR.id.seek_bar).progress = player!!.currentPosition
            // Example with a 10000 ms video: at 9980 ms another tick is scheduled; once the
            // position reaches 10000 or playback stops, the else branch runs.
            if (player!!.isPlaying && player!!.currentPosition < findViewById<SeekBar>(CircleR.id.seek_bar).max) {
                postDelayed(updateTask, 50)
            } else {
                // Reached when paused or at the end; the player is rewound to 100 ms and the seek
                // bar shows 100. Still playing here means the end, so the next play starts at 100 ms too.
                if (player!!.isPlaying) {
                    player!!.pause()
                    savedPosition = 100
                }
                //没有播放或者已播放完成
                findViewById<QMUIAlphaImageButton>(CircleR.id.qib_play).setImageResource(R.mipmap.ic_play)
                findViewById<SeekBar>(CircleR.id.seek_bar).progress = 100
                player!!.seekTo(findViewById<SeekBar>(CircleR.id.seek_bar).progress)

            }
        }

        /**
         * Re-enters through a message rather than calling handleMessage directly, so every tick is
         * dispatched by the main looper.
         */
        private val updateTask: Runnable = object : Runnable {
            override fun run() {
                requestUpdate()
            }
        }
    }

    private fun layoutTexture() {
        // Takes the smaller side, so the view becomes a square that fits its current bounds; the
        // layout params cast needs a FrameLayout parent.
        viewSize = Math.min(findViewById<TextureView>(CircleR.id.texture_view).width, findViewById<TextureView>(CircleR.id.texture_view).height).toFloat()
        val layoutParams = findViewById<TextureView>(CircleR.id.texture_view).layoutParams as FrameLayout.LayoutParams
        layoutParams.height = viewSize.toInt()
        layoutParams.width = viewSize.toInt()
        findViewById<TextureView>(CircleR.id.texture_view).layoutParams = layoutParams
        // Read after prepare, because this runs from onPrepared, so the player reports the video's
        // dimensions.
        val videoWidth = player!!.videoWidth.toFloat() // 视频原始宽度
        val videoHeight = player!!.videoHeight.toFloat() // 视频原始高度
        // The smaller of the two ratios fits the whole frame inside the square. For example, a
        // 720x1280 video in a 1080 view gives ratios 1.5 and 0.84375, so 0.84375 is used and the
        // frame becomes 607.5x1080, spanning x 236.25 to 843.75.
        val scaleX = viewSize / videoWidth // 宽度缩放率
        val scaleY = viewSize / videoHeight // 高度缩放率
        // matrix is reset first, so a new surface or an earlier mirror tap does not compose onto
        // it. Points get preScale first, then preTranslate, then postScale. Example with
        // view 1080 and video 1920x1080: x is stretched back by 1920/1080 to native width, then
        // shifted by -420 so it spans -420..1500 around centre 540, then scaled by -0.5625 about
        // (540, 540), giving a mirrored 1080x607.5 letterboxed frame.
        matrix.reset()
        matrix.preTranslate(
                (viewSize - videoWidth) / 2, // 将视频中心平移到原点处
                (viewSize - videoHeight) / 2 // 此时平移后应该使用原始尺寸
        )
        matrix.preScale(
                videoWidth / viewSize, // 根据控件尺寸缩放
                videoHeight / viewSize // 此时缩放应该使用控件尺寸
        ) // 每个绘制相对于原点
        // 在缩放前进行平移，平移不能使用缩放后的尺寸
        matrix.postScale(
                (if (mirrored) -1 else 1) * Math.min(scaleX, scaleY), // 根据最小的缩放率计算实际缩放率
                Math.min(scaleX, scaleY), // 负号为添加镜像
                viewSize / 2, viewSize / 2 // 绘制结束后移动到控件中心
        )
        findViewById<TextureView>(CircleR.id.texture_view).setTransform(matrix)
        findViewById<TextureView>(CircleR.id.texture_view).postInvalidate()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_function_mirror
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(CircleR.id.topBar).setTitle("视频镜像")
        findViewById<QMUITopBarLayout>(CircleR.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        // On a bad path the activity finishes before bindListeners, so no surface listener is set
        // and no player is created.
        if (!parseVideoPath()) {
            Toast.makeText(this, "视频地址有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        loadBanner(findViewById<FrameLayout>(CircleR.id.container_first), findViewById<FrameLayout>(CircleR.id.container_second))
        bindListeners()
    }

    override fun onStoragePermitted() {
        showProcessing()
        val path = App.getContext().savePath
        val time = DateUtils.getCurrentTime("yyyyMMdd_HHmmss")
        // Keeps the source's extension from its last dot, so a .mp4 source is saved as
        // vid_<time>.mp4 under the app's save path.
        val outputPath = path + "/vid_" + time + videoPath.substring(videoPath.lastIndexOf("."))
        val source = VideoSource(videoPath)
        source.rotation(0, true)
        // The success branch opens the exported file in PreviewVideoActivity; the failure branch
        // here does nothing.
        VideoEditor.exec(source, VideoEditor.OutputOption(outputPath), createSaveCallback(outputPath, true, object : BaseFunActivity.Callback {
            override fun onFailure() {

            }

            override fun success() {
                PreviewVideoActivity.show(activity, outputPath)
            }

        }))
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        System.out.println("onSurfaceTextureAvailable")
        // A fresh Surface and MediaPlayer are built for every available texture, because
        // onSurfaceTextureDestroyed releases both.
        this.surface = Surface(surface)
        this.player = MediaPlayer()
        this.player?.setDataSource(videoPath)
        this.player?.setSurface(this.surface)
        // Both listeners are registered before prepare() is called at the end.
        this.player?.setOnPreparedListener(
                object : MediaPlayer.OnPreparedListener {
                    override fun onPrepared(mp: MediaPlayer) {
                        // Seeks to the resume point, which is 100 ms at first or the value kept by
                        // onPause, so a rebuilt player continues where the old one stopped.
                        this@MirrorActivity.player?.seekTo(savedPosition)
                        findViewById<TextView>(CircleR.id.tv_time1).text = VideoUtils.formatDuration(0)
                        findViewById<TextView>(CircleR.id.tv_time2).text = VideoUtils.formatDuration(mp.duration.toLong())
                        // Setting max to the duration puts seek bar progress and player position
                        // on the same millisecond scale.
                        findViewById<SeekBar>(CircleR.id.seek_bar).max = mp.duration
                        findViewById<SeekBar>(CircleR.id.seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                                findViewById<TextView>(CircleR.id.tv_time1).text = VideoUtils.formatDuration(progress.toLong())
                            }

                            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                            }

                            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                                // Seeks only when the drag ends; onProgressChanged updates only
                                // the time label. The next play starts from the chosen point.
                                savedPosition = findViewById<SeekBar>(CircleR.id.seek_bar).progress
                                this@MirrorActivity.player?.seekTo(savedPosition)
                            }
                        })
                        // Runs last, once the video size is known, to square the view and build
                        // the matrix.
                        this@MirrorActivity.layoutTexture()
                    }
                })
        this.player?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {

            override fun onCompletion(mp: MediaPlayer?) {
                System.out.println("setOnCompletionListener")
                // Resets the start point, so the next play tap begins again at 100 ms.
                savedPosition = 100
                findViewById<QMUIAlphaImageButton>(CircleR.id.qib_play).setImageResource(R.mipmap.ic_play)
            }
        })
        this.player?.prepare()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        System.out.println("onSurfaceTextureSizeChanged")
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        System.out.println("onSurfaceTextureUpdated")
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        System.out.println("onSurfaceTextureDestroyed")
        // Returning true below tells the TextureView to release the SurfaceTexture itself; only
        // the Surface wrapper is released here.
        this.surface?.release()
        this.surface = null
        if (player?.isPlaying == true) {
            player?.stop()
        }
        // Released even when onPause has already paused it; a new surface makes a new player.
        player?.release()
        player = null
        return true
    }

    override fun onResume() {
        super.onResume()
        // Player is null when the surface was destroyed while away. In that case the next
        // onPrepared applies savedPosition instead.
        if (player != null) {
            player!!.seekTo(savedPosition)
        }
    }

    override fun onPause() {
        // Taken from the seek bar, which lags the player by up to one 50 ms tick or holds the last
        // drag.
        savedPosition = findViewById<SeekBar>(CircleR.id.seek_bar).progress
        if (player != null && player!!.isPlaying) {
            player!!.pause()
            findViewById<QMUIAlphaImageButton>(CircleR.id.qib_play).setImageResource(R.mipmap.ic_play)
        }
        super.onPause()
    }

    companion object Launcher {
        /**
         * Opens the activity with the path as the "videoPath" extra.
         */
        fun start(context: Context, path: String) {
            context.startActivity<MirrorActivity>("videoPath" to path)
        }
    }
}
