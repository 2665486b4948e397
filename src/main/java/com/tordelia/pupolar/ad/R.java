package com.tordelia.pupolar.ad;

public final class R {
    public static final class xml {
        private xml() {}

        public static final int file_paths = 0x7f120002;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] GifTextureView = {
                0x7f040142, 0x7f040169
        };
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int[] GifView = {
                0x7f04013f, 0x7f0401d7
        };
        public static final int GifView_freezesAnimation = 0;
        public static final int GifView_loopCount = 1;
    }

    public static final class attr {
        private attr() {}

        public static final int freezesAnimation = 0x7f04013f;
        public static final int gifSource = 0x7f040142;
        public static final int isOpaque = 0x7f040169;
        public static final int loopCount = 0x7f0401d7;
    }
}
