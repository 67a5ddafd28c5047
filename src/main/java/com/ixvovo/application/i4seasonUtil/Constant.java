/*
 * Holds process-wide constants and shared mutable state for the player, camera, recording,
 * subtitle and PDF features. The final int fields are message, mode and dialog codes, the String
 * fields are key names and file suffixes, and the non-final static fields are flags and values
 * that any class can read or overwrite directly. Non-final fields start at the values shown each
 * time the class is initialised in a process. Nothing here runs logic; correctness depends on
 * callers comparing against these exact values.
 */
package com.ixvovo.application.i4seasonUtil;

public class Constant {

    /**
     * As a compile-time constant false, any Java branch conditioned only on it is compiled out.
     */
    public static final boolean DEBUG = false;

    /**
     * Pieces for building an smb URL: the scheme prefix, the ":" between user and password, and
     * the "@" that ends the credentials.
     */
    public static final String SMB_HEAD = "smb://";
    public static final String SMB_CHAR = "@";
    public static final String SMB_COLON = ":";

    /*------------播放器参数------------------------------start-----------------------------------------------------*/
    public static final String VIDEO_NETWORKCACHING = "5000";

    /** Resolution constants **/
    public static final long RESOLUTON_480P = 720 * 480L;
    /**
     * The L suffix makes the product a long; 1280 * 720 = 921600 pixels.
     */
    public static final long RESOLUTON_720P = 1280 * 720L;
    /**
     * The L suffix makes these pixel counts long: 480P is 345600, 720P is 921600 and 1080P is
     * 2073600, so they can be compared against width × height.
     */
    public static final long RESOLUTON_1080P = 1920 * 1080L;
    /**
     * 10 * 1000 is computed as int (10000) and then widened to long.
     */
    public static final long BACKWARD_DEAFAULT_TIME = 10 * 1000;    //快进时间
    public static final long RECORD_DEAFAULT_TIME = 5000;
    public static final int DEFAULT_RCURRENTTIME = 10000;    //快进时正常view初始为0，若实在快进退步距离不够的情况下，由于 audio开启服务可以定住时间走，此时的播放盲区时间根据实际沉淀时间来计算，当前为10s。避免数据误差
    public static final int BAIDU_DURETION = 1000;
    /**
     * Player message codes 0 to 9 are distinct from each other; 100 and 101 further down stay
     * clear of that range.
     */
    public static final int VIDEO_PLAY = 0;
    public static final int VIDEO_PAUSE = 1;
    public static final int VIDEO_BACKWARD = 2;
    public static final int VIDEO_FORWARD = 3;
    public static final int VIDEO_PLAY_COMPLETION = 4;
    public static final int VIDEO_PLAY_ERROR = 5;
    public static final int VIDEO_NEXT = 6;
    public static final int VIDEO_PREVIOUS = 7;
    public static final int VIDEO_SHOW_LOADING_PROGRESS = 8;
    public static final int VIDEO_SHOW_LOADING_VIEW = 9;
    public static final int VIDEO_SIZE = 101;
    public static final int VIDEO_REPLAYVIDEO = 100;
    public static final int VIDEO_RAMDOM = 13;
    public static final int VIDEO_DELAY_HIDE_BUFFER_CIRCLE = 14;
    public static final int VIDEO_SETSUBTITLE_AUDIO = 16;
    public static final int VIDEO_SHOW_DEVICE_SETSUBTITLE_DIALOG = 17;
    public static final int VIDEO_SHOW_DEVICE_ADD_SUBTITLE = 18;
    /**
     * These two codes, 11 and 12, and the hex codes 0x0f (15) and 0x13 (19) further below, avoid
     * the values 13, 14 and 16 to 18 used by the VIDEO_* codes.
     */
    public static final int HANDLER_MSG_SOFT_UPDATE_UI = 12;
    public static final int HANDLER_MSG_DISPLAY_CURRENT_PLAY_TIME = 11;//设置时间轴UI时间
    /**
     * Thread work types use 1 for software and 2 for hardware decoding; the DECODE_* values below
     * use the same numbers but add 0 for self-adaptation.
     */
    public static final int THREAD_WORK_TYPE_SOFTWARE_PLAYER = 1;//软解
    public static final int THREAD_WORK_TYPE_HARDWARE_PLAYER = 2;//硬解
    /**
     * 6 and 7 also equal VIDEO_NEXT and VIDEO_PREVIOUS, so these codes are only distinct from each
     * other, not from the playback message codes.
     */
    public static final int VIDEO_FRAMESKIP = 6;
    public static final int VIDEO_DEINTERLACE = 7;
    public static final int VIDEO_HARDWARE_IOMX = 4;
    /** 解码模式 */
    public static final String DECODE_MODE = "decode_mode";
    public static final int DECODE_SELFADAPTATION = 0;
    public static final int DECODE_SOFTWARE = 1;
    public static final int DECODE_HARDWARE = 2;
    /** 屏幕尺寸*/
    public static final String LWRATIO = "lwratio";
    public static final String LWRATIO_VALUE = "lwratio_value";
    /*------------播放器参数------------------------------end-----------------------------------------------------*/

