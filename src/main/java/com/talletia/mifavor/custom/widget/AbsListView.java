/*
 * When the theme check passes, swaps the selector drawable of a menu popup's drop-down list so
 * that its rounded corners fit the touched row's place in the list; any other list view is left as
 * it is.
 */
package com.talletia.mifavor.custom.widget;

import android.content.Context;

import androidx.appcompat.widget.MenuPopupWindow;

import com.talletia.extres.R;
import com.talletia.mifavor.custom.Config;

public class AbsListView {
    private static final String TAG = "AbsListView";

    // objects: context, list view, touched position; picks a selector whose rounded corners match the item's place in the list
    public static void onInterceptTouchEvent_setMenuItemSelector(Object[] objects) {
        if(!Config.isMifavorTheme((Context)objects[0]))
            return;
        android.widget.AbsListView absListView = (android.widget.AbsListView)objects[1];
        if (absListView instanceof MenuPopupWindow.MenuDropDownListView) {
            int motionPosition = (int)objects[2];
            // A position of -1 means the touch hit no row, so the current selector is kept.
            if(motionPosition == -1)
                return;
            else if (motionPosition == 0) {
                // A row that is both first and last is the only row, so all four corners are
                // rounded; with 3 rows, for example, row 0 gets the top corners, row 2 the bottom
                // corners and row 1 the plain background.
                if (motionPosition == absListView.getAdapter().getCount() - 1)
                    absListView.setSelector(R.drawable.popupwindow_list_item_bg_all_corner);
                else
                    absListView.setSelector(R.drawable.popupwindow_list_item_bg_top_corner);
            } else if (motionPosition == absListView.getAdapter().getCount() - 1)
                absListView.setSelector(R.drawable.popupwindow_list_item_bg_bottom_corner);
            else
                absListView.setSelector(R.drawable.popupwindow_list_item_bg);
        }
    }
}
