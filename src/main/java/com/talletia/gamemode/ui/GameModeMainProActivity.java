/*
 * Shows the user's added apps either as a horizontal card carousel or as a four-column grid, and
 * both views use the one list mAddedApplications reloaded from GameModel. Lifecycle callbacks,
 * bindItems and updateData call addAllData to refill that list and compare the real-app count with
 * the static mPreSize. setLayoutVisible then picks which view to show and which card to scroll to.
 * In grid mode four padding items of type 1002 sit at the tail of the list, so grid code subtracts
 * TAIL_NULL_SIZE before indexing real apps, and switchMainModule adds or strips them when the mode
 * flips. A long press in the grid enters an edit mode where taps remove apps and drags reorder
 * them, and both changes are passed on to GameModel.
 */
package com.talletia.gamemode.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.R;
import com.talletia.gamemode.banner.BannerCardAdapter;
import com.talletia.gamemode.banner.BannerRecyclerView;
import com.talletia.gamemode.banner.BannerScaleHelper;
import com.talletia.gamemode.banner.ScreenUtil;
import com.talletia.gamemode.ui.guide.GuideActivity;
import com.talletia.gamemode.model.GameModel;
import com.talletia.gamemode.data.structure.ItemInfo;
import com.talletia.gamemode.utils.FeatureSwitches;
import com.talletia.gamemode.utils.GameModeUtils;
import com.talletia.gamemode.utils.StatisticsReporter;

import java.util.ArrayList;
import java.util.List;

public class GameModeMainProActivity extends BaseActivity {

    private static final String TAG = "GameMode-MainVProActivity";
    private static final int GRID_COLUMNS = 4;
    /**
     * Static, so the last known real-app count outlives any one instance of this activity; -1
     * means no non-empty load has been recorded yet, which onResume treats as the very first
     * refresh.
     */
    private static int mPreSize = -1;
    /**
     * Number of padding items (type 1002) appended to the list while the grid is shown; any index
     * at or beyond size minus this value is padding, not a real app.
     */
    private final int TAIL_NULL_SIZE = GRID_COLUMNS;
    /**
     * Jump codes for setLayoutVisible: END scrolls the carousel to the last card, START to the
     * first, CURRENT to the card of the remembered mCurrentItem.
     */
    private final int END = 1;
    private final int START = 0;
    private final int CURRENT = -1;
    /**
     * Built in initRecyclerViewModuleTouchListener; drags are started only from onItemLongClick
     * because its callback turns long-press dragging off.
     */
    private ItemTouchHelper mItemTouchHelper = null;
    private LinearLayout mFirstAddLayout = null;
    private FrameLayout mFLAddEntrance = null;
    private FrameLayout mFLStoreEntrance = null;
    private View mViewAdd = null;
    private View mViewStore = null;
    private ImageView mIVSwitch = null;
    private ImageView mIVAdd = null;
    private ImageView mIVModule = null;
    private ImageView mIVScreenshots = null;
    private ImageView mIVSettings = null;
    private LinearLayout llAppStore = null;
    private Drawable mDrawableCarousel = null;
    private Drawable mDrawableModule = null;
    //module start
    private RecyclerView mRecyclerViewModule = null;
    private RecyclerViewAdapter mRecyclerViewModuleAdapter = null;
    /**
     * True while the grid is shown; false for the carousel and for the empty add layout.
     */
    private boolean mIsShowViewModule = false;
    /**
     * Passed to both the carousel adapter and the grid adapter; refilled by addAllData and edited
     * directly by grid removals, grid moves and switchMainModule.
     */
    private List<ItemInfo> mAddedApplications = new ArrayList<>();
    /**
     * Grid edit mode: taps delete apps instead of launching them, and a long press starts a drag.
     */
    private boolean mIsEditStatus = false;
    /**
     * Package of the focused carousel card, saved on pause and when switching to the grid, and
     * looked up again when the carousel is shown with CURRENT.
     */
    private String mCurrentItem = "";
    /**
     * Read from the last_launch_app_from_gm preference in onCreate; initBanner opens the carousel
     * on this app's card.
     */
    private String mLastLaunchApp = "";
    //module end

    //carousel start
    private BannerRecyclerView mBannerRecyclerView = null;
    private BannerScaleHelper mBannerScaleHelper = null;
    private BannerCardAdapter mBannerCardAdapter = null;
    /**
     * Cleared after the first successful initBanner, so the carousel adapter and scale helper are
     * built at most once per activity.
     */
    private boolean isNeedInitBanner = true;
    //carousel end
    private boolean isFront = false;

