/*
 * Builds storage path strings for logs, camera media, PDFs, PDF thumbnails and downloads. Each
 * path joins the external storage root, a settable package-name segment and a fixed folder name.
 * Every getter reads app_package_name on each call, so it must be assigned before any path is
 * requested. The camera data path puts that segment after DCIM, and the camera cache name leaves
 * out the storage root. getLogPath is the only method whose result depends on the platform
 * version.
 */
package com.ixvovo.application.i4seasonUtil;

import android.os.Build;
import android.os.Environment;

import com.ixvovo.application.WDApplication;

/**
 * *** 路径规则 ***
 */
public class AppPathInfo {

    /**
     * Mutable and joined with no separator, so it needs a leading slash: set to "/demo",
     * getSavePdfPath yields root + "/demo/PdfSave".
     */
    public static String app_package_name = "";
    /**
     * Read once when the class is initialised, so later changes to external storage are not
     * reflected here.
     */
    public static final String app_sdcard = Environment.getExternalStorageDirectory().getPath(); // 获取安卓根目录
    public static final String app_camera_data = "/" + Environment.DIRECTORY_DCIM; // sd卡DCIM文件夹
    public static final String app_camera_cache = "/inskam"; // 相机视频实时保存位置
    public static final String app_log_save = "/Log"; // 应用Log保存位置
    public static final String app_pdf = "/PdfSave"; // 生成pdf文档 pdf文档保存位置
    public static final String app_pdf_thumb_save = "/ThumbSave"; // pdf文档缩率图保存位置
    /**
     * Unlike the other folder names, this one and app_database_save end in a slash, so a file name
     * can be appended directly.
     */
    public static final String app_thumb_cache = "/ThumbCache/";

    public static final String app_download = "/Download";

    public static final String hide_folder = "/.random";

    public static final String app_database_save = "/Database/";

    /** 文件type:相片 **/
    public static final String camera_photo = "Image";

    /** 文件type:视频 **/
    public static final String camera_video = "Video";

    /**
     * Log文件保存地址
     * @return
     */
    public static String getLogPath() {

        // From API 29 the log folder sits under the app-specific external Documents directory,
        // obtained through WDApplication's instance, and app_package_name is not used; below 29 it
        // falls back to root + package segment + "/Log".
        if (Build.VERSION.SDK_INT >= 29) {
            return  WDApplication.getInstance().getApplicationContext()
                    .getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() +app_log_save;
        }

        return app_sdcard + app_package_name + app_log_save;
    }

    /**
     * 相机录像，照相文档保存地址
     * 
     * @return
     */
    public static String getSaveCameraDataPath() {
        // Here the package segment follows DCIM, for example root + "/DCIM/demo".
        return app_sdcard + app_camera_data + app_package_name;
    }

    /**
     * PDF文档保存地址
     * 
     * @return
     */
    public static String getSavePdfPath() {
        return app_sdcard + app_package_name + app_pdf;
    }

    /**
     * PDF文档缩率图保存地址
     * 
     * @return
     */
    public static String getSavePdfThumbPath() {
        return app_sdcard + app_package_name + app_pdf_thumb_save;
    }

    /**
     * 存放相机视频路径和包名
     * 
     * @return
     */
    public static String getSaveCameraDataPathName() {
        // Returns a relative fragment with no storage root, for example "/demo/inskam", so a base
        // directory must be prefixed before use.
        return app_package_name + app_camera_cache;
    }

    /**
     * 直播内容下载的地址
     * @return
     */
    public static String getSaveDownloadPath(){
        return app_sdcard + app_package_name + app_download;
    }

    /**
     * 微信包名
     **/
    public static final String PACKAGE_NAME_WEIXIN = "com.tencent.mm";

    /**
     * 微博包名
     **/
    public static final String PACKAGE_NAME_WEIBO = "com.sina.weibo";

}
