package me.alberia.sticker.library;

public final class R {
    public static final class drawable {
        public static final int ic_sticker_control=0x7f020075;
        public static final int ic_sticker_delete=0x7f020076;
        public static final int ic_sticker_reversal_horizontal=0x7f020077;
        public static final int ic_sticker_reversal_vertical=0x7f020078;
    }
    public static final class string {
        public static final int app_name=0x7f07002b;
    }
}