    /**
     * add all data. when after adding and deleting operation, need add bottom item for all views. and add all data for banner view.
     *
     * @param isNeedBottom add bottom items
     * @return 1 if applications were added, -1 if applications were deleted, 0 if unchanged.
     */
    private int addAllData(boolean isNeedBottom) {
        Log.d(TAG, "add All Data in. isNeedBottom = " + isNeedBottom + ", mPreSize = " + mPreSize);
        int ret = 0;
        if (null == mAddedApplications) {
            Log.e(TAG, "add All Data error, mAddedApplications is null.");
            return ret;
        }

        // The list is cleared and refilled in place rather than reassigned, so the field still
        // refers to the same object that both adapters were given.
        List<ItemInfo> list = GameModel.getInstance(GameApplication.getAppContext()).getItems();
        mAddedApplications.clear();
        mAddedApplications.addAll(list);

        // size is taken before padding is appended, so it counts real apps only; neither the
        // comparison below nor mPreSize ever includes the four padding items.
        int size = mAddedApplications.size();
        if (isNeedBottom) {
            mAddedApplications.add(getBottomItem());
            mAddedApplications.add(getBottomItem());
            mAddedApplications.add(getBottomItem());
            mAddedApplications.add(getBottomItem());
        }

        mIsNeedLoad = true;

        // Every reload reports the full loaded list, also when nothing changed.
        StatisticsReporter.getInstance().reportAddAppsToAssistant(list);

        Log.d(TAG, "add All Data. size = " + size);
        // Example: mPreSize 3 and 5 apps loaded gives 1 and mPreSize 5; mPreSize -1 on the first
        // load with 2 apps also gives 1. An empty load returns 0 and leaves mPreSize as it was, so
        // the next non-empty load is compared with the older count.
        if (0 < size) {
            if (mPreSize > size) {
                ret = -1;
            } else if (mPreSize < size) {
                ret = 1;
            } else {
                ret = 0;
                Log.d(TAG, "added app unchanged.");
            }
            mPreSize = size;
        } else {
            ret = 0;
            Log.w(TAG, "add all data error. size = " + 0);
        }
        Log.d(TAG, "add All Data out. mPresize = " + mPreSize + ", ret = " + ret);

        return ret;
    }

    /**
     * Creates one grid padding item, a fresh ItemInfo on which only the item type 1002 is set;
     * addAllData and switchMainModule each append four of these.
     */
    public static ItemInfo getBottomItem() {
        ItemInfo gameInfo = new ItemInfo();
        gameInfo.setItemType(1002);
        return gameInfo;
    }

    private boolean getIsEditStatus() {
        Log.d(TAG, "getIsEditStatus. mIsEditStatus = " + mIsEditStatus);
        return mIsEditStatus;
    }

    private boolean getIsShowViewModule() {
        Log.d(TAG, "getIsShowViewModule. mIsShowViewModule = " + mIsShowViewModule);
        return mIsShowViewModule;
    }

    /**
     * Linear search by package name over the whole list, padding included; returns the first
     * matching index, or -1 for an empty name, an empty list or no match. pkg must not be null,
     * because its length is read first.
     */
    private int getPositionFromAppList(String pkg) {
        if (null == mAddedApplications || 0 == pkg.length()) {
            Log.w(TAG, "get position error, list is null or the length of mAddApplications is 0. pkg = " + pkg);
            return -1;
        }

        int size = mAddedApplications.size();
        if (0 == size) {
            Log.e(TAG, "get position error, size = " + size);
            return -1;
        }

        int position;
        for (position = 0; position < size; position++) {
            if (pkg.equals(mAddedApplications.get(position).getPackageName())) {
                break;
            }
        }
        Log.d(TAG, "get position, pkg = " + pkg + ", position = " + position + ", size = " + size);

        // When nothing matched, the loop leaves position equal to size.
        if (position >= size) {
            Log.w(TAG, "get position error, No match. clear last Launch App.");
            return -1;
        } else {
            Log.d(TAG, "get position successfully, the position is " + position);
            return position;
        }
    }

