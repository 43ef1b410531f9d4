package melnelix.com.zalneria;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a0019;
        public static final int activity_vertical_margin = 0x7f0a0054;
    }

    public static final class string {
        public static final int action_settings = 0x7f08004b;
        public static final int app_name = 0x7f080053;
        public static final int hello_world = 0x7f0800eb;
    }

    public static final class layout {
        public static final int activity_main = 0x7f030020;
    }
}