    //保存字幕并重新播放
    public static final int SAVE_SUBTITLE_AND_REPLAY = 0x13;

    //重写延迟时间
    public static final int VIDEO_UPDATA_CHANGESCREENSIZE_BTN = 0x0f;

    //更新
    public static final String UPDATA_url = "http://update-server.example/c/UStorage/android/version.xml";

    /** 控制条浮动层 */
    public static final int OVERLAY_CONTROL = 0;
    /**
     * The two overlay identifiers are 0 and 1.
     */
    public static final int OVERLAY_TOPTOOLBAR = 1;
    /** 是否正在录制视频变量 */
    public static boolean IS_RECODER_VIDEO = false;
    /** 录制视频路径标识 */
    public static String RECODER_VIDEO_PATH = "";
    //开始0，关闭1
    public static int IS_RECODER_DATA= 0;
    /**
     * Current and last rotation pairs all start at 0 and are plain mutable statics.
     */
    public static float roateX = 0f;
    public static float roateY = 0f;
    public static float last_roateX = 0f;
    public static float last_roateY = 0f;
    public static int DEFAULT_BIT_STREAM = 0;

    /*------------发片参数------------------------------start-----------------------------------------------------*/
    public static int RECODER_LOGCAT_SWITCH = 0;

    /**
     * 记录是否已经点击首页
     */
    public static boolean IS_INITPAGE_SHOW = false;

    /**
     * 检测设备是否已经拔出
     */
    public static boolean IS_DEVICE_PULLOUT = false;

    /**
     * 记录ffmpeg当前正在解码的文件名
     */
    public static final String PLAYER_URL = "play_url";

    /**
     *记录相机旋转度数
     */
    public static float CAMERA_ROTATE = 0;
    public static int CAMERA_ROTATE_TIMES = 0 ;
    public static double CAMERA_ROTATE_DECIMAL = 0 ;
    //相机旋转速度，数字越大速度越慢
    public static int CAMERA_ROTATE_TIME = 500;
    /**
     * A plain static flag shared by every reader, changed only by direct assignment.
     */
    public static boolean IS_ROTATE_LAND = false;

    public static boolean IS_OTGCAMERA_HIGH = false;
    public static boolean IS_USTORAGE_MODE = false;

    /*------------星闪USB相机参数------------------------------start-----------------------------------------------------*/
    /** 设备是否在线 */
    public static boolean DEVICE_IS_ONLINE = false;
    /** 相机缩放比例 */
    public static double CAMERA_SCALING = 1.0;
    /**
     * A scale of 1.0 means no zoom; CAMERA_SCALING and this previous value both start there.
     */
    public static double CAMERA_SCALING_LAST = 1.0;
    public static boolean IS_NOT_JL_WIFI = true;
    public static boolean IS_CHEAP_WIFI = false;
    /** 是否使用wifi相机 */
    public static boolean IS_WIFI_CAMERA = true;
    /** 保存wifi相机ip */
    public static String WIFI_CAMERA_IP = "192.168.14.145";
    /**
     * The port is stored as a String, so it has to be parsed before any numeric use.
     */
    public static String WIFI_CAMERA_PORT = "10005";

    /** 相机类型标识 **/
    public static int CAMERA_MARK = 0;

    /** 保存录制视频的尺寸参数*/
    public static int RECODER_VIDEO_WIDTH = 0;
    /**
     * Recording width and height stay 0 until something assigns real dimensions.
     */
    public static int RECODER_VIDEO_HEIGHT = 0;


