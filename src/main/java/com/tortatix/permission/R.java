package com.tortatix.permission;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int perm_cancel = 0x7f0e0140;
        public static final int perm_confirm = 0x7f0e0141;
        public static final int perm_retry = 0x7f0e0142;
        public static final int perm_setting = 0x7f0e014a;
        public static final int perm_warn = 0x7f0e014b;

        private string() {
        }
    }

    public static final class layout {
        public static final int activity_permission_support = 0x7f0b002b;

        private layout() {
        }
    }
}
