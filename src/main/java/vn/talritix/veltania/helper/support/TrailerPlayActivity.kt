/*
 * Shows a YouTube player for a video id taken from the launching intent, with a close button that
 * finishes the activity. onCreate resolves the id, inflates the layout and starts player
 * initialization with this activity as listener. The success callback then loads the stored id.
 * attachBaseContext runs before onCreate and swaps in the context returned by LocaleHelper.
 */
package vn.talritix.veltania.helper.support

import android.content.Context
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import vn.talritix.veltania.R
import vn.talritix.veltania.helper.thirtypart.LocaleHelper

class TrailerPlayActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener{

    private var id:String="NWepvH6LnEw"

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider?,
        player: YouTubePlayer,
        wasRestored: Boolean
    ) {
        // A restored player keeps its earlier state, so the video is loaded only on a fresh start.
        if (!wasRestored) {
            player.loadVideo(id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to the default id. A value without "http" and "v=" is used as
        // the id unchanged.
        id=intent.getStringExtra("trailerId")?: "NWepvH6LnEw"
        // A full URL was passed: keep only what follows "v=", up to the next parameter
        if (id.startsWith("http") && id.contains("v=")) {
            // For example, ".../watch?v=abc&t=5" gives "abc&t=5" after "v=", then "abc". With no
            // "&", the whole remainder is kept.
            id = id.substring(id.indexOf("v=") + 2, id.length).substringBefore("&")
        }
        setContentView(R.layout.activity_trailer_play)
        val playerView=findViewById<YouTubePlayerView>(R.id.playerView)
        // The player calls back asynchronously, so id must already be resolved here.
        playerView.initialize("YOUR_YOUTUBE_API_KEY",this)
        val btnClose=findViewById<AppCompatImageView>(R.id.btnClose)
        btnClose.setOnClickListener {
            finish()
        }
    }

    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider?,
        result: YouTubeInitializationResult?
    ) {

    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
