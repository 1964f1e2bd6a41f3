/*
 * Runs a video editing screen: the video plays in a filter-capable player above a strip of
 * thumbnails, and four bottom panels let the user pick a filter, add image stickers, add text
 * stickers or draw graffiti. Confirmed graffiti and stickers are flattened into the bitmap behind
 * v_mask. At export, a chosen filter is first rendered by VideoComposer into a new file. The mask
 * and v_frame bitmaps are then merged, scaled to the video size and laid over the video with
 * FFmpeg; with nothing to overlay, the file is copied instead. The progress handler and the
 * timeline listener share scrollSyncEnabled, so the strip follows playback only while the user is
 * not scrolling it, and onDestroy stops the handler, FFmpeg and the composer.
 */
package tai.mengzhu.circle.activty

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.marvhong.videoeffect.composer.VideoComposer
import com.marvhong.videoeffect.helper.FilterFactory
import com.marvhong.videoeffect.stickers.Sticker
import com.marvhong.videoeffect.stickers.StickerUtils
import com.marvhong.videoeffect.stickers.StickerView
import com.marvhong.videoeffect.stickers.TextInputDialog
import com.marvhong.videoeffect.stickers.TextSticker
import com.marvhong.videoeffect.view.GraffitiView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.quexin.pickmedialib.FileUtils
import com.quexin.pickmedialib.ImageUtils
import com.quexin.pickmedialib.MediaUtils
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer.STATE_BUFFERING_PAUSED
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer.STATE_BUFFERING_PLAYING
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer.STATE_COMPLETED
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer.STATE_ERROR
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer.STATE_PAUSED
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer.STATE_PLAYING
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer.STATE_PREPARED
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer.STATE_VIDEO_SIZE
import com.xiao.nicevideoplayer.NoneVideoPlayerController

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import kotlin.concurrent.thread

import tai.mengzhu.circle.App
import tai.mengzhu.circle.R
import tai.mengzhu.circle.ad.AdActivity
import tai.mengzhu.circle.adapter.ColorAdapter
import tai.mengzhu.circle.adapter.FilterAdapter
import tai.mengzhu.circle.adapter.FrameAdapter
import tai.mengzhu.circle.adapter.TypefaceAdapter
import tai.mengzhu.circle.entity.FrameModel
import tai.mengzhu.circle.util.PermissionUtils
import tai.mengzhu.circle.util.VideoUtils
import tai.mengzhu.circle.view.MyHorizontalScrollView

/**
 * Views are looked up with findViewById at each use rather than held in fields, so every listener
 * reads the view's state at the moment it runs.
 */
@SuppressLint("SetTextI18n")
class BeautifyActivity : AdActivity() {

    /**
     * A nonzero volume remembered so the voice button can restore it after mute; it is never left
     * at 0 once setupVolume has run.
     */
    private var savedVolume = 0

    /**
     * Path of the video being edited; export compares other paths against it to tell intermediate
     * files, which get deleted, from the source, which never does.
     */
    private lateinit var mPath: String

    /**
     * Its checkPosition decides at export time whether the composer runs: 0 skips it and exports
     * mPath as is.
     */
    private lateinit var mFilterAdapter: FilterAdapter
    private lateinit var mStickerAdapter: FrameAdapter
    private lateinit var mTypefaceAdapter: TypefaceAdapter
    /**
     * Text-sticker colour choice; mColorGraffitiAdapter below is a separate instance over its own
     * copy of the same colour list, so the two selections are independent.
     */
    private lateinit var mColorAdapter: ColorAdapter
    private lateinit var mColorGraffitiAdapter: ColorAdapter

    /**
     * Read only by exportVideo: while false, an export of the untouched source with nothing to
     * overlay stops with a notice instead of copying.
     */
    private var hasEdits = false

    /**
     * Held so onDestroy can cancel the filter render if the screen closes mid-export.
     */
    private var filterTask: VideoComposer? = null
    /**
     * Held so onDestroy can cancel the FFmpeg overlay run.
     */
    private var exportTask: RxFFmpegSubscriber? = null

    /** 时间轴非静止状态时停止 handler 驱动的自动滚动 */
    private var scrollSyncEnabled = true

    companion object {
        /**
         * Passes the video path as "PATH" and a panel selector as "type"; with a null context the
         * safe call starts nothing.
         */
        fun start(context: Context?, path: String, type: Int) {
            val intent = Intent(context, BeautifyActivity::class.java)
            intent.putExtra("PATH", path)
            intent.putExtra("type", type)
            context?.startActivity(intent)
        }
    }

    /**
     * The layout comes from a different R class than the view ids used below.
     */
    override fun getLayoutId() = com.aaiiu.iknpn.aj.R.layout.activity_beautify

    /**
     * Runs the setup steps in a fixed order: the path is checked first, the player is started,
     * then each panel wires its own views.
     */
    override fun init() {
        mPath = intent.getStringExtra("PATH") ?: ""
        // With no path there is nothing to edit, so the screen closes before any listener or
        // player is set up.
        if (mPath.isEmpty()) {
            finish(); return
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_save).setOnClickListener {
            // Export does not start here: once the storage permission is granted, showAd is
            // called, and the export itself runs from onAdClosed.
            PermissionUtils.requestPermissions(
                this,
                object : PermissionUtils.PermissionCallback {
                    override fun onGranted() = showAd()
                },
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
        }

        // The controller is attached before setUpStart so the first state changes, such as
        // prepared and video size, already reach it.
        findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).apply {
            setController(createPlayerController())
            setUpStart(mPath)
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_play).setOnClickListener {
            val player = findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player)
            // Buffering while meant to play counts as playing, so one tap pauses in both cases.
            if (player.isPlaying || player.isBufferingPlaying) {
                player.pause()
            } else {
                player.start()
            }
        }

