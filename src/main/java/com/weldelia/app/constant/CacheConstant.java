/*
 * Builds once, at class load, an APK file path under the external storage root.
 */
package com.weldelia.app.constant;

import android.os.Environment;

/**
 * 文件缓存的链接
 */
public class CacheConstant {

    public static final String fileApk = Environment.getExternalStorageDirectory().getAbsolutePath()+"/WeldeLiaApp.apk";

}
