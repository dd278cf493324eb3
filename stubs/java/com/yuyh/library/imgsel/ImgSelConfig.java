// Stand-in for the ImgSel image selector library (com.yuyh.library.imgsel), written from the app's calls.
package com.yuyh.library.imgsel;

/**
 * Settings of one image selection, made with {@link Builder}. The stand-in's screen is the
 * system's picker, so only the title and the selection count are used; the looks are kept.
 */
public class ImgSelConfig {
    ImageLoader loader;
    boolean multiSelect;
    int maxNum = 9;
    boolean needCrop;
    int[] cropSize;
    boolean needCamera;
    String title;
    int titleColor;
    int titleBgColor;
    int statusBarColor;
    int btnBgColor;
    int btnTextColor;
    int backResId;

    public static class Builder {
        private final ImgSelConfig config = new ImgSelConfig();

        public Builder(ImageLoader loader) {
            config.loader = loader;
        }

        public Builder multiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        public Builder maxNum(int maxNum) {
            config.maxNum = maxNum;
            return this;
        }

        public Builder needCrop(boolean needCrop) {
            config.needCrop = needCrop;
            return this;
        }

        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            config.cropSize = new int[]{aspectX, aspectY, outputX, outputY};
            return this;
        }

        public Builder needCamera(boolean needCamera) {
            config.needCamera = needCamera;
            return this;
        }

        public Builder title(String title) {
            config.title = title;
            return this;
        }

        public Builder titleColor(int titleColor) {
            config.titleColor = titleColor;
            return this;
        }

        public Builder titleBgColor(int titleBgColor) {
            config.titleBgColor = titleBgColor;
            return this;
        }

        public Builder statusBarColor(int statusBarColor) {
            config.statusBarColor = statusBarColor;
            return this;
        }

        public Builder btnBgColor(int btnBgColor) {
            config.btnBgColor = btnBgColor;
            return this;
        }

        public Builder btnTextColor(int btnTextColor) {
            config.btnTextColor = btnTextColor;
            return this;
        }

        public Builder backResId(int backResId) {
            config.backResId = backResId;
            return this;
        }

        public ImgSelConfig build() {
            return config;
        }
    }
}