    /**
     * Builds the carousel once per activity. It returns false and changes nothing when the
     * carousel was already built or the list is empty; otherwise it creates the adapter and scale
     * helper, starting on the last launched app's card, sets the click listener and returns true.
     */
    private boolean initBanner() {
        Log.d(TAG, "init Banner in");
        int initPosition = 0;
        if (null == mAddedApplications || !isNeedInitBanner) {
            Log.w(TAG, "init Banner mAddApplications is null or isNeedInitBanner = " + isNeedInitBanner);
            return false;
        }

        int size = mAddedApplications.size();
        if (0 == size) {
            Log.w(TAG, "init Banner mAddApplications, the size of mAddApplications is 0.");
            return false;
        }

        try {

            // A stored package that is no longer in the list is also cleared from the preference,
            // so later starts stop looking for it.
            if (0 < mLastLaunchApp.length()) {
                initPosition = getPositionFromAppList(mLastLaunchApp);
                if (-1 == initPosition) {
                    GameModeUtils.putString(GameApplication.getAppContext(), "last_launch_app_from_gm", "");
                    Log.w(TAG, "init Banner, Can't find " + mLastLaunchApp + ", and clear SharedPreferences, adjusted initPosition = 0");
                    initPosition = 0;
                    mLastLaunchApp = "";
                }
            } else {
                initPosition = 0;
                Log.w(TAG, "init Banner, the length of mLastLaunchApp is 0.");
            }

            // The adapter receives mAddedApplications, the same list the grid adapter was given in
            // initRecyclerViewModule.
            mBannerCardAdapter = new BannerCardAdapter(mAddedApplications);

            Log.d(TAG, "init Banner, mBannerRecyclerView = " + mBannerRecyclerView
                    + ", mBannerCardAdapter = " + mBannerCardAdapter + ", size = " + size + ", initPosition = " + initPosition);

            mBannerRecyclerView.setAdapter(mBannerCardAdapter);

            // The helper is configured first, including the starting card from initPosition, and
            // is attached to the banner view only after that.
            mBannerScaleHelper = new BannerScaleHelper();
            mBannerScaleHelper.setPagePadding();
            mBannerScaleHelper.setShowLeftCardWidth();
            mBannerScaleHelper.setFirstItemPos(initPosition);
            mBannerScaleHelper.attachToRecyclerView(mBannerRecyclerView);

            mBannerCardAdapter.notifyDataSetChanged();
            // Only a run that reaches this line stops later calls from rebuilding; if an exception
            // is thrown above, the flag stays set and the next call tries again.
            isNeedInitBanner = false;
            Log.d(TAG, "init Banner out. mBannerCardAdapter notify Data SetChanged. isNeedInitBanner = " + isNeedInitBanner);
        } catch (Exception e) {
            Log.e(TAG, "init Banner error, e = ", e);
        }

        mBannerCardAdapter.setOnItemClickListener(new BannerCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, ItemInfo item, float x, int adapterPosition) {
                Log.w(TAG, "onItemClick: x = " + x + ", click name = " + mAddedApplications.get(adapterPosition).getName() + ", " +
                        "adapterPosition = " + adapterPosition);
                // Taps with x below 300 or above 1000 only move the carousel to the tapped card;
                // taps between the two launch its app. Example: x = 150 on card 4 scrolls to card
                // 4, and x = 640 launches it.
                if ((x < 300.0F || x > 1000.0F)) {
                    Log.d(TAG, "onItemClick: set Current Item.");
                    mBannerScaleHelper.setCurrentItem(adapterPosition);
                    mBannerScaleHelper.setCurrentItem(adapterPosition, true);
                } else {
                    ItemInfo gameInfo = mAddedApplications.get(adapterPosition);
                    Log.d(TAG, "onItemClick: gameInfo = " + gameInfo);
                    if (null != gameInfo) {
                        String pkgName = gameInfo.getPackageName();
                        Log.i(TAG, "onItemClick: start app activity safely. package Name = " + pkgName);
                        // The stored intent string is parsed back into an Intent; when parsing
                        // gives null, nothing is launched, reported or saved.
                        Intent intent = GameModeUtils.parseIntentUri(gameInfo.getIntent());
                        if (null != intent) {
                            GameModeUtils.startActivitySafely(GameApplication.getAppContext(), intent, gameInfo.getUser().getHandle());
                            StatisticsReporter.getInstance().reportStartGameFromAssistant(gameInfo);

                            // Saving the package here lets the next onCreate and initBanner open
                            // the carousel on this app.
                            GameModeUtils.putString(GameApplication.getAppContext(), "last_launch_app_from_gm", pkgName);
                            Log.i(TAG, "save the " + pkgName + " to SharedPreferences.");
                        }
                    } else {
                        Log.w(TAG, "onItemClick: gameInfo is null.");
                    }
                }
            }
        });
        return true;
    }

    /**
     * A horizontal LinearLayoutManager makes the banner a side-scrolling row; its adapter is
     * attached later, by initBanner.
     */
    private void initBannerView() {
        mBannerRecyclerView = findViewById(R.id.bannerRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mBannerRecyclerView.setLayoutManager(linearLayoutManager);
        Log.d(TAG, "init Banner View out. mBannerRecyclerView = " + mBannerRecyclerView);
    }

    /**
     * Creates the four-column grid over mAddedApplications and starts it outside edit mode; the
     * adapter's third argument is passed as it stands.
     */
    private void initRecyclerViewModule() {
        int size = mAddedApplications.size();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, GRID_COLUMNS);
        mRecyclerViewModule.setLayoutManager(gridLayoutManager);
        mRecyclerViewModuleAdapter = new RecyclerViewAdapter(mAddedApplications, this, 2);
        mRecyclerViewModule.setAdapter(mRecyclerViewModuleAdapter);
        mRecyclerViewModuleAdapter.setEditStatus(false);

        Log.d(TAG, "init Recycler View Module out. size = " + size);
    }

    /**
     * Wires grid taps, long presses, scroll-end handling and drag reordering. It needs
     * mRecyclerViewModule and its adapter to exist already, so setupViews calls it after
     * initRecyclerViewModule.
     */
    private void initRecyclerViewModuleTouchListener() {
        mRecyclerViewModule.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerViewModule) {

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                if (null == mAddedApplications || null == vh) {
                    Log.e(TAG, "onItemClick mAddApplications is " + mAddedApplications + ", vh = " + vh);
                    return;
                }

                // adjustSize is the number of real apps, and positions at or beyond it are
                // padding. Example: 5 apps plus 4 padding gives size 9 and adjustSize 5, so taps
                // on positions 5 to 8 do nothing.
                int position = vh.getLayoutPosition();
                int size = mAddedApplications.size();
                int adjustSize = size - TAIL_NULL_SIZE;
                Log.d(TAG, "onItemClick in. mIsEditStatus = " + mIsEditStatus +
                        ", position = " + position + ", the size of mAddApplications = " + size);

                // Taps are ignored while an item animation runs, for example while an earlier
                // removal is still moving the cells.
                if (!mRecyclerViewModule.getItemAnimator().isRunning()) {
                    // In edit mode a tap removes the item; taps on the padding items do nothing.
                    if (mIsEditStatus && null != mAddedApplications && position < adjustSize) {
                        ItemInfo gameInfo = mAddedApplications.get(position);
                        // The item leaves the list before notifyItemRemoved, so the adapter's
                        // count already matches when the removal animates; the removed item is
                        // then passed to GameModel.updateItem.
                        mAddedApplications.remove(gameInfo);
                        Log.d(TAG, "onItemClick: remove app name is " + gameInfo.getName());
                        mRecyclerViewModuleAdapter.notifyItemRemoved(position);
                        Log.d(TAG, "onItemClick: notify Item Removed is " + position);
                        GameModel.getInstance(GameApplication.getAppContext()).updateItem(gameInfo);
                        Log.d(TAG, "onItemClick: delete Item.");

                        int modifySize = mAddedApplications.size();
                        // mPreSize keeps the real-app count. Example: 9 items before the tap and 8
                        // after gives mPreSize 4. When only the four padding items remain, edit
                        // mode ends and the empty add layout replaces the grid.
                        mPreSize = modifySize - TAIL_NULL_SIZE;
                        if (TAIL_NULL_SIZE == modifySize) {
                            Log.d(TAG, "onItemClick: remove all Item.");
                            mIsEditStatus = false;
                            mRecyclerViewModuleAdapter.setEditStatus(mIsEditStatus);
                            switchToAddLayout();
                        }
                        Log.d(TAG, "onItemClick out. mIsEditStatus = " + mIsEditStatus +
                                ", the modifySize of mAddApplications = " + modifySize + ", mPreSize = " + mPreSize);
                        return;
                    } else {
                        Log.e(TAG, "onItemClick error.");
                        // Outside edit mode, a tap on a real app launches it through its stored
                        // intent.
                        if (position < adjustSize) {
                            ItemInfo gameInfo = mAddedApplications.get(position);
                            Log.d(TAG, "onItemClick: gameInfo.getName() is " + gameInfo.getName());
                            Intent intent = GameModeUtils.parseIntentUri(gameInfo.getIntent());
                            if (null != intent) {
                                Log.i(TAG, "onItemClick: start app activity safely.");
                                GameModeUtils.startActivitySafely(GameModeMainProActivity.this, intent, gameInfo.getUser().getHandle());
                                StatisticsReporter.getInstance().reportStartGameFromAssistant(gameInfo);
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "onItemClick error， the RecyclerView is not running.");
                }
                Log.d(TAG, "onItemClick out.");
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                if (null == mAddedApplications || null == vh) {
                    Log.d(TAG, "onItemLongClick mAddApplications is " + mAddedApplications + ", vh = " + vh);
                    return;
                }

                int position = vh.getLayoutPosition();
                int size = mAddedApplications.size();

                Log.d(TAG, "onItemLongClick in. mIsEditStatus = " + mIsEditStatus
                        + ", position = " + position + ", the size of mAddApplications = " + size);

                mRecyclerViewModuleAdapter.setmUseAnim(true);
                // Only real apps that are not the add icon react to a long press; padding and
                // add-icon cells are skipped.
                if (null != mAddedApplications && position < size - TAIL_NULL_SIZE
                        && !mAddedApplications.get(position).isAddIcon()) {
                    // Edit mode is entered only once; further long presses while editing just
                    // start another drag.
                    if (!mIsEditStatus) {
                        mIsEditStatus = true;
                        Log.d(TAG, "enter editing status.");
                        mRecyclerViewModuleAdapter.setEditStatus(mIsEditStatus);
                        mRecyclerViewModuleAdapter.startEditMode(mRecyclerViewModule);
                        Log.d(TAG, "end editing status.");
                    }
                    // isLongPressDragEnabled returns false, so this call is the only way a drag
                    // begins.
                    mItemTouchHelper.startDrag(vh);    //the long press can start dragging
                    Log.d(TAG, "startDrag.");

                    //play animation
                    AnimatorSet animatorSet = new AnimatorSet();
                    // Enlarges the pressed cell by 5 percent over 200 ms; clearView plays the
                    // reverse when the drag ends.
                    ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(vh.itemView, "scaleX", 1.0f, 1.05f);
                    ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(vh.itemView, "scaleY", 1.0f, 1.05f);
                    animatorSet.playTogether(scaleXAnim, scaleYAnim);
                    animatorSet.setDuration(200);
                    animatorSet.start();

                    //Vibrate.
                    Vibrator vibrator = (Vibrator) GameApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(100);
                    }
                }
                Log.d(TAG, "onItemLongClick out.");
            }

        });

        mRecyclerViewModule.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // refresh the cursor position when slide ends.
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    Log.w(TAG, "on Scroll State Changed recyclerView Module. stop slide. mIsEditStatus = " + mIsEditStatus);
                    try {
                        // In edit mode, startEditMode is applied again after each scroll comes to
                        // rest, this time with animation turned off; any exception is only logged.
                        if (mIsEditStatus) {
                            mRecyclerViewModuleAdapter.setmUseAnim(false);
                            mRecyclerViewModuleAdapter.startEditMode(mRecyclerViewModule);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onScrollStateChanged error, e = ", e);
                    }
                }
                if (RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    Log.d(TAG, "on Scroll State Changed recyclerView Module. start slide. ");
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            /**
             * swipe is not supported.
             */
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            /**
             * set the drag limit.
             */
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder vh) {
                // The grid allows dragging in all four directions, and any other layout manager
                // only up and down; swiping is off in both cases.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcD, RecyclerView.ViewHolder destD) {
                int size = mAddedApplications.size();
                int fromPosition = srcD.getAdapterPosition();
                int toPosition = destD.getAdapterPosition();

                // Drops onto padding (toPosition at or beyond adjustSize) or onto no position (-1)
                // leave the list and GameModel unchanged. Example: size 9 gives adjustSize 5, so a
                // move from 2 to 6 is refused, while a move from 2 to 4 goes through.
                int adjustSize = size - TAIL_NULL_SIZE;

                Log.d(TAG, "onMove. fromPosition = " + fromPosition + ", toPosition = " + toPosition + ", size = " + size + ", adjustSize = " + adjustSize);
                if (toPosition < 0 || toPosition >= adjustSize) {
                } else {
                    ItemInfo info = mAddedApplications.get(fromPosition);
                    Log.d(TAG, "onMove fromPosition info id = " + info.getId() + ", name = " + info.getName());
                    // Removing and then inserting shifts the items between the two positions by
                    // one, which is the change notifyItemMoved reports to the adapter;
                    // GameModel.moveItem receives the same pair of positions.
                    mAddedApplications.remove(fromPosition);
                    mAddedApplications.add(toPosition, info);
                    GameModel.getInstance(GameApplication.getAppContext()).moveItem(fromPosition, toPosition);
                }

                // For a drop onto the tail or onto -1 the adapter is not told of any move, so the
                // view keeps its order; true is still returned.
                if (toPosition < 0 || toPosition >= adjustSize) {
                    //If toPosition >= adjustSize, we need stop drag.
                    Log.w(TAG, "onMove, toPosition = " + toPosition + ", adjustSize = " + adjustSize);
                    return true;
                }
                mRecyclerViewModuleAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder vh, int actionState) {
                super.onSelectedChanged(vh, actionState);

            }

            /**
             * set the view when clear.
             */
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder vh) {
                // Runs when the dragged cell is released; it shrinks the cell from 1.05 back to
                // 1.0 over 200 ms to undo the enlargement made in onItemLongClick.
                Log.d(TAG, "clearView");
                super.clearView(recyclerView, vh);

                //play the animation.
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(vh.itemView, "scaleX", 1.05f, 1.0f);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(vh.itemView, "scaleY", 1.05f, 1.0f);
                animatorSet.playTogether(scaleXAnim, scaleYAnim);
                animatorSet.setDuration(200);
                animatorSet.start();
            }
        });
        mItemTouchHelper.attachToRecyclerView(mRecyclerViewModule);
        Log.d(TAG, "init Recycler View Module Touch Listener out.");
    }

    private void initViewListener() {
        // A listener is attached only when its view was found, so a layout without one of these
        // views still works here.
        if (null != mIVSwitch) {
            Log.d(TAG, "init mIVSwitch View Listener.");
            mIVSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickToSwitch();
                }

            });
        }

        if (null != mIVAdd) {
            Log.d(TAG, "init mIVAdd View Listener.");
            mIVAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.d(TAG, "open Game Batch Activity in. ");
                    Intent intent = new Intent(GameModeMainProActivity.this, GameBatchActivity.class);
                    startActivity(intent);
                }

            });
        }

        // The module button toggles between carousel and grid through switchMainModule.
        if (null != mIVModule) {
            Log.d(TAG, "init mIVModule View Listener.");
            mIVModule.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    switchMainModule();
                }

            });
        }

        if (null != mIVScreenshots) {
            Log.d(TAG, "init mIVScreenshots View Listener.");
            mIVScreenshots.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.d(TAG, "click view Screenshots in.");
                    Toast.makeText(getApplicationContext(), "open Screenshots view.", Toast.LENGTH_SHORT).show();
                }

            });
        }

        if (null != mIVSettings) {
            Log.d(TAG, "init mIVSettings View Listener.");
            mIVSettings.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Edit mode is left before the settings screen opens.
                    setIsEditStatus(false);
                    // open settings activity
                    Log.i(TAG, "click settings button to start ProfessionalSettingsActivity.");
                    Intent intent = new Intent(GameModeMainProActivity.this, ProfessionalSettingsActivity.class);
                    startActivity(intent);
                }

            });
        }

        if (null != llAppStore) {
            Log.d(TAG, "init llAppStore View Listener.");
            llAppStore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.d(TAG, "click llAppStore in.");
                    GameModeUtils.openAppMarket(GameModeMainProActivity.this);
                }

            });
        }

        // mViewAdd and mViewStore sit in the empty-list add layout and do the same as the add
        // button and the app-store row.
        if (null != mViewAdd) {
            Log.d(TAG, "init mViewAdd View Listener.  mViewAdd = " + mViewAdd);
            mViewAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.d(TAG, "click Add View in.");
                    // open app add activity
                    Intent intent = new Intent(GameModeMainProActivity.this, GameBatchActivity.class);
                    startActivity(intent);
                    setIsEditStatus(false);
                }

            });
        }

        if (null != mViewStore) {
            Log.d(TAG, "init mViewStore View Listener. mViewStore = " + mViewStore);
            mViewStore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.e(TAG, "click AppStore in.");
                    GameModeUtils.openAppMarket(GameModeMainProActivity.this);
                }

            });
        }
    }

    private void onClickToSwitch() {
        // Opens the simple edition and finishes this activity, so back from the simple edition
        // does not return here.
        Log.d(TAG, "onClickTo Switch Simple Activity");
        Intent intent = new Intent(GameModeMainProActivity.this, GameModeMainSimActivity.class);
        startActivity(intent);
        finish();
    }

    private void setCurrentItem(int position) {
        // Moves the carousel to position and also records it as the first item position; before
        // initBanner has created the helper, this does nothing.
        if (null != mBannerScaleHelper) {
            mBannerScaleHelper.setFirstItemPos(position);
            mBannerScaleHelper.setCurrentItem(position);
            mBannerScaleHelper.setCurrentItem(position, true);
        }
    }

    private void setLayoutVisible(int size, int jumpPos) {
        // A size of 0 shows the add layout. Otherwise the toolbar buttons appear, and either the
        // grid is refreshed and shown, or the carousel is shown and scrolled as jumpPos asks. In
        // grid mode, callers pass a size that includes the padding.
        Log.i(TAG, "set layout visible in, size = " + size +
                ", mIsShowViewModule = " + mIsShowViewModule + ", isJumpPos = " + jumpPos);
        if (0 == size) {
            switchToAddLayout();
        } else {
            if (null != mFirstAddLayout) {
                mFirstAddLayout.setVisibility(View.GONE);
            }
            mIVAdd.setVisibility(View.VISIBLE);
            mIVModule.setVisibility(View.VISIBLE);
            // The app-store row follows FeatureSwitches; if neither check is true, its visibility
            // is left as it was.
            if (FeatureSwitches.isFeatureOn()) {
                llAppStore.setVisibility(View.VISIBLE);
            }
            if (FeatureSwitches.isFeatureOff()) {
                llAppStore.setVisibility(View.GONE);
            }
            if (mIsShowViewModule) {
                mBannerRecyclerView.setVisibility(View.GONE);
                // While the grid is shown, the module button shows the carousel icon, because
                // tapping it switches back to the carousel.
                mIVModule.setImageDrawable(mDrawableCarousel);
                Log.w(TAG, "set layout visible, show view module.");

                if (null != mRecyclerViewModuleAdapter) {
                    Log.d(TAG, "set layout visible mRecyclerViewModuleAdapter notify Data SetChanged.");
                    mRecyclerViewModuleAdapter.notifyDataSetChanged();
                }
                mRecyclerViewModule.setVisibility(View.VISIBLE);
            } else {
                // An unknown or empty mCurrentItem falls back to the first card.
                int currentIndex = getPositionFromAppList(mCurrentItem);
                if (-1 == currentIndex) {
                    Log.w(TAG, "get Position From App List error, mCurrentItem = " + mCurrentItem + ", currentIndex = " + currentIndex);
                    currentIndex = 0;
                }

                mBannerRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerViewModule.setVisibility(View.GONE);
                mIVModule.setImageDrawable(mDrawableModule);

                // Example with 6 apps: END scrolls to card 5, START to card 0, and CURRENT to the
                // index of mCurrentItem. Any other jumpPos, or an index not below size, leaves the
                // position unchanged.
                int endPos = size - 1;
                if (END == jumpPos) {
                    Log.d(TAG, "set layout visible scroll To position end. endPos = " + endPos);
                    setCurrentItem(endPos);
                } else if (START == jumpPos) {
                    Log.d(TAG, "set layout visible scroll to position (0).");
                    setCurrentItem(0);
                } else if ((CURRENT == jumpPos) && currentIndex >= 0 && currentIndex < size) {
                    Log.d(TAG, "set layout visible scroll to position. currentIndex = " + currentIndex);
                    setCurrentItem(currentIndex);
                } else {
                    Log.w(TAG, "set layout visible scroll to position error. do nothing " +
                            "mCurrentItem = " + mCurrentItem + ", isJumpPos = " + jumpPos);
                }

                if (null != mBannerCardAdapter) {
                    Log.d(TAG, "set layout visible mBannerCardAdapter notify Data SetChanged.");
                    mBannerCardAdapter.notifyDataSetChanged();
                }
                mBannerRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        Log.d(TAG, "set layout visible out.");
    }

    private void setupActionBar() {
        // Hides the action bar, lets content extend into a short-edge display cutout, and switches
        // the window to full screen with the navigation bar hidden.
        Log.d(TAG, "setup ActionBar in.");
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
            //hide ActionBar
            Log.d(TAG, "==================hide actionBar.");
        }

        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
            window.clearFlags(9488);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //hide SystemUI
            //full screen features.
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            Log.d(TAG, "==================decorView system ui = " + decorView.getSystemUiVisibility());
        }
        Log.d(TAG, "setup ActionBar out.");
    }

    private void setupViews() {
        // Order matters: every view is looked up before initViewListener and the grid setup use
        // it, and initRecyclerViewModuleTouchListener needs the adapter that
        // initRecyclerViewModule creates.
        Log.d(TAG, "setupViews in. ");
        mFirstAddLayout = findViewById(R.id.add_layout_professional);
        // These four views live inside the add layout, so mFirstAddLayout must be found first.
        mViewAdd = mFirstAddLayout.findViewById(R.id.view_app_add);
        mViewStore = mFirstAddLayout.findViewById(R.id.view_app_store);
        mFLAddEntrance = mFirstAddLayout.findViewById(R.id.fl_add_entrance);
        mFLStoreEntrance = mFirstAddLayout.findViewById(R.id.fl_gamemarket_entrance);

        mIVSwitch = findViewById(R.id.action_switch);
        mIVAdd = findViewById(R.id.action_add);
        mIVModule = findViewById(R.id.action_view_module);
        mIVScreenshots = findViewById(R.id.action_screenshots);
        mIVSettings = findViewById(R.id.action_settings);
        llAppStore = findViewById(R.id.ll_app_store_view);

        mRecyclerViewModule = findViewById(R.id.recyclerViewModule);
        mDrawableCarousel = GameApplication.getAppContext().getDrawable(R.drawable.view_carousel);
        mDrawableModule = GameApplication.getAppContext().getDrawable(R.drawable.view_module);
        mIVModule.setImageDrawable(mDrawableModule);

        initViewListener();
        initRecyclerViewModule();
        initRecyclerViewModuleTouchListener();
        initBannerView();

        Log.d(TAG, "setupViews out. mIsShowViewModule = " + mIsShowViewModule);
    }

    private void switchToAddLayout() {
        // Used when no app is left: it hides the add and module buttons and both list views, and
        // makes the app-store row invisible while keeping its space. It then shows the add layout,
        // with only the add entrance when the feature switch is off, and resets to carousel mode.
        Log.d(TAG, "switchToAddLayout in. ");
        mIVAdd.setVisibility(View.GONE);
        mIVModule.setVisibility(View.GONE);
        llAppStore.setVisibility(View.INVISIBLE);
        mBannerRecyclerView.setVisibility(View.GONE);
        mRecyclerViewModule.setVisibility(View.GONE);
        if (null != mFirstAddLayout) {
            if (FeatureSwitches.isFeatureOff()) {
                if (null != mFLStoreEntrance) {
                    mFLStoreEntrance.setVisibility(View.GONE);
                }
                if (null != mFLAddEntrance) {
                    mFLAddEntrance.setVisibility(View.VISIBLE);
                }
            }
            mFirstAddLayout.setVisibility(View.VISIBLE);
        }
        mIsShowViewModule = false;
        Log.d(TAG, "switchToAddLayout out. mIsShowViewModule = " + mIsShowViewModule);
    }

    @Override
    public void bindEditPageItems() {
        Log.d(TAG, "bindEditPageItems out.");
    }

    @Override
    public void bindItems() {
        // Ignored while the activity is not in front. updateData redraws only when apps were
        // removed, so this method covers the case where the list came back empty.
        Log.i(TAG, "bindItems in. isFront = " + isFront);
        if (!isFront) {
            Log.e(TAG, "return bind Items.");
            return;
        }
        updateData();
        int size = mAddedApplications.size();

        if (0 == size) {
            Log.w(TAG, "bind Items, get size is 0.");
            setLayoutVisible(size, START);
        }
        Log.d(TAG, "bindItems out.");
    }

    public String getFocusApplication() {
        // Returns the package of the carousel's current card and caches it in mCurrentItem. It
        // returns an empty string when the carousel is not built, the list is empty or the index
        // is past the end.
        if (null != mBannerScaleHelper && null != mAddedApplications) {
            int index = mBannerScaleHelper.getCurrentItem();
            int size = mAddedApplications.size();
            if (size > 0 && index < size) {
                mCurrentItem = mAddedApplications.get(index).getPackageName();
                Log.d(TAG, "get focus Application, index = " + index + ", size = " + size + ", mCurrentItem = " + mCurrentItem);
                return mCurrentItem;
            }
        }
        Log.d(TAG, "get focus Application out. ");
        return "";
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 101010) {
            String pkg = (String) msg.obj;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one level at a time: it first leaves edit mode, then returns from the grid
        // to the carousel, and only then closes the activity.
        Log.d(TAG, "onBackPressed in.");
        if (getIsEditStatus()) {
            setIsEditStatus(false);
        } else {
            if (getIsShowViewModule()) {
                switchMainModule();
            } else {
                super.onBackPressed();
                Log.d(TAG, "onBackPressed out.");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Log.d(TAG, "onConfigurationChanged in densityDpi = " + newConfig.densityDpi + ", fontScale = " + newConfig.fontScale);
        // The default display values are refreshed first, and then the density is also pinned to
        // ScreenUtil's default, so a display-size change does not rescale the layout.
        ScreenUtil.setDefaultDisplay(this);

        //设置字体大小不随系统字体大小变化
        newConfig.fontScale = 1.0F;
        newConfig.densityDpi = ScreenUtil.getDefaultDisplayDensity();
        Log.d(TAG, "onConfigurationChanged out densityDpi = " + newConfig.densityDpi + ", fontScale = " + newConfig.fontScale);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate in.");
        // From the launcher, a first start opens the guide and a later one the edition used last.
        boolean firstOpen = !GameModeUtils.getBooleanOrDefault(this, "first_open", false);
        // Example: a launcher start where first_open is false or unset opens GuideActivity; with
        // first_open true and simplified_edition true, it opens the simple edition; a start
        // without the launcher category never routes.
        boolean route = getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && (firstOpen || GameModeUtils.getBooleanOrDefault(this, "simplified_edition", false));
        // A start that only routes skips BaseActivity's init (mIsInitialized set for its onCreate,
        // then restored) and leaves it to the screen that opens, so the first load reports there.
        boolean initialized = mIsInitialized;
        mIsInitialized = initialized || route;
        super.onCreate(savedInstanceState);
        if (route) {
            mIsInitialized = initialized;
            startActivity(new Intent(this, firstOpen ? GuideActivity.class : GameModeMainSimActivity.class));
            finish();
            return;
        }
        // Only a start that does not route gets here. It restores the last launched app, sets the
        // full-screen window options before setContentView, builds the views, and registers this
        // activity with GameModel, which onDestroy undoes.
        ScreenUtil.setDefaultDisplay(this);
        mLastLaunchApp = GameModeUtils.getStringOrDefault(GameApplication.getAppContext(),
                "last_launch_app_from_gm", mLastLaunchApp);
        setupActionBar();
        setContentView(R.layout.fragment_professional_edition);
        setupViews();

        GameModel.getInstance(getBaseContext()).addCallback(this);
        Log.i(TAG, "onCreate out.  mLastLaunchApp = " + mLastLaunchApp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameModel.getInstance(getBaseContext()).removeCallback(this);
        isFront = false;
        Log.w(TAG, "onDestroy out. isFront = " + isFront);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause in.");
        isFront = false;
        if (null != mAddedApplications) {

            // The real-app count is saved, without the four padding items when the grid was
            // showing.
            mPreSize = mAddedApplications.size() - (mIsShowViewModule ? TAIL_NULL_SIZE : 0);
            // Example: a grid with 3 apps holds 7 items, so mPreSize becomes 3, and the focused
            // package is saved for the CURRENT jump on resume.
            if (mPreSize > 0) {
                mCurrentItem = getFocusApplication();
            } else {
                mCurrentItem = "";
            }
        }

        // Leaving the screen always ends edit mode.
        if (getIsEditStatus()) {
            setIsEditStatus(false);
        } else {
            Log.d(TAG, "onPause out. isFront = " + isFront + ", mCurrentItem = " + mCurrentItem + ", mPreSize = " + mPreSize);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        // Storing false marks this edition as the last one used; onCreate reads this value to
        // decide whether a launcher start goes to the simple edition.
        GameModeUtils.putBoolean(GameModeMainProActivity.this, "simplified_edition", false);
        Log.d(TAG, "onResume in. mIsShowViewModule = " + mIsShowViewModule + ", mIsNeedLoad = " + mIsNeedLoad + ", mPreSize = " + mPreSize);

        // Grid mode reloads with padding and keeps the current position, so the size passed on
        // includes the four padding items.
        if (mIsShowViewModule) {
            addAllData(true);
            setLayoutVisible(mAddedApplications.size(), CURRENT);
        } else {
            mRecyclerViewModule.setVisibility(View.GONE);
            int ret = addAllData(false);
            int size = mAddedApplications.size();
            // mPreSize still -1 with nothing loaded means no apps have been seen yet, so the
            // layout is left untouched.
            if (-1 == mPreSize && 0 == size) {
                Log.w(TAG, "first refresh, obtained nothing and do nothing.");
            } else if (1 == ret) {
                if (initBanner()) {
                    Log.w(TAG, "switch from simple to professional");
                    setLayoutVisible(mAddedApplications.size(), START);
                } else {
                    Log.w(TAG, "added applicaiton and refresh.");
                    setLayoutVisible(mAddedApplications.size(), END);
                }
            } else {
                // The same number of apps or fewer: the carousel is built if still needed and
                // returns to the remembered card; with 0 apps, setLayoutVisible shows the add
                // layout instead.
                Log.w(TAG, "refresh local view.");
                initBanner();
                setLayoutVisible(size, CURRENT);
            }
        }
        Log.i(TAG, "onResume out, isFront = " + isFront + ", mPreSize = " + mPreSize);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("gamemode.is_editor_status", getIsEditStatus());
        super.onSaveInstanceState(outState);
    }

    public void setIsEditStatus(boolean isEditStatus) {
        // Updates the flag and the grid adapter; the full redraw is issued only when the grid is
        // idle (scroll state 0 is SCROLL_STATE_IDLE) or is computing its layout.
        Log.d(TAG, "setIsEditStatus. isEditStatus = " + isEditStatus);
        mIsEditStatus = isEditStatus;
        if (mRecyclerViewModuleAdapter != null) {
            mRecyclerViewModuleAdapter.setEditStatus(isEditStatus);
            if (0 == mRecyclerViewModule.getScrollState() || mRecyclerViewModule.isComputingLayout()) {
                Log.d(TAG, "ScrollState is : " + mRecyclerViewModule.getScrollState()
                        + ", mRecyclerViewModuleAdapter notify Data SetChanged.");
                mRecyclerViewModuleAdapter.notifyDataSetChanged();
            }
        }
    }

    public void switchMainModule() {
        // Toggles between carousel and grid over the same list, adding or stripping the four
        // padding items so that the carousel works on real apps.
        if (null == mAddedApplications) {
            Log.e(TAG, "switch Main Module mAddedApplications is null.");
            return;
        }
        int size = mAddedApplications.size();
        Log.d(TAG, "switch Main Module in. mIsShowViewModule = " + mIsShowViewModule + ", size = " + size);
        StringBuilder list = new StringBuilder();
        if (mIsShowViewModule) {
            setIsEditStatus(false);
            Log.d(TAG, "switch Main Module remove bottom item. ");
            // Each remove drops the current last element, so the four calls strip the tail.
            // Example: 3 apps plus padding is size 7; indices 6, 5, 4 and 3 are removed, leaving
            // 3. With 4 or fewer items, nothing is removed.
            if (size > GRID_COLUMNS) {
                mAddedApplications.remove(size - 1);
                mAddedApplications.remove(size - 2);
                mAddedApplications.remove(size - 3);
                mAddedApplications.remove(size - 4);
            }
            int newSize = mAddedApplications.size();
            for (int i = 0; i < newSize; i++) {
                list.append("card view pkg = ").append(mAddedApplications.get(i).getPackageName()).append(", name = "
                        + mAddedApplications.get(i).getName()).append(";\n");
            }
        } else {
            if (null != mBannerScaleHelper && null != mAddedApplications) {
                // The focused card is remembered before padding is added, so the grid and a later
                // return to the carousel keep it.
                int index = mBannerScaleHelper.getCurrentItem();
                mCurrentItem = mAddedApplications.get(index).getPackageName();
                Log.d(TAG, "switch Main Module add bottom item. mCurrentItem = " + mCurrentItem + ", index = " + index);
            }
            mAddedApplications.add(getBottomItem());
            mAddedApplications.add(getBottomItem());
            mAddedApplications.add(getBottomItem());
            mAddedApplications.add(getBottomItem());
            int newSize = mAddedApplications.size();
            for (int i = 0; i < newSize; i++) {
                list.append("module view pkg = ").append(mAddedApplications.get(i).getPackageName()).append(", name = "
                        + mAddedApplications.get(i).getName()).append(";\n");
            }
        }

        // The flag flips only after the list is adjusted, and setLayoutVisible then reads the new
        // mode.
        mIsShowViewModule = !mIsShowViewModule;
        setLayoutVisible(mAddedApplications.size(), CURRENT);
        Log.d(TAG, "switch Main Module out. size = " + size + ", list is " + list);
    }

    @Override
    public void updateData() {
        Log.d(TAG, "updateData in. mPreSize = " + mPreSize);
        // The grid keeps its padding items through a reload.
        int ret = addAllData(mIsShowViewModule);
        // initBanner only does work on its first successful run. The layout is redrawn here only
        // when apps were removed, and then it jumps to the first card. Example: mPreSize 5 and 4
        // apps now gives ret -1 and START.
        initBanner();
        int size = mAddedApplications.size();
        if (0 > ret) {
            setLayoutVisible(size, START);
        }
        Log.w(TAG, "updateData out. size = " + size + ", mIsNeedLoad = " + mIsNeedLoad + ", ret = " + ret);
    }

}