    /*------------自定义参数------------------------------start-----------------------------------------------------*/
    /**
     * 系统支持的视频格式
     */
    public static final String[] SYSTEM_SUPPORT_VIDEO_FORMATS = { "mp4","3gp" };

    /**
     * 录屏的类型标识
     */
    public static boolean mIsTuoluoyi = false;
    /**
     * 录像倒计时
     */
    public static final int DISMISS_DIALOG_AUTO = 0x30;
    /**
     * 延迟5000毫秒后隐藏
     */
    public static final int DISMISS_DELAY = 5000;
    /**
     * Dialog codes 0x10 (16), 0x20 (32) and the earlier 0x30 (48) are distinct among themselves;
     * 16 also equals VIDEO_SETSUBTITLE_AUDIO.
     */
    public static final int DISMISS_DIALOG = 0x10;
    public static final int SEEK_DIALOG = 0x20;


    public static boolean isHomepageShow = false;

    /** 判断屏幕是否息屏 */
    public static boolean isScreenOFF = false;
    /** 判断是否清理缓存 */
    public static boolean isCleancache = false;

    /*------------图片对比------------------------------start-----------------------------------------------------*/
    public static String FILENODE_OPEN_POSITION = "FILENODE_OPEN_POSITION";
    /**
     * Both key strings equal their field names, and the fields are non-final.
     */
    public static String PHOTO_VIEW_COMPARE = "PHOTO_VIEW_COMPARE";

    /*------------图片拍照------------------------------start-----------------------------------------------------*/
    public static String SAVE_PHOTO_SUFFIX = ".JPG";
    /**
     * Suffix comparisons are case-sensitive unless callers normalise: the photo suffix is upper
     * case ".JPG", while these video and PDF suffixes are lower case.
     */
    public static String SAVE_VIDEO_SUFFIX = ".mp4";
    public static String SAVE_VIDEO_SUFFIX_AVI = ".avi";
    public static String SAVE_VIDEO_SUFFIX_MOV = ".mov";
    public static String SAVE_PDF_SUFFIX = ".pdf";

    public static int SHOW_MODE_TIME = 0;
    public static int SHOW_MODE_GRID = 1;

    /*------------添加字幕------------------------------start-----------------------------------------------------*/
    public static String SUBTITLE_ENCOEDED_KEY = "SUBTITLE_ENCOEDED_KEY";
    /**
     * Parallel to videoPlaySubtitleEncodedsTitle: both hold 41 entries, and index i of one pairs
     * with index i of the other, for example index 4 "GB18030" with "Universal Chinese (GB18030)".
     * Reordering or inserting into one array alone breaks the pairing. Both arrays are non-final
     * and their elements can be replaced.
     */
    public static String[] videoPlaySubtitleEncodeds = new String[] { "UTF-8", "UTF-16", "UTF-16BE", "UTF-16LE",
            "GB18030", "ISO-8859-15", "Windows-1252", "IBM850", "ISO-8859-2", "Windows-1250", "ISO-8859-3",
            "ISO-8859-10", "Windows-1251", "KOI8-R", "KOI8-U", "ISO-8859-6", "Windows-1256", "ISO-8859-7",
            "Windows-1253", "ISO-8859-8", "Windows-1255", "ISO-8859-9", "Windows-1254", "ISO-8859-11", "Windows-874",
            "ISO-8859-13", "Windows-1257", "ISO-8859-14", "ISO-8859-16", "ISO-2022-CN-EXT", "EUC-CN", "ISO-2022-JP-2",
            "EUC-JP", "Shift_JIS", "CP949", "ISO-2022-KR", "Big5", "ISO-2022-TW", "Big5-HKSCS", "VISCII",
            "Windows-1258" };
    public static String[] videoPlaySubtitleEncodedsTitle = new String[] { "Universal (UTF-8)", "Universal (UTF-16)",
            "Universal (big endian UTF-16)", "Universal (little endian UTF-16)", "Universal Chinese (GB18030)",
            "Western European (Latin-9)", "Western European (Windows-1252)", "Western European (IBM 00850)",
            "Eastern European (Latin-2)", "Eastern European (Windows-1250)", "Esperanto (Latin-3)", "Nordic (Latin-6)",
            "Cyrillic (Windows-1251)", "Russian (KOI8-R)", "Ukrainian (KOI8-U)", "Arabic (ISO 8859-6)",
            "Arabic (Windows-1256)", "Greek (ISO 8859-7)", "Greek (Windows-1253)", "Hebrew (ISO 8859-8)",
            "Hebrew (Windows-1255)", "Turkish (ISO 8859-9)", "Turkish (Windows-1254)",
            "Thai (TIS 620-2533/ISO 8859-11)", "Thai (Windows-874)", "Baltic (Latin-7)", "Baltic (Windows-1257)",
            "Celtic (Latin-8)", "South-Eastern European (Latin-10)", "Simplified Chinese (ISO-2022-CN-EXT)",
            "Simplified Chinese Unix (EUC-CN)", "Japanese (7-bits JIS/ISO-2022-JP-2)", "Japanese Unix (EUC-JP)",
            "Japanese (Shift JIS)", "Korean (EUC-KR/CP949)", "Korean (ISO-2022-KR)", "Traditional Chinese (Big5)",
            "Traditional Chinese Unix (EUC-TW)", "Hong-Kong Supplementary (HKSCS)", "Vietnamese (VISCII)",
            "Vietnamese (Windows-1258)" };

