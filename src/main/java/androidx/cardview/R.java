package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}
        public static final int cardBackgroundColor = 2130968696;
        public static final int cardCornerRadius = 2130968697;
        public static final int cardElevation = 2130968698;
        public static final int cardMaxElevation = 2130968699;
        public static final int cardPreventCornerOverlap = 2130968700;
        public static final int cardUseCompatPadding = 2130968701;
        public static final int cardViewStyle = 2130968702;
        public static final int contentPadding = 2130968786;
        public static final int contentPaddingBottom = 2130968787;
        public static final int contentPaddingLeft = 2130968788;
        public static final int contentPaddingRight = 2130968789;
        public static final int contentPaddingTop = 2130968790;
    }

    public static final class color {
        private color() {}
        public static final int cardview_dark_background = 2131099702;
        public static final int cardview_light_background = 2131099703;
        public static final int cardview_shadow_end_color = 2131099704;
        public static final int cardview_shadow_start_color = 2131099705;
    }

    public static final class dimen {
        private dimen() {}
        public static final int cardview_compat_inset_shadow = 2131165272;
        public static final int cardview_default_elevation = 2131165273;
        public static final int cardview_default_radius = 2131165274;
    }

    public static final class style {
        private style() {}
        public static final int Base_CardView = 2131951635;
        public static final int CardView = 2131951824;
        public static final int CardView_Dark = 2131951825;
        public static final int CardView_Light = 2131951826;
    }

    public static final class styleable {
        private styleable() {}
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
        public static final int[] CardView = new int[]{16843071, 16843072, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790};
    }
}
