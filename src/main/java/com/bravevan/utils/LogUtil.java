/*
 * Static helpers that write every message to the Android log under one fixed tag, at debug, info
 * or error priority by method.
 */
package com.bravevan.utils;

import android.util.Log;

/**
 * 日志工具：所有日志写到同一个TAG下
 */
public class LogUtil {

    private static final String TAG = "bravevan";

    /**
     * 普通日志
     */
    public static void simple(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * 重要日志
     */
    public static void high(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * 错误日志
     */
    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
