package com.belribex.env;

import android.os.Build;

public class NativeApi {

    /**
     * The device's primary ABI, the first of those it supports.
     */
    public static String getAbi() {
        return Build.SUPPORTED_ABIS[0];
    }
}
