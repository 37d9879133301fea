/*
 * Reads a firstLogin flag from the passwordFile preferences and returns false when the flag is
 * unset.
 */
package com.weldelia.app.international.util;

import android.content.Context;

/**
 * @Text 存储简介：<默认sharedPreferences工具类>
 */
public class SharedPreferencesUtils {

    //默认SharedPreferences文件名
    private static final String file1 = "passwordFile";



    /**
     * 函数功能:判断是否为第一次进入APP
     **/
    public static Boolean getFirstLogin(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences(file1, 0).getBoolean("firstLogin", false);
    }

}
