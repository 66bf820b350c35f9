package com.dravitra.larkairkiss;

public final class R {

    private R() {
    }

    public static final class string {

        public static final int app_name = 2131755101;

        private string() {
        }
    }
}
