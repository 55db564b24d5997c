package com.quavatro.ingkee.json;

public final class R {

    public static final class string {

        public static final int app_name = 2131755036;

        private string() {
        }
    }

    private R() {
    }
}
