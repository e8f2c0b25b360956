/*
 * Holds one app's icon and label for display. A new instance starts with a null icon and an empty
 * label until the setters run.
 */
package com.talletia.gamemode.utils;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private Drawable icon = null;
    private String label = "";

    public Drawable getIcon() {
        return this.icon;
    }

    public String getLabel() {
        return this.label;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
