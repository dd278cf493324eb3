package com.telbevel.makelove;

/**
 * Names the styleable attribute arrays that the custom views read in their constructors.
 */
public final class AppAttrs {

    public static final class StyleIds {
        public static final int[] CYTextView = R.styleable.CYTextView;
        public static final int[] swipelistviewstyle = R.styleable.swipelistviewstyle;
        public static final int[] SlideSelectView = R.styleable.SlideSelectView;
    }
}
