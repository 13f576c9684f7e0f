// Stand-in for the code scanner's setting (see CodeScannerView).
package com.budiyev.android.codescanner;

public enum AutoFocusMode { SAFE, CONTINUOUS }
