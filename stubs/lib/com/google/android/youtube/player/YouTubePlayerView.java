// Stand-in for the YouTube Android Player API (not served), which can't play here: initialize
// reports success with a player that shows the id of the video it was asked to load.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextView videoLabel;
    private String videoId;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoLabel = new TextView(context);
        videoLabel.setGravity(Gravity.CENTER);
        addView(videoLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, id -> {
            videoId = id;
            videoLabel.setText("YouTube: " + id);
        }, false);
    }

    public String getVideoId() {
        return videoId;
    }
}
