package com.orange.myorange.sidemenu;

import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;

/**
 * One row of the side menu: a root header (type 0) or an action (type 1) opening the screen of
 * its menu code, with an optional icon and sound.
 */
public class SideMenuItem {

    private final int type;
    private final String code;
    private String label;
    private final Drawable icon;
    private final AssetFileDescriptor soundFile;

    public SideMenuItem(int type, String code, String label, Drawable icon, AssetFileDescriptor soundFile) {
        this.type = type;
        this.code = code;
        this.label = label;
        this.icon = icon;
        this.soundFile = soundFile;
    }

    public int getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public AssetFileDescriptor getSoundFile() {
        return soundFile;
    }
}
