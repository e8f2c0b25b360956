package com.talletia.mifavor.util;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

import com.talletia.extres.R;

/**
 * @brief MenuTintHelper类用于为菜单资源添加tint。<br/>
 * MenuTintHelper helps add color tint to menu items.
 */
public final class MenuTintHelper {

    /**
     * Change the color of the overflow icon in Toolbar.
     *
     * @param activity Activity
     * @param color ColorInt
     */
    public static void tintOverflowIcon(Activity activity, int color) {

        // Only a platform Toolbar used as the action bar is handled. Any other action bar view is
        // left untouched.
        View actionBar = findActionBar(activity);
        if (actionBar != null && actionBar instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) actionBar;
            // set the overflow-menu icon color
            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                overflowIcon.setTint(color);
                // Setting the icon back makes the toolbar apply the tinted drawable.
                toolbar.setOverflowIcon(overflowIcon);
            }
        }
    }

    /**
     * 查找行为栏<br/>
     * Find action bar
     *
     * @param activity 活动<br/>The specific activity.
     * @return 返回行为栏，并非每个app都有<br/>return the action bar view, which may be null.
     */
    private static View findActionBar(Activity activity) {
        return activity.findViewById(IdentifierCache.getIdentifier(activity, "action_bar"));
    }

    /**
     * 为菜单图标添加tint<br/>
     * Add tint to icons of menu items
     *
     * @param activity 活动<br/>The specific activity.
     * @param menu 菜单<br/> the menu
     * @param color 颜色<br/> The color value.
     * @param materialThemes Whether to tint on API 26 and above
     */
    private static void tintMenuIcons(Activity activity, Menu menu, int color, boolean materialThemes) {

        // On API 26 and above, tinting happens only when materialThemes is true. tintMenu passes
        // false, so on those versions it changes nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(materialThemes) {
                for (int index = 0; index < menu.size(); index++) {
                    MenuItem menuItem = menu.getItem(index);
                    menuItem.setIconTintList(ColorStateList.valueOf(color));
                }
                tintOverflowIcon(activity, color);
            }
        }
        else{
            for (int index = 0; index < menu.size(); index++) {
                MenuItem menuItem = menu.getItem(index);

                Drawable menuIcon = menuItem.getIcon();
                if (menuIcon != null) {
                    menuIcon.setTint(color);
                }

                // The icon is set back even when it is null, so items without an icon are handled
                // too.
                menuItem.setIcon(menuIcon);
            }

            tintOverflowIcon(activity, color);
        }
    }

    /**
     * 为菜单添加tint<br/>
     * tint menu items.
     *
     * @param activity 活动<br/>The specific activity.
     * @param menu 菜单<br/>The menu.
     */
    public static void tintMenu(Activity activity, Menu menu) {

        int color = activity.getColor(R.color.mfv_common_acb_icon);
        tintMenuIcons(activity, menu, color, false);
    }

    /**
     * 恢复清除按钮的margin<br/>
     * Reset the right margin of the action mode close button to 0.
     *
     * @param specificActivity 具体活动<br/>The specific activity.
     */
    public static void resetCloseButtonMargin(Activity specificActivity) {
        View closeButton = IdentifierCache.findViewByName(specificActivity, "action_mode_close_button");
        if (null != closeButton) {
            ViewGroup.LayoutParams btnLp = closeButton.getLayoutParams();
            ((ViewGroup.MarginLayoutParams) btnLp).rightMargin = 0;
            closeButton.setLayoutParams(btnLp);
        }
    }

}