        // setupVolume reads the player's volume, so it runs after the player has been set up.
        setupVolume()
        setupTimeline()
        setupFilterList()
        setupText()
        setupGraffiti()
        setupStickers()

        // Opens one panel on entry: 8 (also the default when the extra is missing) opens filters,
        // 9 text, 10 graffiti, 11 stickers; any other value opens none.
        when (intent.getIntExtra("type", 8)) {
            8 -> slideInFromBottom(findViewById(R.id.cl_filter))
            11 -> slideInFromBottom(findViewById(R.id.cl_sticker))
            9 -> slideInFromBottom(findViewById(R.id.cl_text))
            10 -> slideInFromBottom(findViewById(R.id.cl_graffiti))
        }
    }

    /**
     * Posting onto a view runs the export on the main thread, where the guards below can show
     * their dialogs.
     */
    override fun onAdClosed() {
        findViewById<QMUIAlphaImageButton>(R.id.qib_back).post {
            val player = findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player)
            // Playback is paused so the frame does not change while the layers are captured.
            if (player.isPlaying || player.isBufferingPlaying) {
                player.pause()
            }
            // Graffiti is settled first, then stickers; each guard may show a blocking dialog, and
            // the loading indicator appears only after both have run their action.
            guardGraffiti {
                guardSticker {
                    showLoading("正在导出")
                    // Position 0 sends the source file straight to exportVideo; any other position
                    // renders the filter first and exports that file.
                    if (mFilterAdapter.checkPosition == 0) {
                        exportVideo(mPath)
                    } else {
                        runFilterExport()
                    }
                }
            }
        }
    }

    /**
     * Pending handler messages are removed after the player is released, so no further tick
     * reaches it, then both export tasks are cancelled before the base class is torn down.
     */
    override fun onDestroy() {
        findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player)?.release()
        progressHandler.removeMessages(0)
        exportTask?.cancel()
        filterTask?.cancel()
        super.onDestroy()
    }

    /**
     * Playback stops whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).pause()
    }

    /**
     * Panels are checked in the order filter, sticker, text, graffiti, and only the first visible
     * one slides out; the base handling then runs whether or not a panel was closed.
     */
    override fun doOnBackPressed() {
        when {
            findViewById<ConstraintLayout>(R.id.cl_filter).visibility == View.VISIBLE ->
                slideOutToBottom(findViewById(R.id.cl_filter))
            findViewById<ConstraintLayout>(R.id.cl_sticker).visibility == View.VISIBLE ->
                slideOutToBottom(findViewById(R.id.cl_sticker))
            findViewById<ConstraintLayout>(R.id.cl_text).visibility == View.VISIBLE ->
                slideOutToBottom(findViewById(R.id.cl_text))
            findViewById<ConstraintLayout>(R.id.cl_graffiti).visibility == View.VISIBLE ->
                slideOutToBottom(findViewById(R.id.cl_graffiti))
        }
        super.doOnBackPressed()
    }

    // ═════════════════════════════ 播放控制器 ═════════════════════════════

    private fun createPlayerController(): NoneVideoPlayerController =
        object : NoneVideoPlayerController(this@BeautifyActivity) {
            // Playing states show the pause icon and start ticking. Paused states stop ticking.
            // Error and completion also stop the progress timer. The video size resizes the frame.
            override fun onPlayStateChanged(playerState: Int) {
                // STATE_PREPARED only starts the controller's progress timer; the handler chain
                // starts when playing is reported.
                when (playerState) {
                    STATE_PREPARED -> startUpdateProgressTimer()
                    STATE_PLAYING, STATE_BUFFERING_PLAYING -> {
                        this@BeautifyActivity.findViewById<QMUIAlphaImageButton>(R.id.qib_play)
                            .setImageResource(com.aaiiu.iknpn.aj.R.mipmap.ic_pause)
                        // Removing message 0 before tick keeps a single self-posting chain even if
                        // playing is reported twice in a row.
                        progressHandler.removeMessages(0); progressHandler.tick()
                    }
                    STATE_PAUSED, STATE_BUFFERING_PAUSED -> {
                        this@BeautifyActivity.findViewById<QMUIAlphaImageButton>(R.id.qib_play)
                            .setImageResource(com.aaiiu.iknpn.aj.R.mipmap.ic_play)
                        progressHandler.removeMessages(0)
                    }
                    STATE_ERROR, STATE_COMPLETED -> {
                        this@BeautifyActivity.findViewById<QMUIAlphaImageButton>(R.id.qib_play)
                            .setImageResource(com.aaiiu.iknpn.aj.R.mipmap.ic_play)
                        progressHandler.removeMessages(0); cancelUpdateProgressTimer()
                    }
                    // Resizes the container to the video's aspect ratio inside its current bounds.
                    // For example, a 1920x1080 video (ratio about 1.78) in a 1080x1200 container
                    // (ratio 0.9) is wider, so the width stays 1080 and the height becomes 1080 /
                    // 1.78, about 607.
                    STATE_VIDEO_SIZE -> {
                        val fl = this@BeautifyActivity.findViewById<FrameLayout>(R.id.fl_beautify)
                        val lp = fl.layoutParams
                        val vr = this@BeautifyActivity.findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player)
                            .videoWidth.toFloat() /
                                this@BeautifyActivity.findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).videoHeight
                        if (vr > fl.width.toFloat() / fl.height) {
                            lp.width = fl.width
                            lp.height = (fl.width / vr).toInt()
                        } else {
                            lp.width = (fl.height * vr).toInt()
                            lp.height = fl.height
                        }
                        fl.layoutParams = lp
                    }
                }
            }

            // Fills tv_time as "position/duration", each formatted by MediaUtils.formatDuration
            // from milliseconds.
            override fun updateProgress() {
                this@BeautifyActivity.findViewById<TextView>(R.id.tv_time).text =
                    "${MediaUtils.formatDuration(mNiceVideoPlayer.currentPosition.toLong())}" +
                            "/${MediaUtils.formatDuration(mNiceVideoPlayer.duration.toLong())}"
            }
        }

    // ═════════════════════════════ 进度 Handler ═════════════════════════════

    private val progressHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // While the user is dragging or flinging the strip, playback does not move it, so the
            // two scroll sources do not fight.
            if (scrollSyncEnabled) {
                val player = findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player)
                // Convert the playback position into timeline pixels, with dp2px(mContext, 50)
                // pixels per second of video. For example, 2500 ms at 150 px per second scrolls to
                // 375.
                val scrollX =
                    (player.currentPosition / 1000.0 * QMUIDisplayHelper.dp2px(
                        mContext, 50
                    )).toInt()
                findViewById<MyHorizontalScrollView>(R.id.hsv_beautify).smoothScrollTo(scrollX, 0)
            }
            // isPlaying and isBufferingPaused are read from the player on every message, so the
            // chain stops by itself once neither holds.
            if (findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).isPlaying ||
                findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).isBufferingPaused
            ) {
                // The handler re-posts itself with no delay while the player reports playing or
                // buffering while paused. Callers remove message 0 before calling tick(), so only
                // one chain ever runs.
                tick()
            }
        }

        // Sends message 0 with no delay; every caller removes pending 0 messages first.
        fun tick() = sendEmptyMessage(0)
    }

    // ═════════════════════════════ 音量 ═════════════════════════════

    private fun setupVolume() {
        // The primary colour marks whichever of mute and voice is active; the other is drawn
        // white.
        val primaryVolTint = ContextCompat.getColor(this, com.aaiiu.iknpn.aj.R.color.colorPrimary)
        savedVolume = findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).volume
        // A player that starts silent shows mute as active, and the restore volume becomes half
        // the maximum, for example 7 when maxVolume is 15.
        if (savedVolume == 0) {
            savedVolume = findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).maxVolume / 2
            setIconTint(findViewById(R.id.qtv_mute), com.aaiiu.iknpn.aj.R.mipmap.ic_beautify_mute, primaryVolTint)
        } else {
            setIconTint(findViewById(R.id.qtv_voice), com.aaiiu.iknpn.aj.R.mipmap.ic_beautify_voice, primaryVolTint)
        }

        findViewById<QMUIAlphaTextView>(R.id.qtv_mute).setOnClickListener {
            val volume = findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).volume
            // Muting an already silent player does nothing, so savedVolume is never overwritten
            // with 0.
            if (volume != 0) {
                savedVolume = volume
                findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).volume = 0
                setIconTint(findViewById(R.id.qtv_mute), com.aaiiu.iknpn.aj.R.mipmap.ic_beautify_mute, primaryVolTint)
                setIconTint(findViewById(R.id.qtv_voice), com.aaiiu.iknpn.aj.R.mipmap.ic_beautify_voice, Color.WHITE)
            }
        }
        findViewById<QMUIAlphaTextView>(R.id.qtv_voice).setOnClickListener {
            // Restores the remembered volume only when it differs from the current one, then swaps
            // the icon highlighting.
            if (findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).volume != savedVolume) {
                findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).volume = savedVolume
                setIconTint(findViewById(R.id.qtv_mute), com.aaiiu.iknpn.aj.R.mipmap.ic_beautify_mute, Color.WHITE)
                setIconTint(findViewById(R.id.qtv_voice), com.aaiiu.iknpn.aj.R.mipmap.ic_beautify_voice, primaryVolTint)
            }
        }
    }

    // ═════════════════════════════ 时间轴 ═════════════════════════════

    private fun setupTimeline() {
        findViewById<MyHorizontalScrollView>(R.id.hsv_beautify)
            .setScrollViewListener(object : MyHorizontalScrollView.ScrollViewListener {
                override fun onScrollChanged(
                    scrollType: MyHorizontalScrollView.ScrollType?, x: Int
                ) {
                    // Scrolling by the user switches sync off, and it comes back on only when the
                    // view reports IDLE.
                    scrollSyncEnabled = (scrollType ==
                            MyHorizontalScrollView.ScrollType.IDLE)
                    if (scrollSyncEnabled) {
                        // Inverse of the handler's conversion: pixels divided by pixels per second
                        // gives seconds, times 1000 gives ms. For example, 300 px at 150 px per
                        // second seeks to 2000 ms.
                        val target = (x * 1.0 / QMUIDisplayHelper.dp2px(this@BeautifyActivity, 50) * 1000).toLong()
                        findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).seekTo(target)
                        findViewById<TextView>(R.id.tv_time).text =
                            "${MediaUtils.formatDuration(target)}" +
                                    "/${MediaUtils.formatDuration(findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).duration
                                        .toLong())}"
                    }
                }
            })
        // Right padding of half of the screen width lets the strip scroll that far past its last frame.
        findViewById<LinearLayout>(R.id.ll_beautify_frame)
            .setPadding(0, 0, QMUIDisplayHelper.getScreenWidth(this) / 2, 0)

        // Each extracted bitmap is posted to the strip's view, so items are added on the main
        // thread in the order the callback delivers them.
        VideoUtils.extractFrames(mPath) { bitmap ->
            findViewById<LinearLayout>(R.id.ll_beautify_frame).post { addFrameItem(bitmap) }
        }
    }

    /**
     * Inflates one thumbnail item into the strip without attaching it, then adds it at the end.
     */
    private fun addFrameItem(bitmap: Bitmap) {
        val v = LayoutInflater.from(this)
            .inflate(com.aaiiu.iknpn.aj.R.layout.item_baeutify, findViewById<LinearLayout>(R.id.ll_beautify_frame), false)
        v.findViewById<ImageView>(R.id.iv_item).setImageBitmap(bitmap)
        // The label counts up by one second per thumbnail already present: the first item reads
        // 1000 ms, the third 3000 ms.
        v.findViewById<TextView>(R.id.tv_item).text =
            MediaUtils.formatDuration(
                findViewById<LinearLayout>(R.id.ll_beautify_frame).childCount.toLong() * 1000 + 1000
            )
        findViewById<LinearLayout>(R.id.ll_beautify_frame).addView(v)
    }

    // ═════════════════════════════ 滤镜 ═════════════════════════════

    private fun setupFilterList() {
        findViewById<QMUIAlphaTextView>(R.id.qtv_filter)
            .setOnClickListener { slideInFromBottom(findViewById(R.id.cl_filter)) }
        findViewById<QMUIAlphaImageButton>(R.id.qib_cancel_filter)
            .setOnClickListener { slideOutToBottom(findViewById(R.id.cl_filter)) }
        findViewById<QMUIAlphaImageButton>(R.id.qib_sure_filter)
            .setOnClickListener { slideOutToBottom(findViewById(R.id.cl_filter)) }

        // The primary colour is passed to the adapter, which uses it for the checked item.
        mFilterAdapter = FilterAdapter(
            ContextCompat.getColor(this, com.aaiiu.iknpn.aj.R.color.colorPrimary)
        ).apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>, view: View, position: Int
                ) {
                    // The player's filter is swapped only when updateCheckPosition returns true
                    // for the tapped position.
                    if (mFilterAdapter.updateCheckPosition(position)) {
                        findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player)
                            .setFilter(
                                FilterFactory.createFilter(
                                    mFilterAdapter.getItem(position).filterType
                                )
                            )
                    }
                }
            })
        }
        findViewById<RecyclerView>(R.id.recycler_filter).apply {
            // Change animations are turned off so re-binding an item whose checked state changed
            // redraws it without a cross-fade.
            layoutManager = LinearLayoutManager(
                this@BeautifyActivity, LinearLayoutManager.HORIZONTAL, false
            )
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false
            adapter = mFilterAdapter
        }

        // A "pos" extra preselects a filter: the adapter, the player and the list's scroll
        // position are all set to it, and -1 or a missing extra leaves the defaults.
        val lastPos = intent.getIntExtra("pos", -1)
        if (lastPos != -1) {
            mFilterAdapter.updateCheckPosition(lastPos)
            findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player)
                .setFilter(
                    FilterFactory.createFilter(
                        mFilterAdapter.getItem(lastPos).filterType
                    )
                )
            findViewById<RecyclerView>(R.id.recycler_filter).scrollToPosition(lastPos)
        }
    }

    // ═════════════════════════════ 涂鸦 ═════════════════════════════

    private fun setupGraffiti() {
        // Opening graffiti first settles any pending stickers, then shows the panel and the
        // drawing layer.
        findViewById<QMUIAlphaTextView>(R.id.qtv_graffiti).setOnClickListener {
            guardSticker {
                slideInFromBottom(findViewById(R.id.cl_graffiti))
                findViewById<GraffitiView>(R.id.graffiti_view).visibility = View.VISIBLE
            }
        }
        // Closing the panel only hides the panel; the graffiti layer stays visible, so
        // guardGraffiti still asks about it later.
        findViewById<QMUIAlphaImageButton>(R.id.qib_cancel_graffiti)
            .setOnClickListener {
                slideOutToBottom(findViewById(R.id.cl_graffiti))
            }
        findViewById<QMUIAlphaImageButton>(R.id.qib_sure_graffiti)
            .setOnClickListener {
                slideOutToBottom(findViewById(R.id.cl_graffiti))
            }

        // The drawing colour changes only when the check position actually moves, using the
        // adapter's current checked value.
        mColorGraffitiAdapter = ColorAdapter(buildColorList())
        mColorGraffitiAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>, view: View, position: Int
            ) {
                if (mColorGraffitiAdapter.updateCheckPosition(position)) {
                    findViewById<GraffitiView>(R.id.graffiti_view)
                        .setColor(mColorGraffitiAdapter.baseCheckData)
                }
            }
        })
        findViewById<RecyclerView>(R.id.recycler_color_graffiti).apply {
            layoutManager = LinearLayoutManager(
                this@BeautifyActivity, LinearLayoutManager.HORIZONTAL, false
            )
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false
            adapter = mColorGraffitiAdapter
        }
        // Flips the eraser button's selected state, passes it to the view, then loads the active
        // mode's width into the seek bar.
        findViewById<QMUIAlphaTextView>(R.id.qtv_eraser).setOnClickListener {
            findViewById<TextView>(R.id.qtv_eraser).isSelected =
                !findViewById<TextView>(R.id.qtv_eraser).isSelected
            findViewById<GraffitiView>(R.id.graffiti_view)
                .setEraser(findViewById<TextView>(R.id.qtv_eraser).isSelected)
            val width = if (findViewById<GraffitiView>(R.id.graffiti_view).isEraser()) {
                findViewById<GraffitiView>(R.id.graffiti_view).eraserWidth
            } else {
                findViewById<GraffitiView>(R.id.graffiti_view).graffitiWidth
            }
            // The seek bar is offset by 5 from the width, so a width of 20 shows progress 15, and
            // onStopTrackingTouch turns it back into 20.
            findViewById<SeekBar>(R.id.sb_size).progress = (width - 5).toInt()
        }
        findViewById<SeekBar>(R.id.sb_size)
            .setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar, progress: Int, fromUser: Boolean
                    ) {
                    }

                    override fun onStartTrackingTouch(
                        seekBar: SeekBar
                    ) {
                    }

                    // Width is applied only when the thumb is released, not on every progress
                    // change.
                    override fun onStopTrackingTouch(
                        seekBar: SeekBar
                    ) {
                        // The new width goes to whichever mode isEraser() reports, eraser or brush,
                        // using progress + 5.
                        if (findViewById<GraffitiView>(R.id.graffiti_view).isEraser()) {
                            findViewById<GraffitiView>(R.id.graffiti_view).setEraserWidth(
                                (findViewById<SeekBar>(
                                    R.id.sb_size
                                ).progress + 5).toFloat()
                            )
                        } else {
                            findViewById<GraffitiView>(R.id.graffiti_view).setGraffitiWidth(
                                (findViewById<SeekBar>(
                                    R.id.sb_size
                                ).progress + 5).toFloat()
                            )
                        }
                    }
                }
            )
    }

    // ═════════════════════════════ 贴纸 ═════════════════════════════

    private fun setupStickers() {
        // Opening stickers first settles any visible graffiti.
        findViewById<QMUIAlphaTextView>(R.id.qtv_sticker).setOnClickListener {
            guardGraffiti { slideInFromBottom(findViewById(R.id.cl_sticker)) }
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_cancel_sticker)
            .setOnClickListener {
                slideOutToBottom(findViewById(R.id.cl_sticker))
            }
        findViewById<QMUIAlphaImageButton>(R.id.qib_sure_sticker)
            .setOnClickListener {
                slideOutToBottom(findViewById(R.id.cl_sticker))
            }

        // The grid is filled from FrameModel.loadSticker(), four items per row.
        mStickerAdapter = FrameAdapter(FrameModel.loadSticker())
        mStickerAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>, view: View, position: Int
            ) {
                // Every tap calls addSticker with that item's iconBig, so tapping the same item
                // twice adds it twice.
                StickerUtils.addSticker(
                    findViewById<StickerView>(R.id.sticker_view),
                    mStickerAdapter.getItem(position).iconBig
                )
            }
        })
        findViewById<RecyclerView>(R.id.recycler_sticker).apply {
            layoutManager = GridLayoutManager(this@BeautifyActivity, 4)
            adapter = mStickerAdapter
        }
    }

    // ═════════════════════════════ 文字 ═════════════════════════════

    private fun setupText() {
        // Opening text first settles any visible graffiti.
        findViewById<QMUIAlphaTextView>(R.id.qtv_text).setOnClickListener {
            guardGraffiti { slideInFromBottom(findViewById(R.id.cl_text)) }
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_cancel_text)
            .setOnClickListener {
                slideOutToBottom(findViewById(R.id.cl_text))
            }
        findViewById<QMUIAlphaImageButton>(R.id.qib_sure_text)
            .setOnClickListener {
                slideOutToBottom(findViewById(R.id.cl_text))
            }
        // Builds a fresh input dialog on each tap.
        findViewById<QMUIAlphaImageButton>(R.id.qib_add_text).setOnClickListener {
            TextInputDialog(this).apply {
                setOnConfirmListener(object : TextInputDialog.OnConfirmListener {
                    override fun onConfirm(
                        dialog: TextInputDialog
                    ) {
                        val text = dialog.text
                        // On null or empty input the dialog is not dismissed, so the user can type
                        // again.
                        if (text.isNullOrEmpty()) {
                            Toast.makeText(
                                this@BeautifyActivity,
                                "请输入文字",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            dialog.dismiss()
                            // The new sticker takes the currently checked colour and typeface and
                            // the opacity bar's alpha, progress * 2 + 55, for example 255 at
                            // progress 100.
                            StickerUtils.addTextSticker(
                                this@BeautifyActivity.findViewById<StickerView>(R.id.sticker_view),
                                text,
                                mColorAdapter.baseCheckData,
                                mTypefaceAdapter.baseCheckData,
                                this@BeautifyActivity.findViewById<SeekBar>(R.id.sb_opacity)
                                    .progress * 2 + 55
                            )
                        }
                    }
                })
                show()
            }
        }

        mTypefaceAdapter = TypefaceAdapter()
        mTypefaceAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>, view: View, position: Int
            ) {
                // A new typeface applies only to the current sticker, and only when it is a
                // TextSticker; resizeText runs because the glyph size changes with the font.
                if (mTypefaceAdapter.updateCheckPosition(position)) {
                    val sticker =
                        findViewById<StickerView>(
                            R.id.sticker_view
                        ).currentSticker
                    if (sticker is TextSticker) {
                        sticker.setTypeface(
                            mTypefaceAdapter.getItem(
                                position
                            )
                        )
                        sticker.resizeText()
                        findViewById<StickerView>(R.id.sticker_view).invalidate()
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.recycler_typeface).apply {
            layoutManager = LinearLayoutManager(
                this@BeautifyActivity, LinearLayoutManager.HORIZONTAL, false
            )
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false
            adapter = mTypefaceAdapter
        }

        mColorAdapter = ColorAdapter(buildColorList())
        mColorAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>, view: View, position: Int
            ) {
                // Same rule for colour; no resize is needed because colour does not change the
                // text's size.
                if (mColorAdapter.updateCheckPosition(position)) {
                    val sticker =
                        findViewById<StickerView>(
                            R.id.sticker_view
                        ).currentSticker
                    if (sticker is TextSticker) {
                        sticker.setTextColor(
                            mColorAdapter.getItem(
                                position
                            )
                        )
                        findViewById<StickerView>(R.id.sticker_view).invalidate()
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.recycler_color).apply {
            layoutManager = LinearLayoutManager(
                this@BeautifyActivity, LinearLayoutManager.HORIZONTAL, false
            )
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false
            adapter = mColorAdapter
        }
        findViewById<StickerView>(R.id.sticker_view)
            .setOnCheckStickerListener(
                object : StickerView.OnCheckStickerListener {
                    // Selecting a text sticker syncs the panel to it, so typeface, colour and
                    // opacity show that sticker's values.
                    override fun onChecked(sticker: Sticker?) {
                        if (sticker is TextSticker) {
                            mTypefaceAdapter.updateCheckPosition(
                                mTypefaceAdapter.getItemPosition(
                                    sticker.typeface
                                )
                            )
                            mColorAdapter.updateCheckPosition(
                                mColorAdapter.getItemPosition(
                                    sticker.textColor
                                )
                            )
                            // Inverse of progress * 2 + 55 with integer division: alpha 201 gives
                            // progress 73, which maps back to 201.
                            findViewById<SeekBar>(R.id.sb_opacity).progress =
                                (sticker.textAlpha - 55) / 2
                        }
                    }
                }
            )
        findViewById<SeekBar>(R.id.sb_opacity)
            .setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    // Only the label follows the drag; the sticker changes in onStopTrackingTouch.
                    override fun onProgressChanged(
                        seekBar: SeekBar, progress: Int, fromUser: Boolean
                    ) {
                        findViewById<TextView>(R.id.tv_opacity_v).text =
                            (progress * 2 + 55).toString()
                    }

                    override fun onStartTrackingTouch(
                        seekBar: SeekBar
                    ) {
                    }

                    override fun onStopTrackingTouch(
                        seekBar: SeekBar
                    ) {
                        // The alpha applies to the current sticker and only when it is a
                        // TextSticker.
                        val sticker =
                            findViewById<StickerView>(
                                R.id.sticker_view
                            ).currentSticker
                        if (sticker is TextSticker) {
                            sticker.setTextAlpha(
                                findViewById<SeekBar>(
                                    R.id.sb_opacity
                                ).progress * 2 + 55
                            )
                            findViewById<StickerView>(R.id.sticker_view).invalidate()
                        }
                    }
                }
            )
        // 后台加载 assets/typeface 下的字体
        thread {
            // Asset listing and font loading run off the main thread; the list is then handed to
            // the adapter on the UI thread.
            val paths = assets.list("typeface")
            val faces = ArrayList<Typeface>().apply {
                // Typeface.DEFAULT is always first; a null asset listing leaves it as the only
                // entry.
                add(Typeface.DEFAULT)
                paths?.forEach { path ->
                    add(Typeface.createFromAsset(assets, "typeface/$path"))
                }
            }
            runOnUiThread { mTypefaceAdapter.setList(faces) }
        }
    }

    // ═════════════════════════════ 工具方法 ═════════════════════════════

    private class DialogCallbackListener(private val callback: () -> Unit) :
        QMUIDialogAction.ActionListener {
        /**
         * Dismisses the dialog before running the action.
         */
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss(); callback()
        }
    }

    /** 涂鸦层可见时先询问是否将涂鸦应用到遮罩，再执行 action */
    private fun guardGraffiti(action: () -> Unit) {
        // With the graffiti layer hidden there is nothing to apply, so the action runs at once.
        if (findViewById<GraffitiView>(R.id.graffiti_view).visibility != View.VISIBLE) {
            action()
            return
        }
        QMUIDialog.MessageDialogBuilder(this)
            .apply {
                // The dialog cannot be dismissed by back or outside touch, so one of the two
                // answers always runs the action.
                setCancelable(false); setCanceledOnTouchOutside(false)
                setMessage("是否应用当前涂鸦")
                // Both answers clear the drawing, hide the graffiti layer and then run the action;
                // only "应用" keeps the drawing in the mask.
                addAction("不应用") { dialog, _ ->
                    dialog.dismiss(); findViewById<GraffitiView>(R.id.graffiti_view).clear(); findViewById<GraffitiView>(R.id.graffiti_view).visibility = View.GONE; action()
                }
                addAction("应用") { dialog, _ ->
                    dialog.dismiss()
                    // The copy is taken before the view is cleared, and it is the copy that goes
                    // into the mask.
                    applyMaskBitmap(
                        Bitmap.createBitmap(findViewById<GraffitiView>(R.id.graffiti_view).paintBit)
                    )
                    findViewById<GraffitiView>(R.id.graffiti_view).clear(); findViewById<GraffitiView>(R.id.graffiti_view).visibility = View.GONE; action()
                }
                show()
            }
    }

    /** 贴纸层有内容时先询问是否将贴纸应用到遮罩，再执行 action */
    private fun guardSticker(action: () -> Unit) {
        // When there is no sticker there is nothing to confirm, so the action runs immediately with
        // no dialog.
        if (findViewById<StickerView>(R.id.sticker_view).isEmpty()) {
            action(); return
        }
        // Same blocking dialog as guardGraffiti, but for stickers.
        QMUIDialog.MessageDialogBuilder(this)
            .apply {
                setCancelable(false); setCanceledOnTouchOutside(false)
                setMessage("是否应用当前修改")
                // Declining only dismisses and continues: the stickers stay on the sticker view
                // and are not written to the mask.
                addAction("不应用", DialogCallbackListener(action))
                addAction("应用") { dialog, _ ->
                    dialog.dismiss()
                    // The sticker view is locked while its bitmap is captured and its stickers are
                    // cleared, then unlocked before the action continues.
                    findViewById<StickerView>(R.id.sticker_view).setLocked(true)
                    applyMaskBitmap(
                        findViewById<StickerView>(R.id.sticker_view).createBitmap()
                    )
                    findViewById<StickerView>(R.id.sticker_view).clearStickers()
                    findViewById<StickerView>(R.id.sticker_view).setLocked(false)
                    action()
                }
                show()
            }
    }

    /**
     * setBounds is needed because setCompoundDrawables draws a drawable at its own bounds, which
     * would otherwise be empty; the icon sits above the text and both get the same colour.
     */
    private fun setIconTint(
        textView: TextView, @DrawableRes resId: Int, @ColorInt color: Int
    ) {
        val d = ContextCompat.getDrawable(this, resId)
        d?.setBounds(0, 0, d.minimumWidth, d.minimumHeight)
        d?.setTint(color)
        textView.setCompoundDrawables(null, d, null, null)
        textView.setTextColor(color)
    }

    /**
     * Masks accumulate: if v_mask already has a bitmap background, the new bitmap is merged onto
     * it at the video's size; otherwise the new bitmap alone becomes the background.
     */
    private fun applyMaskBitmap(bitmap: Bitmap) {
        findViewById<View>(R.id.v_mask)
            .background = (findViewById<View>(R.id.v_mask)
            .background as? BitmapDrawable)?.bitmap
            ?.let {
                BitmapDrawable(
                    resources,
                    ImageUtils.mergeBitmap(
                        it, bitmap,
                        findViewById<NiceVideoFilterPlayer>(
                            R.id.video_filter_player
                        ).videoWidth,
                        findViewById<NiceVideoFilterPlayer>(
                            R.id.video_filter_player
                        ).videoHeight
                    )
                )
            }
            ?: BitmapDrawable(resources, bitmap)
    }

    /**
     * Black and white come first, followed by 19 parsed colors, 21 in all.
     */
    private fun buildColorList(): ArrayList<Int> = ArrayList<Int>().apply {
        add(Color.BLACK); add(Color.WHITE)
        listOf(
            "#f44336",
            "#e91e63",
            "#9c27b0",
            "#673ab7",
            "#3f51b5",
            "#2196f3",
            "#03a9f4",
            "#00bcd4",
            "#009688",
            "#4caf50",
            "#8bc34a",
            "#cddc39",
            "#ffeb3b",
            "#ffc107",
            "#ff9800",
            "#ff5722",
            "#795548",
            "#9e9e9e",
            "#607d8b"
        ).forEach { add(Color.parseColor(it)) }
    }

    /** 合成相框与遮罩，缩放到视频尺寸后保存，返回图片路径；都没有时返回 null */
    private fun composeFrameBitmap(): String? {
        // The frame and the mask are read from their views' backgrounds; a background that is not
        // a BitmapDrawable counts as absent.
        val frameBg =
            (findViewById<View>(R.id.v_frame).background as? BitmapDrawable)?.bitmap
        val maskBg =
            (findViewById<View>(R.id.v_mask).background as? BitmapDrawable)?.bitmap
        // Both present gives the frame and mask merged at video size; only one present gives that
        // one; neither gives null and no file is written.
        val composed = maskBg?.let { mask ->
            frameBg?.let { frame ->
                val tw = findViewById<NiceVideoFilterPlayer>(
                    R.id.video_filter_player
                ).videoWidth
                val th = findViewById<NiceVideoFilterPlayer>(
                    R.id.video_filter_player
                ).videoHeight
                ImageUtils.mergeBitmap(frame, mask, tw, th)
            } ?: mask
        } ?: frameBg
        if (composed != null) {
            // The result is scaled to exactly the video's width and height with filtering on. For
            // example, a 1080x1920 bitmap for a 720x1280 video is scaled by about 0.667 on both
            // axes.
            return ImageUtils.saveBitmap(
                this,
                Bitmap.createBitmap(
                    composed,
                    0,
                    0,
                    composed.width,
                    composed.height,
                    Matrix().apply {
                        postScale(
                            findViewById<NiceVideoFilterPlayer>(
                                R.id.video_filter_player
                            ).videoWidth * 1f / composed.width,
                            findViewById<NiceVideoFilterPlayer>(
                                R.id.video_filter_player
                            ).videoHeight * 1f / composed.height
                        )
                    },
                    true
                ),
                App.getContext().imgPath
            )
        }
        return null
    }

    private fun slideOutToBottom(v: View) {
        // Both panel animations take 200 ms; out slides downward, in slides upward.
        QMUIViewHelper.slideOut(v, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
    }

    private fun slideInFromBottom(v: View) {
        QMUIViewHelper.slideIn(v, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
    }

    // ═════════════════════════════ 视频导出 ═════════════════════════════

    /** 复制视频到导出目录 */
    private fun saveVideoDirect(srcPath: String) {
        // Each export goes to a new random .mp4 name in the app's video folder.
        val dstPath = "${App.getContext().videoPath}/${FileUtils.getRandomName()}.mp4"
        FileUtils.copyFile(srcPath, dstPath)
        // A filtered file is only an intermediate step; the copy replaces it.
        if (srcPath != mPath) FileUtils.deleteFile(srcPath)
        // The new file is announced to the media store before the screen closes with RESULT_OK.
        MediaUtils.refreshMedia(this, dstPath)
        // The copy runs on the calling thread; only the UI work is posted to the main thread.
        runOnUiThread {
            hideLoading(); Toast.makeText(this, "导出成功", Toast.LENGTH_SHORT).show(); setResult(
            Activity.RESULT_OK
        ); finish()
        }
    }

    /**
     * FFmpeg 叠加导出
     * @param inVideo      待叠加的视频
     * @param overlayImage 叠加到视频上的图片
     */
    private fun exportOverlay(inVideo: String, overlayImage: String) {
        // The output is a new random .mp4 name in the app's video folder.
        val outputPath = "${App.getContext().videoPath}/${FileUtils.getRandomName()}.mp4"
        // Builds "-i video -i image -filter_complex overlay out"; the overlay filter draws the
        // second input over the first from the top-left corner, and the image already matches the
        // video size.
        val ffmpegCmd = RxFFmpegCommandList().apply {
            append("-i")
            append(inVideo)
            append("-i")
            append(overlayImage)
            append("-filter_complex")
            append("overlay")
            append(outputPath)
        }

        exportTask = object : RxFFmpegSubscriber() {
            override fun onProgress(progress: Int, progressTime: Long) {
                println("beauty-onProgress: $progress")
            }

            override fun onCancel() {
                println("beauty-onCancel")
            }

            // On failure, loading is hidden and an error appears anchored to the back button; the
            // screen stays open.
            override fun onError(message: String?) {
                println("beauty-onError")
                hideLoading()
                showErrorOn(findViewById(R.id.qib_back), "导出失败，可能视频被处理过或格式支持")
            }

            override fun onFinish() {
                println("beauty-onFinish")
                // A filtered input is only an intermediate step; the overlaid file replaces it.
                if (inVideo != mPath) FileUtils.deleteFile(inVideo)
                hideLoading()
                Toast.makeText(this@BeautifyActivity, "导出成功", Toast.LENGTH_SHORT)
                    .show()
                MediaUtils.refreshMedia(
                    mContext,
                    outputPath
                )
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        // The task is kept in exportTask so that onDestroy can cancel it.
        RxFFmpegInvoke.getInstance().runCommand(ffmpegCmd.build()).subscribe(exportTask)
    }

    /** 有相框/遮罩时叠加导出；否则未修改则提示，已修改则直接复制 */
    private fun exportVideo(exportPath: String) {
        // A null or empty path means there is no frame or mask to overlay.
        val framePath = composeFrameBitmap()
        if (framePath.isNullOrEmpty()) {
            // Only the untouched source with no edits is refused; a filtered file always differs
            // from mPath and is copied.
            if (exportPath == mPath && !hasEdits) {
                runOnUiThread { hideLoading(); showNoticeOn(findViewById(R.id.qib_back), "未修改视频，无需导出") }
            } else {
                saveVideoDirect(exportPath)
            }
        } else {
            // The FFmpeg run is started from the main thread, since this method can also be
            // reached from the composer's completion callback.
            runOnUiThread {
                exportOverlay(exportPath, framePath)
            }
        }
    }

    /** 先应用滤镜生成新视频，完成后继续导出 */
    private fun runFilterExport() {
        // The player supplies the composer parameters, which carry its current filter settings.
        val params =
            findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).comproserParams
        // The filter output goes to a new random file in the video folder. It is deleted again if
        // the composer fails, and once the export has copied or overlaid it.
        params.destPath =
            "${App.getContext()
                .videoPath}/${FileUtils.getRandomName()}.mp4"
        val composer = VideoComposer(params)
            .apply {
                setListener(object : VideoComposer.Listener {
                    override fun onProgress(progress: Double) {
                        println(
                            "doFilter---onProgress: $progress"
                        )
                    }

                    // On failure, the partial output is deleted and an error is shown; the user
                    // stays on the screen.
                    override fun onFailed(
                        e: Exception
                    ) {
                        println("doFilter---onFailed()")
                        runOnUiThread {
                            hideLoading()
                            FileUtils.deleteFile(
                                params.destPath
                            )
                            showErrorOn(
                                findViewById(R.id.qib_back), "保存失败！视频格式不支持或被处理过"
                            )
                        }
                    }

                    // The rendered file continues through exportVideo, which overlays or copies it
                    // and then deletes it.
                    override fun onCompleted() {
                        println("doFilter---onCompleted")
                        exportVideo(params.destPath)
                    }
                })
                // Rendering starts here; the listener drives the rest of the export.
                start()
            }
        // The composer is kept in filterTask so that onDestroy can stop it.
        filterTask = composer
    }
}
