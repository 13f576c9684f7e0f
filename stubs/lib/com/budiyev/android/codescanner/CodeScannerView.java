// Stand-in for the code scanner's view (the scanner library is not served, and a camera is a
// device): an empty frame. decode() plays the camera's part: it hands a decoded text to the
// scanner that runs on this view, as a real scan would.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {
    CodeScanner scanner;

    public CodeScannerView(Context context) {
        super(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void decode(String text) {
        if (scanner != null) scanner.decode(text);
    }
}
