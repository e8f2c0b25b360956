/*
 * Binds a list of ItemInfo entries to grid cells in a RecyclerView, choosing layouts and badges
 * from two inputs. The first is each item's own type: 1000 header, 1001 icon drawn in the
 * background view, 1002 bottom filler, anything else a normal cell. The second is the adapter mode
 * mIsMainActivity: 1 and 2 show remove badges, and any other value shows an animated selection
 * checkbox with a click callback. The owner sets the edit and animation flags through
 * setEditStatus and setmUseAnim, then either rebinds or calls startEditMode to update attached
 * cells in place. Visibility uses raw Android constants: 0 visible, 4 invisible, 8 gone.
 */
package com.talletia.gamemode.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.gamemode.R;
import com.talletia.gamemode.data.structure.ItemInfo;
import com.talletia.gamemode.utils.GameModeUtils;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private LayoutInflater mInflater;
    private Context mContext;
    private static final String TAG = "GameMode-MainRViewAdapter";
    private OnItemClickListener mOnItemClickListener;
    private List<ItemInfo> mDataList;
    private Drawable mDefaultIconDrawable;
    /**
     * Mode chosen by the caller: 1 gives remove_circle badges and a toggled bottom background, and
     * 2 gives item_module_layout with remove_circle_l badges. Any other value, default -1, gives
     * checkboxes and clicks.
     */
    private int mIsMainActivity = -1;
    private boolean mIsEditStatus = false;
    private Animation mAnimAlphaIn = null;
    private Animation mAnimAlphaOut = null;
    private Animation mAnimScaleIn = null;
    private Animation mAnimScaleOut = null;
    /**
     * When true, badge and background changes play the alpha and scale animations as well as or
     * instead of setting visibility.
     */
    private boolean mUseAnim = false;
    private final int TYPE_MAIN_VIEW = 1;
    private final int TYPE_MODULE_VIEW = 2;
    /**
     * Only the most recently started checkbox drawable is held, so starting a new one stops that
     * previous animation whichever cell it belongs to.
     */
    private AnimatedVectorDrawable mCheckBoxDrawable = null;

    public RecyclerViewAdapter(List<ItemInfo> dataList, Context context, int isMainActivity) {
        this.mDataList = dataList;
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mIsMainActivity = isMainActivity;
        mDefaultIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_default,null);
        setupAnims();
        Log.d(TAG, "RecyclerViewAdapter mUseAnim = " + mUseAnim
            + ", mIsMainActivity = " + mIsMainActivity);
    }

    /**
     * Replaces the cell's image with the off-to-on or on-to-off animated vector and plays it, so
     * every bind replays the transition into the item's current state. The cast assumes both
     * resources inflate to AnimatedVectorDrawable.
     */
    private void checkBoxAnim(boolean selected, ImageView iv) {
        if (null != mCheckBoxDrawable) {
            mCheckBoxDrawable.stop();
        }
        if (selected) {
            iv.setImageDrawable(mContext.getDrawable(R.drawable.checkboxoff_on));
        } else {
            iv.setImageDrawable(mContext.getDrawable(R.drawable.checkboxon_off));
        }
        mCheckBoxDrawable = (AnimatedVectorDrawable)iv.getDrawable();
        mCheckBoxDrawable.start();
    }

    /**
     * setFillAfter keeps each animation's end state once it finishes, so a faded-out badge or
     * shrunk background stays that way afterwards.
     */
    private void setupAnims() {
        mAnimAlphaIn = AnimationUtils.loadAnimation(mContext, R.anim.anim_alpha_in);
        mAnimAlphaOut = AnimationUtils.loadAnimation(mContext, R.anim.anim_alpha_out);
        mAnimAlphaIn.setFillAfter(true);
        mAnimAlphaOut.setFillAfter(true);

        mAnimScaleIn = AnimationUtils.loadAnimation(mContext, R.anim.anim_scale_in);
        mAnimScaleOut = AnimationUtils.loadAnimation(mContext, R.anim.anim_scale_out);
        mAnimScaleIn.setFillAfter(true);
        mAnimScaleOut.setFillAfter(true);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Example: with five items, positions 0 to 4 return each item's own type and position 5
     * returns 1002.
     */
    @Override
    public int getItemViewType(int position) {
        if (null != mDataList && mDataList.size() > position) {
            return mDataList.get(position).getItemType();
        } else {
            // positions without data are treated as the bottom item
            return 1002;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int size = mDataList.size();
        String tag = TAG;
        StringBuilder message =
            new StringBuilder()
                .append("onBindViewHolder in, mUseAnim = ")
                .append(mUseAnim)
                .append(", mIsEditStatus = ")
                .append(mIsEditStatus)
                .append(", mIsMainActivity = ")
                .append(mIsMainActivity)
                .append(", position = ")
                .append(position)
                .append(", size = ")
                .append(size);
        Log.d(tag, message.toString());
        // 1002: bottom item, 1000: header item, 1001: item drawn through its background image
        if (getItemViewType(position) == 1002) {
            // The bottom cell's frame is made gone and nothing else is bound.
            GridViewHolder bottomHolder = (GridViewHolder) viewHolder;
            if (bottomHolder.mItemFrameLayout != null) {
                bottomHolder.mItemFrameLayout.setVisibility(8);
                Log.w(TAG, "onBindViewHolder bottom is invisible, position = " + position);
            }
            return;
        }
        int itemViewType = getItemViewType(position);
        // Header cells hold a TitleViewHolder and receive no binding beyond the log lines.
        if (itemViewType != 1000) {
            GridViewHolder gridViewHolder = (GridViewHolder) viewHolder;
            gridViewHolder.mCheckBox.setVisibility(0);
            if (gridViewHolder.mItemFrameLayout != null) {
                gridViewHolder.mItemFrameLayout.setEnabled(true);
            }
            Drawable drawable;
            // A null icon falls back to the ic_default drawable loaded once in the constructor.
            if (mDataList.get(position).getIcon() == null) {
                drawable = mDefaultIconDrawable;
            } else {
                drawable = mDataList.get(position).getIcon();
            }
            gridViewHolder.mIconName.setText(mDataList.get(position).getName());
            gridViewHolder.mIconImage.setImageDrawable(drawable);
            gridViewHolder.mIconImage.setVisibility(0);
            // The icon bitmap is only used as the shadow source. For type 1001 the icon, or the
            // default one, goes into the background view, and the front image is hidden.
            Bitmap iconBitmap = GameModeUtils.drawableToBitmap(drawable);
            // The background block is skipped when the drawable gives no bitmap or the layout has
            // no background view. For types other than 1001, a null shadow makes the background
            // view gone.
            if (iconBitmap != null && gridViewHolder.mIconImageBg != null) {
                Bitmap shadowBitmap = GameModeUtils.getShadowBitmap(iconBitmap, GameModeUtils.isPortrait(mContext));
                // A recycled holder may have had its background hidden for an earlier item.
                gridViewHolder.mIconImageBg.setVisibility(0);
                if (itemViewType == 1001) {
                    gridViewHolder.mIconImageBg
                        .setImageDrawable(drawable);
                    gridViewHolder.mIconImage.setVisibility(8);
                } else if (shadowBitmap != null) {
                    gridViewHolder.mIconImageBg.setImageBitmap(shadowBitmap);
                } else {
                    gridViewHolder.mIconImageBg.setVisibility(8);
                }
            }
            // In mode 1 the badge starts invisible, and the add-icon item keeps it that way. Other
            // items fade in or appear in edit status, and fade out then go gone outside it.
            if (1 == mIsMainActivity) {
                gridViewHolder.mCheckBox
                    .setImageDrawable(mContext.getDrawable(R.drawable.remove_circle));
                gridViewHolder.mCheckBox.setVisibility(4);
                if (!mDataList.get(position).isAddIcon()) {
                    if (mIsEditStatus) {
                        if (mUseAnim) {
                            gridViewHolder.mCheckBox.startAnimation(mAnimAlphaIn);
                        } else {
                            gridViewHolder.mCheckBox.setVisibility(0);
                        }
                    } else {
                        if (mUseAnim) {
                            gridViewHolder.mCheckBox.startAnimation(mAnimAlphaOut);
                        }
                        gridViewHolder.mCheckBox.setVisibility(8);
                    }
                }
            } else if (2 == mIsMainActivity) {
                // Mode 2 has no add-icon exception: every cell's badge follows the edit status.
                gridViewHolder.mCheckBox
                    .setImageDrawable(mContext.getDrawable(R.drawable.remove_circle_l));
                if (mIsEditStatus) {
                    if (mUseAnim) {
                        gridViewHolder.mCheckBox.startAnimation(mAnimAlphaIn);
                    } else {
                        gridViewHolder.mCheckBox.setVisibility(0);
                    }
                } else {
                    if (mUseAnim) {
                        gridViewHolder.mCheckBox.startAnimation(mAnimAlphaOut);
                    }
                    gridViewHolder.mCheckBox.setVisibility(8);
                }
            }
            else {
                // Selection mode: the checkbox animates into the item's checked state on every
                // bind.
                if (mDataList.get(position).isChecked()) {
                    checkBoxAnim(true, gridViewHolder.mCheckBox);
                } else {
                    checkBoxAnim(false, gridViewHolder.mCheckBox);
                }
            }
            // Clicks are wired only in mode -1 and never for position 0. The callback gets the
            // position captured at bind time and always 1 as its third argument.
            if (position != 0 && -1 == mIsMainActivity && mOnItemClickListener != null) {
                gridViewHolder.mItemFrameLayout
                    .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                mOnItemClickListener.OnItemClick(gridViewHolder.itemView, position, 1);
                            }
                        });
            }
            // In mode 1 the bottom background is the inverse of the badge: it shrinks and turns
            // invisible in edit status, and grows back or reappears outside it. Mode -1 and other
            // values hide it, while mode 2 leaves it as inflated.
            if (1 == mIsMainActivity) {
                if (mIsEditStatus) {
                    if (mUseAnim) {
                        gridViewHolder.mViewBackground.startAnimation(mAnimScaleOut);
                    }
                    gridViewHolder.mViewBackground.setVisibility(4);
                } else {
                    if (mUseAnim) {
                        gridViewHolder.mViewBackground.startAnimation(mAnimScaleIn);
                    } else {
                        gridViewHolder.mViewBackground.setVisibility(0);
                    }
                }
            } else if (2 != mIsMainActivity){
                gridViewHolder.mViewBackground.setVisibility(4);
            }
        }
        Log.d(TAG, "onBindViewHolder out");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG,
            "onCreateViewHolder, mIsMainActivity = "
                + mIsMainActivity
                + ", viewType = "
                + viewType);
        // Header and type-1001 layouts are fixed. Every other type, the bottom filler included,
        // gets the current mode's layout, and mode 1 and the default both use item_info_layout.
        if (viewType == 1000) {
            View topView = mInflater.inflate(R.layout.top_item_layout, parent, false);
            return new TitleViewHolder(topView);
        } else if (viewType == 1001) {
            View topView = mInflater.inflate(R.layout.item_info_layout, parent, false);
            return new GridViewHolder(topView);
        }
        if (1 == mIsMainActivity) {
            View mainView = mInflater.inflate(R.layout.item_info_layout, parent, false);
            return new GridViewHolder(mainView);
        } else if (2 == mIsMainActivity) {
            View moduleView = mInflater.inflate(R.layout.item_module_layout, parent, false);
            return new GridViewHolder(moduleView);
        } else {
            View view= mInflater.inflate(R.layout.item_info_layout, parent, false);
            return new GridViewHolder(view);
        }

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Only stores the flag; visible cells change on the next bind or on startEditMode.
     */
    protected void setEditStatus(boolean isEdited) {
        this.mIsEditStatus = isEdited;
    }

    public void setOnItemClickListener(OnItemClickListener on) {
        this.mOnItemClickListener = on;
    }

    protected void setmUseAnim(boolean isUseAnim) {
        mUseAnim = isUseAnim;
        Log.d(TAG, "setmUseAnim mUseAnim = " + mUseAnim);
    }

    /**
     * Walks only the attached child views, each at its own adapter position. It only shows badges
     * and does nothing unless mIsEditStatus is already set.
     */
    protected void startEditMode(RecyclerView rv) {
        int visibleChildCount = rv.getChildCount();
        Log.d(TAG, "start Edit Mode in. mIsEditStatus = " + mIsEditStatus
            + ", mIsMainActivity = " + mIsMainActivity
            + ", mUseAnim = " + mUseAnim
            + ", visibleChildCount = " + visibleChildCount);
        for (int child = 0; child < visibleChildCount; child++) {
            // Each child is mapped to its adapter position, because the first attached child is
            // not position 0 once the list has scrolled.
            int i = rv.getChildAdapterPosition(rv.getChildAt(child));
            int type = getItemViewType(i);
            Log.e(TAG, "start Edit Mode. type = " + type);
            // Header, background-image and bottom cells carry no badge and are skipped.
            if (type == 1000
                || type == 1001
                || type == 1002) {
                continue;
            }

            GridViewHolder gridViewHolder = (GridViewHolder)
                rv.getChildViewHolder(rv.getChildAt(child));
            // For mode 1 non-add items, only a badge that is not already visible is touched, so
            // repeated calls do not restart animations. It fades in while the background shrinks,
            // or without animation the badge appears and the background goes gone.
            if (1 == mIsMainActivity && mIsEditStatus && !mDataList.get(i).isAddIcon()) {
                gridViewHolder.mCheckBox
                    .setImageDrawable(mContext.getDrawable(R.drawable.remove_circle));
                int checkBoxVisibility = gridViewHolder.mCheckBox.getVisibility();
                if (checkBoxVisibility != 0) {
                    gridViewHolder.mCheckBox.setVisibility(4);
                    if (mUseAnim) {
                        Log.w(TAG, "start Edit Mode start Animation, i = " + i);
                        gridViewHolder.mCheckBox.startAnimation(mAnimAlphaIn);
                        gridViewHolder.mViewBackground.startAnimation(mAnimScaleOut);
                    } else {
                        Log.w(TAG, "start Edit Mode set Visibility, i = " + i);
                        gridViewHolder.mCheckBox.setVisibility(0);
                        gridViewHolder.mViewBackground.setVisibility(8);
                    }
                }
            }
            // The add-icon cell gets no badge, but its background still shrinks or goes gone while
            // its badge is not visible.
            if (1 == mIsMainActivity && mIsEditStatus) {
                if (mDataList.get(i).isAddIcon()) {
                    int checkBoxVisibility = gridViewHolder.mCheckBox.getVisibility();
                    if (checkBoxVisibility != 0) {
                        if (mUseAnim) {
                            gridViewHolder.mViewBackground.startAnimation(mAnimScaleOut);
                        } else {
                            gridViewHolder.mViewBackground.setVisibility(8);
                        }
                    }
                }
            }
            // Mode 2 shows the badge the same way but leaves the background alone.
            if (2 == mIsMainActivity && mIsEditStatus) {
                int visibility = gridViewHolder.mCheckBox.getVisibility();
                Log.d(TAG, "start Edit Mode isVisible = " + visibility + ", i = " + i);
                gridViewHolder.mCheckBox
                    .setImageDrawable(mContext.getDrawable(R.drawable.remove_circle_l));
                if (visibility != 0) {
                    gridViewHolder.mCheckBox.setVisibility(4);
                    if (mUseAnim) {
                        Log.w(TAG, "start Edit Mode start Animation, i = " + i);
                        gridViewHolder.mCheckBox.startAnimation(mAnimAlphaIn);
                    } else {
                        Log.w(TAG, "start Edit Mode set Visibility, i = " + i);
                        gridViewHolder.mCheckBox.setVisibility(0);
                    }
                }
            }
        }
        Log.d(TAG, "start Edit Mode out. ");
    }

    /**
     * Callback for mode -1 cells, called with the cell view, its bind-time position and 1.
     */
    public interface OnItemClickListener {
        void OnItemClick(View view, int position, int isEditMode);
    }

    /**
     * Holds one grid cell's views. The bind code null-checks only mItemFrameLayout and
     * mIconImageBg and uses the other views without checks.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {
        FrameLayout mItemFrameLayout;
        ImageView mIconImage;
        ImageView mIconImageBg;
        TextView mIconName;
        ImageView mCheckBox;
        View mViewBackground;

        public GridViewHolder(View view) {
            super(view);
            mItemFrameLayout =
                (FrameLayout) view.findViewById(R.id.icon_item_layout);
            mIconName = view.findViewById(R.id.icon_name);
            mIconImage = view.findViewById(R.id.icon_image);
            mIconImageBg = view.findViewById(R.id.icon_image_bg);
            mCheckBox = view.findViewById(R.id.icon_checked_circle);
            mViewBackground = view.findViewById(R.id.ll_item_bottom_background);
        }
    }

    /**
     * Header holder; the adapter binds nothing into it after inflation.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLinearLayout;

        public TitleViewHolder(View view) {
            super(view);
            mLinearLayout =
                (LinearLayout) view.findViewById(R.id.top_item_layout);
        }
    }
}
