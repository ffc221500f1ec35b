package com.norlevel.nativo;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int norlevel_laranja = 2131034219;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_norlevel_logo = 2131165349;
        public static int ic_stat_norlevel = 2131165361;
    }
}
