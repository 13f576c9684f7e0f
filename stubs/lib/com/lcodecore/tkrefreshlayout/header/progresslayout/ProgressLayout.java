// Stand-in for TwinklingRefreshLayout's header: a plain spinner.
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.widget.ProgressBar;

public class ProgressLayout extends ProgressBar {
    public ProgressLayout(Context context) {
        super(context);
    }
}
