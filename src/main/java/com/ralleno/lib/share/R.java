package com.ralleno.lib.share;

public final class R {
    public static final class drawable {
        public static final int check=0x7f02000c;
        public static final int check_checked=0x7f02000d;
        public static final int check_style=0x7f02000e;
        public static final int ic_launcher=0x7f020013;
        public static final int share_btn_background=0x7f020036;
        public static final int share_dialog_background=0x7f020039;
        public static final int share_dialog_edit_background=0x7f02003a;
    }
    public static final class layout {
        public static final int share_dialog=0x7f030013;
    }
    public static final class id {
        public static final int share_btn=0x7f0b003d;
        public static final int share_dialog_title=0x7f0b003c;
        public static final int share_image=0x7f0b0042;
        public static final int share_image_show_layout=0x7f0b0040;
        public static final int share_line=0x7f0b003e;
        public static final int share_content=0x7f0b003f;
        public static final int share_with_image=0x7f0b0041;
    }
}
