/*
 * Shows the added games from GameModel in a four-column grid with an add tile appended last, and
 * rebuilds that list on every onResume through updateData. Touches go through an
 * OnRecyclerItemClickListener: a tap on the add tile leaves edit mode and opens GameBatchActivity,
 * a tap on a game in edit mode takes it out of the grid and passes it to GameModel.updateItem, and
 * any other tap launches the game's stored intent. A long press turns edit mode on, and back turns
 * it off before it would leave the screen. setEditStatus keeps mIsEditStatus and the adapter's
 * edit flag equal.
 */
package com.talletia.gamemode.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.gamemode.R;
import com.talletia.gamemode.data.structure.ItemInfo;
import com.talletia.gamemode.model.GameModel;
import com.talletia.gamemode.utils.GameModeUtils;
import com.talletia.gamemode.utils.StatisticsReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * The simple edition of the home screen: a grid of the added games and an add tile. A tap starts
 * a game, a long press enters edit mode, where a tap removes the game.
 */
public class GameModeMainSimActivity extends BaseActivity {
    /**
     * The add tile lands wherever the game count puts it: with 5 games it is second on the second
     * row.
     */
    private static final int GRID_COLUMNS = 4;
    private final List<ItemInfo> mItems = new ArrayList<>();
    private RecyclerViewAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Change it only through setEditStatus, so the adapter's flag follows.
     */
    private boolean mIsEditStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sim);
        mRecyclerView = findViewById(R.id.recyclerViewModule);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, GRID_COLUMNS));
        mAdapter = new RecyclerViewAdapter(mItems, this, 1);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // A touch over no tile gives a null holder; mapping it to -1 lets the single range
                // check drop it.
                int position = vh == null ? -1 : vh.getLayoutPosition();
                if (position < 0 || position >= mItems.size()) {
                    return;
                }
                ItemInfo item = mItems.get(position);
                // The add tile is tested first, so in edit mode a tap on it still opens the picker
                // instead of removing it.
                if (item.isAddIcon()) {
                    setEditStatus(false);
                    startActivity(new Intent(GameModeMainSimActivity.this, GameBatchActivity.class));
                } else if (mIsEditStatus) {
                    // List and adapter change before the model is told, so the tile goes at once;
                    // the next updateData takes the list from the model again.
                    mItems.remove(position);
                    mAdapter.notifyItemRemoved(position);
                    GameModel.getInstance(GameModeMainSimActivity.this).updateItem(item);
                } else {
                    // When parseIntentUri gives null the tap does nothing, and nothing is
                    // reported.
                    Intent intent = GameModeUtils.parseIntentUri(item.getIntent());
                    if (null != intent) {
                        // Started for the profile the item belongs to, through its user handle.
                        GameModeUtils.startActivitySafely(GameModeMainSimActivity.this, intent,
                                item.getUser().getHandle());
                        StatisticsReporter.getInstance().reportStartGameFromAssistant(item);
                    }
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // A long press over no tile is ignored, and one made while already in edit mode
                // changes nothing.
                if (vh != null && !mIsEditStatus) {
                    setEditStatus(true);
                }
            }
        });
        findViewById(R.id.action_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing here keeps back in the other edition from returning to this screen.
                startActivity(new Intent(GameModeMainSimActivity.this, GameModeMainProActivity.class));
                finish();
            }
        });
        findViewById(R.id.action_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode is left first, so the grid is in normal mode when the user comes back.
                setEditStatus(false);
                startActivity(new Intent(GameModeMainSimActivity.this, SettingsActivity.class));
            }
        });
    }

    private void setEditStatus(boolean isEditStatus) {
        mIsEditStatus = isEditStatus;
        mAdapter.setEditStatus(isEditStatus);
        // Every tile is rebound, since the change applies to each of them.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores true under simplified_edition each time this screen resumes.
        GameModeUtils.putBoolean(this, "simplified_edition", true);
        // Reloading here picks up the games GameBatchActivity added, once it has finished.
        updateData();
    }

    @Override
    public void onBackPressed() {
        // The first back only leaves edit mode; a second back leaves the screen.
        if (mIsEditStatus) {
            setEditStatus(false);
        } else {
            super.onBackPressed();
        }
    }

    /** The added games, then the add tile. */
    @Override
    protected void updateData() {
        // A fresh add tile is built on each reload; it lives only in mItems, never in the model.
        ItemInfo addTile = new ItemInfo();
        addTile.setAddIcon(true);
        addTile.setName(getString(R.string.add_games));
        mItems.clear();
        mItems.addAll(GameModel.getInstance(this).getItems());
        // Appended after the games, so with N games it sits at position N.
        mItems.add(addTile);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
