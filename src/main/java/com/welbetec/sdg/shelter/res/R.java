package com.welbetec.sdg.shelter.res;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }
        public static int app_tracker = 2131951617;
        public static int ecommerce_tracker = 2131951619;
        public static int filepaths = 2131951620;
        public static int global_tracker = 2131951621;
        public static int network_security_config = 2131951622;
    }

}
