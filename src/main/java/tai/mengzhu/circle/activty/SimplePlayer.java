/*
 * play() packs a title and a path into an Intent and starts this activity. init() reads both back,
 * shows the title in white on the top bar with a back button that finishes the activity, and gives
 * the VideoView a MediaController before playback starts at once.
 */
package tai.mengzhu.circle.activty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.MediaController;
import android.widget.VideoView;

import com.aaiiu.iknpn.aj.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import tai.mengzhu.circle.base.BaseActivity;

/**
 * Plays one video, local path or URL, under its title.
 */
public class SimplePlayer extends BaseActivity {

    public static void play(Context context, String title, String path) {
        Intent intent = new Intent(context, SimplePlayer.class);
        // The "title" and "path" keys must match the ones init() reads; a mismatch yields null
        // extras.
        intent.putExtra("title", title);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_player;
    }

    @Override
    protected void init() {
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle(getIntent().getStringExtra("title")).setTextColor(Color.WHITE);
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }
}
