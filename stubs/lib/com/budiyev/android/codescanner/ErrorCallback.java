// Stand-in for the code scanner's callback (see CodeScannerView).
package com.budiyev.android.codescanner;

public interface ErrorCallback {
    void onError(Exception error);
}
