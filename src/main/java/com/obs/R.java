package com.obs;

public final class R {
    private R() {
    }

    public static final class color {

        public static int colorPrimary = 2131099726;
        public static int colorPrimaryDark = 2131099727;
        public static int colorAccent = 2131099724;
        private color() {
        }
    }

    public static final class string{

        public static int app_name = 2131755036;
        private string() {
        }
    }

    public static final class style {

         public static int AppTheme = 2131820567;
        private style() {
        }
    }
}
