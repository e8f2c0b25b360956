/*
 * Full-screen overlay that lists apps with on/off switches, backed by a bound data service. The
 * constructor builds display-sized params, wires the list and close button, adds the view to the
 * window manager and binds GameAppDataService. Once connected, the service's app list becomes the
 * adapter's items. A tap on an enabled row flips its selected flag, redraws the list and sends the
 * key and new value to the service. Closing or dismiss removes the view and unbinds;
 * FloatingSettingBuilder inflates the layout and hands it to the constructor.
 */
package com.talletia.gamemode.mipop.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.R;
import com.talletia.gamemode.service.AppDataItem;
import com.talletia.gamemode.service.AppDataManager;
import com.talletia.gamemode.utils.GameModeUtils;

import java.util.List;

public class FloatingSettingWindow {
    private static final String TAG = "Game=FloatingSetting";
    /**
     * Non-null only from onServiceConnected until onServiceDisconnected or detach; toggles reach
     * the service only while it is set.
     */
    private AppDataManager service = null;
    private Context context;
    private ViewGroup.LayoutParams layoutParams;
    private View contentView;
    private ListView listView;
    private FloatingSettingAdapter adapter;
    /**
     * The same list object the adapter holds, so toggleApp's changes show up through
     * notifyDataSetChanged.
     */
    private List<AppDataItem> apps;
    private ImageView closeButton;

    /**
     * initViews must find listView before the connection callback fills it, and the view is
     * attached before binding starts.
     */
    public FloatingSettingWindow(Context context, View view) {
        Log.d(TAG, "FloatingSetting in. ");
        this.context = context;
        contentView = view;
        layoutParams = createLayoutParams();
        initViews(view);
        attachView(layoutParams);
        bindDataService();
        Log.d(TAG, "FloatingSetting out.");
    }


    private void detachView() {
        Log.d(TAG, "detach mContentView = " + contentView);
        // The attachment check keeps a second close or dismiss from calling removeView on a
        // detached view.
        if (contentView.isAttachedToWindow()) {
            getWindowManager().removeView(contentView);
            Log.w(TAG, "detach mContentView.");
        }
        // Unbinds only while connected; after onServiceDisconnected, service is null and unbinding
        // is skipped.
        if (service != null) {
            unbindDataService();
            service = null;
        }
    }

    private WindowManager.LayoutParams createLayoutParams() {
        Log.d(TAG, "getFloatingSettingWindowParams in.");
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // The window takes neither focus nor touches outside it; its width and height are set to
        // the full display below, so it covers the screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.CENTER;
        // Display size is read once; a later rotation does not resize the window.
        params.height = GameModeUtils.getDisplayHeight(context);
        params.width = GameModeUtils.getDisplayWidth(context);
        params.windowAnimations = R.style.alpha_arrow_animation;
        Log.d(TAG, "getFloatingSettingWindowParams out. params = " + params);
        return params;
    }

    private WindowManager getWindowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void unbindDataService() {
        context.unbindService(serviceConnection);
        Log.d(TAG, "unbindService out.");
    }

    private void bindDataService() {
        Log.d(TAG, "bind service GameAppDataService in.");
        Intent intent = new Intent();
        // The explicit component picks the service by package and class name; BIND_AUTO_CREATE
        // creates it if it is not running.
        intent.setComponent(new ComponentName("com.talletia.gamemode", "com.talletia.gamemode.service.GameAppDataService"));
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "bindService out.");
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // asInterface turns the binder into an AppDataManager; if fetching the list fails, the
            // error is logged, apps stays null and the list stays empty.
            service = AppDataManager.Stub.asInterface(iBinder);
            try {
                apps = service.getAppDataList();
                updateList(apps);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "serviceConnection error:" + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }
    };

    public boolean isShowing() {
        if (contentView == null) {
            return false;
        } else {
            return contentView.isAttachedToWindow();
        }
    }

    private void initViews(View view) {
        View main_layout = view.findViewById(R.id.floating_setting_layout);
        // Without the layout root, listView and closeButton stay null.
        if (main_layout == null) {
            Log.e(TAG, "initView view is null.");
            return;
        }
        closeButton = main_layout.findViewById(R.id.pop_setting_cross);
        listView = main_layout.findViewById(R.id.pop_setting_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "onItemClick mListView.");
                // The position is checked against apps, so taps before the list loads or past its
                // end do nothing.
                if (apps != null && apps.size() > i) {
                    AppDataItem appDataItem = apps.get(i);
                    toggleApp(appDataItem);
                }
            }
        });
        closeButton.getDrawable().setTint(context.getResources().getColor(R.color.blue, null));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick mCross.");
                detachView();
            }
        });
    }

    private void toggleApp(AppDataItem appDataItem) {
        Log.d(TAG, "onClickInProcess in.");
        // Disabled items stay unchanged and nothing is sent.
        if (!appDataItem.isEnabled()) {
            return;
        }
        // The local flag flips first, so the switch changes even when the service is gone or the
        // call fails; it is not rolled back.
        appDataItem.setSelected(!appDataItem.isSelected());
        adapter.notifyDataSetChanged();

        try {
            if (service != null) {
                String key = appDataItem.getKey();
                boolean value = appDataItem.isSelected();
                Log.i(TAG, "++++++++++ int the process key = " + key + ", value = " + value);
                service.toggle(key, value);
            } else {
                Log.e(TAG, "Service has been disconnected");
            }
        } catch (Exception e) {
            Log.e(TAG, "onClickInProcess error.");
            e.printStackTrace();
        }
        Log.d(TAG, "onClickInProcess out.");
    }

    /**
     * Each connection builds a new adapter over the fetched list.
     */
    private void updateList(List<AppDataItem> apps) {
        adapter = new FloatingSettingAdapter(context);
        adapter.setItems(apps);
        listView.setAdapter(adapter);
        Log.d(TAG, "initData out.");
    }

    /**
     * Does the same as the close button.
     */
    public void dismiss() {
        detachView();
    }

    private void attachView(ViewGroup.LayoutParams layoutParams) {
        Log.d(TAG, "attach mContentView = " + contentView + ", layoutParams = " + layoutParams);
        try {
            // A failed addView is only logged, which leaves isShowing false.
            if (contentView.isAttachedToWindow() == false) {
                getWindowManager().addView(contentView, layoutParams);
                Log.w(TAG, "add view mContentView.");
            }
        } catch (Exception e) {
            Log.e(TAG, "attach error, e = ", e);
        }
    }

    public static class FloatingSettingBuilder {
        private Context context;
        private View contentView;

        public FloatingSettingBuilder(Context context) {
            Log.d(TAG, "Build in.");
            this.context = context;
            // Inflated with the application's inflater and no parent; the context passed in is
            // kept separately and used for the window.
            View contentView = ((LayoutInflater) GameApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.floating_setting_parent_layout, null, false);
            setContentView(contentView);
            Log.d(TAG, "Build out.");
        }

        private void setContentView(View contentView) {
            this.contentView = contentView;
        }

        /**
         * Each build makes a new window that attaches itself and binds the service at once.
         */
        public FloatingSettingWindow build() {
            return new FloatingSettingWindow(context, contentView);
        }
    }
}
