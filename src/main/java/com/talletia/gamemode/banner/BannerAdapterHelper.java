package com.talletia.gamemode.banner;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sizes the banner cards to BannerScaleHelper's geometry: each card is the gallery width less
 * (sPagePadding + sShowLeftCardWidth) dp on both sides, padded by sPagePadding dp, and the first
 * and last cards get a margin of the same (sPagePadding + sShowLeftCardWidth) dp so they can
 * reach the centre. A centred card then starts (sPagePadding + sShowLeftCardWidth) dp into the
 * gallery: 300 to 450 px at densities 2 to 3, inside the window that the home screen launches
 * from.
 */
public class BannerAdapterHelper {
    /**
     * Static, so every helper and the scale helper see the same values. initBannerAdapterHelper
     * restores the defaults.
     */
    public static int sPagePadding = 10;
    public static int sShowLeftCardWidth = 140;

    public void initBannerAdapterHelper() {
        sPagePadding = 10;
        sShowLeftCardWidth = 140;
    }

    public void onCreateViewHolder(ViewGroup parent, View itemView) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // Worked example: with a 1080 px gallery at density 3, the card is 1080 - 3 × 300 = 180 px
        // wide.
        lp.width = parent.getWidth()
                - ScreenUtil.dip2px(itemView.getContext(), 2 * (sPagePadding + sShowLeftCardWidth));
        itemView.setLayoutParams(lp);
    }

    public void onBindViewHolder(View itemView, int position, int itemCount) {
        int padding = ScreenUtil.dip2px(itemView.getContext(), sPagePadding);
        itemView.setPadding(padding, 0, padding, 0);
        int edge = ScreenUtil.dip2px(itemView.getContext(), sPagePadding + sShowLeftCardWidth);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // Recycled holders keep their old margins, so every card's margins are set again. A single
        // card gets the edge margin on both sides.
        lp.setMargins(position == 0 ? edge : 0, 0, position == itemCount - 1 ? edge : 0, 0);
        itemView.setLayoutParams(lp);
    }
}
