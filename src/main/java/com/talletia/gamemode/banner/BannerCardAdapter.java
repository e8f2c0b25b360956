/*
 * Shows a list of ItemInfo entries as banner cards in a RecyclerView, one card per entry. The
 * constructor keeps the caller's list by reference, prepares BannerAdapterHelper and turns the
 * default drawable into a bitmap that stands in for entries without an icon. onCreateViewHolder
 * inflates the card, lets the helper adjust it and attaches a click handler that checks positions
 * before passing the item to the OnItemClickListener. onBindViewHolder looks for a drawable named
 * after the entry's package and shows it with an optional "_fore" overlay. If there is none, it
 * builds a fallback from the icon, a large copy and shadows.
 */
package com.talletia.gamemode.banner;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.R;
import com.talletia.gamemode.data.structure.ItemInfo;
import com.talletia.gamemode.utils.GameModeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BannerCardAdapter extends RecyclerView.Adapter<BannerCardAdapter.ViewHolder> {
    private static final String TAG = "GameMode-MainBannerCardAdapter";

    public static interface OnItemClickListener {
        /**
         * rawX is the card's X offset inside its parent, read with getX() at click time, and
         * position is the holder's layout position.
         */
        void onItemClick(View view, ItemInfo info, float rawX, int position);
    }

    /**
     * Each holder looks up its child views by id once; bind code null-checks only mItem, mIconName
     * and mIconView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {
        public final View mItem;
        public final ImageView mIconView;
        public final ImageView mIconViewBigOther;
        public final ImageView mIconViewBigShadow;
        public final ImageView mImageViewMain;
        public final TextView mIconName;
        public final ImageView mIconViewShadow;
        public final View mMaskOther;
        public final ImageView mIVFeature;

        public ViewHolder(View itemView) {
            super(itemView);
            mItem = itemView.findViewById(R.id.item_view_card);
            mImageViewMain = itemView.findViewById(R.id.imageViewMain);

            mIconName = itemView.findViewById(R.id.icon_main_name);

            mIconView = itemView.findViewById(R.id.icon_main);
            mIconViewShadow = itemView.findViewById(R.id.icon_main_shadow);

            mIconViewBigOther = itemView.findViewById(R.id.icon_main_big_other);
            mIconViewBigShadow = itemView.findViewById(R.id.icon_main_big_shadow);

            mMaskOther = itemView.findViewById(R.id.view03_other_zhexzhao);

            mIVFeature = itemView.findViewById(R.id.view07_top_feature);
        }
    }

    /**
     * The caller's list is stored as is and getList hands back the same instance, so changes made
     * outside show up here.
     */
    private List<ItemInfo> mApplicationList = new ArrayList<>();
    /**
     * The helper is called from both onCreateViewHolder and onBindViewHolder, after inflation and
     * before any binding.
     */
    private BannerAdapterHelper mBannerAdapterHelper = new BannerAdapterHelper();
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * Computed once in the constructor and used whenever an entry's icon is null.
     */
    private Bitmap mDefaultIconBitmap;

    public BannerCardAdapter(List<ItemInfo> applicationInfoList){
        mApplicationList = applicationInfoList;
        mBannerAdapterHelper.initBannerAdapterHelper();
        Drawable drawableDefault = GameApplication.getInstance().getResources().getDrawable(R.drawable.ic_default, null);
        mDefaultIconBitmap = GameModeUtils.drawableToBitmap(drawableDefault);
    }

    /**
     * Resolves a drawable by name in the app's own package through getIdentifier. It returns 0
     * when no drawable matches or the lookup throws, and callers treat 0 as "no artwork".
     */
    private int getResID(String name) {
        int resId = 0;
        try {
            ApplicationInfo appInfo = GameApplication.getInstance().getApplicationInfo();
            resId = GameApplication.getInstance().getResources().getIdentifier(name, "drawable", appInfo.packageName);
            Log.d(TAG, "get res name = " + name + ", resID = " + resId);
        } catch (Exception e) {
            Log.e(TAG, "get res failed. name = " + name + ", e = ", e);
        }
        return resId;
    }

    @Override
    public int getItemCount() {
        return mApplicationList.size();
    }

    public List<ItemInfo> getList() {
        return mApplicationList;
    }

    /**
     * Only swaps the reference; the RecyclerView is not notified here.
     */
    public void setList(List<ItemInfo> applicationList) {
        mApplicationList = applicationList;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // The helper runs before any early return, so every position gets its layout
            // adjustment, including hidden ones.
            mBannerAdapterHelper.onBindViewHolder(holder.itemView, position, getItemCount());

            int item = getItemViewType(position);
            // A view type of 1002 hides the card and skips all content binding.
            if (item == 1002) {
                if (null != holder.mItem) {
                    holder.mItem.setVisibility(View.INVISIBLE);
                    Log.w(TAG, "onBindViewHolder mItem is invisible, position = " + position);
                }
                return;
            }

            final int size = mApplicationList.size();
            if (size == 0) {
                Log.w(TAG, "onBindViewHolder size error, size = " + size);
                return;
            }
            Log.d(TAG, "onBindViewHolder in, size = " + size + ", position = " + position);

            // The default bitmap is the starting value and is replaced only when the entry
            // supplies an icon; the conversion result may still be null.
            Bitmap bitmapIcon = mDefaultIconBitmap;
            Drawable icon = mApplicationList.get(position).getIcon();
            if (null != icon) {
                bitmapIcon = GameModeUtils.drawableToBitmap(icon);
            }

            String packageName = mApplicationList.get(position).getPackageName();
            // Locale.ROOT keeps the lowercasing independent of the device language, because
            // resource names are lowercase.
            packageName = packageName.toLowerCase(Locale.ROOT);
            String appName = mApplicationList.get(position).getName();
            Log.d(TAG, "onBindViewHolder , appName = " + appName
                    + ", packageName = " + packageName);
            // For example, "com.Example.Game" becomes "com_example_game", and its overlay is
            // looked up as "com_example_game_fore".
            String gameFile = packageName.replace(".", "_");
            int resId = getResID(gameFile);
            if (resId != 0) {
                Log.d(TAG, "onBindViewHolder game picture exists, packageName = "
                        + packageName + ", resId = " + resId);
                holder.mImageViewMain.setImageResource(resId);
                // The artwork path hides the large icon, its shadow and the mask, which a recycled
                // holder may still show from a fallback bind.
                holder.mImageViewMain.setVisibility(View.VISIBLE);

                holder.mIconViewBigOther.setVisibility(View.GONE);
                holder.mIconViewBigShadow.setVisibility(View.GONE);
                holder.mMaskOther.setVisibility(View.GONE);

                String gameFileFore = packageName.replace(".", "_") + "_fore";
                int resIdFore = getResID(gameFileFore);
                // The overlay is optional; it is set to GONE when absent so a reused holder does
                // not keep another game's overlay.
                if (resIdFore != 0) {
                    Log.d(TAG, "onBindViewHolder game fore picture exists, packageName = "
                            + packageName + ", resIdFore = " + resIdFore);
                    holder.mIVFeature.setImageResource(resIdFore);
                    holder.mIVFeature.setVisibility(View.VISIBLE);
                } else {
                    holder.mIVFeature.setVisibility(View.GONE);
                    Log.w(TAG, "onBindViewHolder game +++fore picture+++ not exists, packageName = "
                        + packageName);
                }
            } else {
                Log.w(TAG, "onBindViewHolder Game graph not exists, packageName = " + packageName);
                // The old artwork is cleared first because holders are reused, and the icon bitmap
                // then drives GameModeUtils.setPaletteColor on the same view.
                holder.mImageViewMain.setImageBitmap(null);

                // bitmapIcon is null only when the bitmap conversion returned null; then the
                // default bitmap is shown if it exists and no shadow is drawn.
                if (null != bitmapIcon) {
                    GameModeUtils.setPaletteColor(bitmapIcon, holder.mImageViewMain);
                    holder.mIconViewBigOther.setImageBitmap(bitmapIcon);
                    Bitmap shadowBitmap = GameModeUtils.getShadowBitmap(bitmapIcon, false);
                    if (null != shadowBitmap) {
                        holder.mIconViewBigShadow.setImageBitmap(shadowBitmap);
                        holder.mIconViewBigShadow.setVisibility(View.VISIBLE);
                    } else {
                        holder.mIconViewBigShadow.setVisibility(View.GONE);
                    }
                } else {
                    if (null != mDefaultIconBitmap) {
                        holder.mIconViewBigOther.setImageBitmap(mDefaultIconBitmap);
                    } else {
                        Log.w(TAG,"set big icon, mDefaultIconBitmap is null.");
                    }
                    holder.mIconViewBigShadow.setVisibility(View.GONE);
                    Log.w(TAG, "onBindViewHolder bitmapIcon is null, set mDefaultIconBitmap to big icon.");
                }
                // These three visibilities are set on every fallback bind, undoing whatever the
                // artwork path left on a reused holder.
                holder.mIconViewBigOther.setVisibility(View.VISIBLE);
                holder.mMaskOther.setVisibility(View.VISIBLE);
                holder.mIVFeature.setVisibility(View.GONE);
            }

            // The name and small icon are set in both the artwork and fallback paths.
            if (null != holder.mIconName) {
                holder.mIconName.setText(appName);
            }

            if (null != holder.mIconView) {
                holder.mIconView.setVisibility(View.VISIBLE);
                if (null != bitmapIcon) {
                    holder.mIconView.setImageBitmap(bitmapIcon);
                    // The small icon gets its own shadow bitmap, computed again from the same icon
                    // rather than shared with the large one.
                    Bitmap shadowBitmap = GameModeUtils.getShadowBitmap(bitmapIcon, false);
                    if (null != shadowBitmap) {
                        holder.mIconViewShadow.setImageBitmap(shadowBitmap);
                        holder.mIconViewShadow.setVisibility(View.VISIBLE);
                    } else {
                        holder.mIconViewShadow.setVisibility(View.GONE);
                    }
                } else {
                    if (null != mDefaultIconBitmap) {
                        holder.mIconViewBigOther.setImageBitmap(mDefaultIconBitmap);
                    } else {
                        Log.w(TAG,"set small icon, mDefaultIconBitmap is null.");
                    }

                    holder.mIconViewShadow.setVisibility(View.GONE);
                    Log.w(TAG, "onBindViewHolder bitmapIcon is null, set mDefaultIconBitmap to small icon.");
                }
            }
            Log.d(TAG, "onBindViewHolder out.");
        } catch (Exception e) {
            Log.e(TAG, "onBindViewHolder error, e = ", e);
        }
    }

    @Override
    public BannerCardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_item_banner, parent, false);
        mBannerAdapterHelper.onCreateViewHolder(parent, view);

        final ViewHolder holder = new ViewHolder(view);

        // The listener sits on the card view mItem rather than the whole item view, and mItem is
        // used here without a null check.
        holder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float itemOffset = holder.itemView.getX();

                int layoutPosition = holder.getLayoutPosition();
                int adapterPosition = holder.getAdapterPosition();
                final int size = mApplicationList.size();
                Log.d(TAG, "onCreateViewHolder, onClick in, x = " + itemOffset
                        + ", size = " + size + ", layoutPosition = " + layoutPosition
                        + ", adapterPosition=" + adapterPosition);
                 // Clicks are dropped if either position is negative (for example, a holder being
                 // removed) or outside the current list, which can change between layout and
                 // click.
                 if (layoutPosition < 0 || layoutPosition >= size
                        || adapterPosition < 0 || adapterPosition >= size) {
                    return;
                }

                // The item is looked up by adapter position, which follows the list even while an
                // update is pending.
                ItemInfo itemInfo = mApplicationList.get(adapterPosition);
                if (null != itemInfo) {
                    if (null != mOnItemClickListener) {
                        // The item comes from the adapter position, but the listener receives the
                        // layout position; the two can differ while an update is pending.
                        mOnItemClickListener.onItemClick(holder.itemView, itemInfo, itemOffset, layoutPosition);
                    } else {
                        Log.w(TAG, "onCreateViewHolder, onClick, mOnItemClickListener is null!");
                    }
                } else {
                    Log.w(TAG, "onCreateViewHolder, onClick, itemInfo is null!");
                }
                Log.d(TAG, "onCreateViewHolder out.");
            }
        });

        // Returning true consumes the long press, so releasing after it does not also fire the
        // click listener.
        holder.mItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.w(TAG, "onLongClick do nothing.");
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // There is no extra cleanup; bitmaps stay on the views until the next bind replaces them.
        super.onViewRecycled(holder);
    }
}
