/*
 * Plain mutable holder for one app entry's icon, title, summary, checked and enabled flags and an
 * order value. Each field has one getter and one setter with no checks, so until a setter is
 * called the values stay null, false or 0.
 */
package com.talletia.gamemode.mipop.floating;

import android.graphics.drawable.Drawable;

public class AppItemInfo {
    private Drawable icon;
    private String title;
    private String summary;
    private boolean checked;
    private boolean enabled;
    /**
     * Stored exactly as given; nothing here sorts by it or checks its range.
     */
    private int order;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public int getOrder() {
        return this.order;
    }

    public void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