    /*------------针对发票图片加入pdf------------------------------start-----------------------------------------------------*/
    public static String APP_IS_FIRST_RUN = "APP_IS_FIRST_RUN";
    /**
     * Like the keys around it, each value equals its field name; the fields are non-final, so any
     * class can reassign them.
     */
    public static String APP_IS_FIRST_RUN_PDF = "APP_IS_FIRST_RUN_PDF";
    public static String LAST_SAVE_PATH = "LAST_SAVE_PATH";
    public static String LAST_SHOW_MODE = "LAST_SHOW_MODE";

    public static String LOGCAT_SWITCH ="LOGCAT_SWITCH";
    public static String WINDOW_VIEW_SWITCH ="WINDOW_VIEW_SWITCH";
    public static String ADVERT_SWITCH ="ADVERT_SWITCH";
	public static String HOTFIX_SWITCH="HOTFIX_SWITCH";
	
    public static String SERVER_RANDOM ="SERVER_RANDOM";
    public static String SN_USE ="SN_USE";

    public static String LICENSE_UPLOAD_TIME ="LICENSE_UPLOAD_TIME";
    public static String ADVERT_UPLOAD_FAIL ="ADVERT_UPLOAD_FAIL";
    // pdf 头文件 ，底部文件，单位logo

    public static String PDF_HEADER ="PDF_HEADER";
    public static String PDF_FOOTER ="PDF_FOOTER";
    public static String PDF_LOGO ="PDF_LOGO";
    public static String PDF_TITLE ="PDF_TITLE";

    /**
     * The vehicle, plate, mileage, remark and creation-time key names for the PDF follow the same
     * name-equals-value pattern.
     */
    public static String PDF_MOTORCYLE ="PDF_MOTORCYLE"; //车型
    public static String PDF_PLATE_NUMBER="PDF_PLATE_NUMBER"; //车牌号码
    public static String PDF_MILEAGE="PDF_MILEAGE"; //行驶里程
    public static String PDF_REMARK ="PDF_REMARK"; //备注
    public static String PDF_MAKEABLE_TIME ="PDF_MAKEABLE_TIME"; // 生成时间

    /**
     * The selected width and height start at 0 and, like the other int statics, are shared by
     * every reader.
     */
    public static int CURRENT_SELECT_WIDTH = 0;
    public static int CURRENT_SELECT_HEIGHT = 0;

    public static String TAKE_PTOTO_WIDTH = "TAKE_PTOTO_WIDTH";
    public static String TAKE_PTOTO_HEIGHT = "TAKE_PTOTO_HEIGHT";
    /**
     * A separate field from DEVICE_IS_ONLINE; setting one leaves the other unchanged.
     */
    public static boolean DeviceIsOnline = false;

    //运营商标识
    public static int Siji = 1;
    /**
     * Siji, Lexin, Bsw and Lianjia take the values 1 to 4 and are non-final ints.
     */
    public static int Lexin = 2;
    public static int Bsw = 3;
    public static int Lianjia = 4;


}
