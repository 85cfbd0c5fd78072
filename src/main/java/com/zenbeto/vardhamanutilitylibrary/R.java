package com.zenbeto.vardhamanutilitylibrary;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02006d;
    }
    public static final class string {
        public static final int app_name=0x7f080034;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0004;
        public static final int AppTheme=0x7f0a0030;
    }
}
