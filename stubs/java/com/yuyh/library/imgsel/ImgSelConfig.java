// Stand-in for the ImgSel image selector library (com.yuyh.library.imgsel), written from the app's calls.
package com.yuyh.library.imgsel;

/**
 * Settings of one image selection, made with {@link Builder}. The stand-in's screen is the
 * system's picker, so only the title is kept; the other settings are accepted and dropped.
 */
public class ImgSelConfig {
    String title;

    public static class Builder {
        private final ImgSelConfig config = new ImgSelConfig();

        public Builder(ImageLoader loader) {
        }

        public Builder multiSelect(boolean multiSelect) {
            return this;
        }

        public Builder maxNum(int maxNum) {
            return this;
        }

        public Builder needCrop(boolean needCrop) {
            return this;
        }

        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            return this;
        }

        public Builder needCamera(boolean needCamera) {
            return this;
        }

        public Builder title(String title) {
            config.title = title;
            return this;
        }

        public Builder titleColor(int titleColor) {
            return this;
        }

        public Builder titleBgColor(int titleBgColor) {
            return this;
        }

        public Builder statusBarColor(int statusBarColor) {
            return this;
        }

        public Builder btnBgColor(int btnBgColor) {
            return this;
        }

        public Builder btnTextColor(int btnTextColor) {
            return this;
        }

        public Builder backResId(int backResId) {
            return this;
        }

        public ImgSelConfig build() {
            return config;
        }
    }
}
