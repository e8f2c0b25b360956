/*
 * Shows a one-column list made of a header row and the apps from GameModel.getEditItems, and lets
 * taps flip each app's checked flag in place. bindEditPageItems rebuilds that list from the model
 * and runs at the end of onCreate, after the adapter exists, since it notifies that adapter. The
 * add button collects the checked items, passes them to GameModel.updateItems and finishes the
 * activity.
 */
package com.talletia.gamemode.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.gamemode.R;
import com.talletia.gamemode.data.structure.ItemInfo;
import com.talletia.gamemode.model.GameModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of the apps not added yet: a tap checks or unchecks an app, and the add button adds the
 * checked ones to the game list.
 */
public class GameBatchActivity extends BaseActivity implements RecyclerViewAdapter.OnItemClickListener {
    private static final String TAG = "GameMode-BatchActivity";
    private final List<ItemInfo> mItems = new ArrayList<>();
    private RecyclerViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_batch);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewModule);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerViewAdapter(mItems, this, -1);
        mAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.action_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<ItemInfo> checked = new ArrayList<>();
                for (ItemInfo item : mItems) {
                    if (item.isChecked()) {
                        checked.add(item);
                    }
                }
                Log.d(TAG, "add checked apps, size = " + checked.size());
                // With nothing checked, updateItems still gets an empty list and the screen still
                // closes.
                GameModel.getInstance(GameBatchActivity.this).updateItems(checked);
                finish();
            }
        });
        bindEditPageItems();
    }

    /** The header item first, then the apps not added yet, none of them checked. */
    @Override
    public void bindEditPageItems() {
        ItemInfo header = new ItemInfo();
        header.setItemType(1000);
        // Clearing first keeps a rebind from duplicating the header and the apps.
        mItems.clear();
        mItems.add(header);
        for (ItemInfo item : GameModel.getInstance(this).getEditItems()) {
            // Every app starts unchecked, whatever flag the model's item carried.
            item.setChecked(false);
            mItems.add(item);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnItemClick(View view, int position, int isEditMode) {
        ItemInfo item = mItems.get(position);
        item.setChecked(!item.isChecked());
        // Only the tapped row is rebound, not the whole list.
        mAdapter.notifyItemChanged(position);
    }

    @Override
    protected void updateData() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handles no messages and reports false for each one.
        return false;
    }
}
