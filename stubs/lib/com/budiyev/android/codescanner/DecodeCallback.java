// Stand-in for the code scanner's callback (see CodeScannerView).
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
