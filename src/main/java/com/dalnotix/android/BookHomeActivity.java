package com.dalnotix.android;

/**
 * A screen that hosts BookTitleFragment above a blurred cover: the fragment reports the height of
 * its title header so that the blur covers it.
 */
public interface BookHomeActivity {

    void setBlurHeight(int height);
}
