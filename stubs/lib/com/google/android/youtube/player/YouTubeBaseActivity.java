// Stand-in for the YouTube Android Player API (not served): a plain activity base.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
