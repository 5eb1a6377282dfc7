package com.melnoria.assistivetouch.easytouchv;

/**
 * Holds the name of the prefs file that MyPhotoThemeActivity, SelectShapeActivity and
 * EasyTouchService share.
 */
public class MainActivityV {
    public static final String APPLOCK = "applock";
}
