package com.syrenex.app.data.model;

public class tagWelcomeData {

    /**
     * One welcome picture or animation: shown between beginTime and endTime (epoch seconds) for
     * stay seconds.
     */
    public static class WelcomeConfig {
        /**
         * JsonUtils.fromJson needs these public fields and the implicit no-argument constructor.
         */
        public String url;
        public long beginTime;
        public long endTime;
        public int stay;
    }
}
