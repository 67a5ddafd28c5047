package com.dornerex.usb;

public final class R {

	//字符串资源
    public static final class string {
        public static final int app_name = 2131296464;
        public static final int camera = 2131296466;
        public static final int menu_settings = 2131296467;
        public static final int no_device = 2131296468;
        public static final int refresh = 2131296469;
        public static final int select = 2131296470;
    }
    //涉及到的布局文件
    public static final class layout {
        public static final int dialog_camera = 2130968625;
        public static final int listitem_device = 2130968652;
    }
    //各种资源控件
    public static final class id {
        public static final int LinearLayout1 = 2131689752;
        public static final int name_text = 2131689867;
        public static final int spinner1 = 2131689754;
        public static final int textView1 = 2131689753;
    }
    //尺寸相关
    public static final class dimen {
        public static final int button_size = 2131361876;
        public static final int horizontal_margin = 2131361912;
        public static final int list_font_size = 2131361916;
        public static final int list_height_min = 2131361917;
        public static final int vertical_margin = 2131361970;
    }
    //usb过滤器
    public static final class xml {
        public static final int device_filter = 2131165185;
    }
}
