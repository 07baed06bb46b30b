package com.lib.qrcode;

public final class R {
    public static final class drawable {
        public static final int bg_qrcode_scan = 0x7f020076;
        public static final int scan_line = 0x7f020437;
        public static final int icon_qrcode_arrow_left = 0x7f020215;
    }
    public static final class string {

        public static final int lable_qrcode_actionbar_title = 0x7f070031;
        public static final int hint_qrcode_scan = 0x7f070030;
        public static final int dialog_qrcode_permission_title = 0x7f07002e;
        public static final int dialog_qrcode_permission_nerver_ask_confirm = 0x7f07002d;
        public static final int dialog_qrcode_permission_nerver_ask_cancel = 0x7f07002c;
        public static final int dialog_qrcode_permission_confirm = 0x7f07002b;
        public static final int dialog_qrcode_permission_camera_nerver_ask_message = 0x7f07002a;
        public static final int dialog_qrcode_permission_camera_message = 0x7f070029;
        public static final int error_dialog_qrcode_scan_message = 0x7f07002f;
        public static final int warning_qrcode_permission_camera_denied = 0x7f070032;
    }
    public static final class layout {
        public static final int layout_qrcode_actionbar = 0x7f040138;
        public static final int activity_qrcode_scan = 0x7f040088;
    }
    public static final class id {
        public static final int actionbar_arcode_scan = 0x7f0d036b;
        public static final int view_qrcode_actionbar_status = 0x7f0d0657;
        public static final int ll_qrcode_actionbar_left_back = 0x7f0d0658;
        public static final int img_qrcode_light = 0x7f0d0659;
		public static final int capture_container = 0x7f0d0365;
		public static final int capture_preview = 0x7f0d035a;
		public static final int capture_scan_line = 0x7f0d035d;
		public static final int capture_crop_view = 0x7f0d0367;
		public static final int capture_mask_top = 0x7f0d0366;
		public static final int capture_mask_bottom = 0x7f0d0368;
		public static final int capture_mask_left = 0x7f0d0369;
		public static final int capture_mask_right = 0x7f0d036a;
        public static final int decode = 0x7f0d0005;
        public static final int decode_failed = 0x7f0d0006;
        public static final int decode_succeeded = 0x7f0d0007;
        public static final int quit = 0x7f0d0010;
        public static final int restart_preview = 0x7f0d0011;
        public static final int return_scan_result = 0x7f0d0012;
    }
    public static final class dimen {
        public static final int size_qrcode_scan_corner = 0x7f0800c3;
    }
    public static final class raw {
        public static final int beep = 0x7f060000;
    }

    public static final class mipmap {
        public static final int icon_qrcode_light_pressed = 0x7f030001;
        public static final int icon_qrcode_light_normal = 0x7f030000;
    }
}
