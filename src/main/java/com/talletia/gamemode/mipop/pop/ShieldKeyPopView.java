/*
 * A floating view with one button that shows a white lock or open-lock icon. Each tap asks
 * GameModeManager to move to a key-lock mode, and the icon changes only when
 * GameModeManager.isModeEnabled returns true for the mode asked for. When the system game mode
 * switch is not 1, the tap also removes the popup through ShieldKeyPopWindowManager.
 */
package com.talletia.gamemode.mipop.pop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talletia.gamemode.R;
import com.talletia.gamemode.launcher.GameModeManager;

public class ShieldKeyPopView extends LinearLayout {

    private final static String TAG = "GameShieldKeyPopView";

    private ImageView lockButton;

    /**
     * Field initializers run after the LinearLayout super constructor, so getResources() is
     * already usable here.
     */
    private Drawable lockIcon = getResources().getDrawable(R.drawable.lock, null);

    private Drawable unlockIcon = getResources().getDrawable(R.drawable.lock_open, null);

    /**
     * Constructor
     *
     * @param context context
     */
    public ShieldKeyPopView(Context context) {
        super(context);

        lockIcon.setTint(getResources().getColor(R.color.white, null));
        unlockIcon.setTint(getResources().getColor(R.color.white, null));

        LayoutInflater.from(context).inflate(R.layout.keyevent_lock_layout, this);

        View bView = findViewById(R.id.key_event_lock_view);
        lockButton = bView.findViewById(R.id.key_event_button);
        // The view always starts on the lock icon and does not read the current lock status at
        // this point.
        lockButton.setImageDrawable(lockIcon);
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLock();
            }
        });
    }

    /**
     * 按键锁定实现
     */
    private void toggleLock() {
        GameModeManager gameModeManager = GameModeManager.getInstance(getContext());
        int sysGameMode = gameModeManager.getGameModeSwitch();
        Log.i(TAG, "click the ShieldKeyPopView button, sysGameMode = " + sysGameMode);
        // Example: with switch 1 and lock status 0, mode 1 is asked for and the lock icon is
        // shown; with switch 1 and any other status, mode 0 is asked for and the open-lock icon is
        // shown.
        if (sysGameMode == 1) {
            if (gameModeManager.getKeyLockStatus() == 0) {
                if (gameModeManager.isModeEnabled(1)) {
                    lockButton.setImageDrawable(lockIcon);
                    Log.d(TAG, "click the ShieldKeyPopView button, change lock icon.");
                }
            } else {
                if (gameModeManager.isModeEnabled(0)) {
                    lockButton.setImageDrawable(unlockIcon);
                    Log.d(TAG, "click the ShieldKeyPopView button, change unlock icon.");
                }
            }
        } else {
            // Mode 0 is asked for with any switch value other than 1.
            if (gameModeManager.isModeEnabled(0)) {
                lockButton.setImageDrawable(unlockIcon);
                Log.d(TAG, "click the ShieldKeyPopView button, change open lock icon.");
            }
            // The popup is removed here even when isModeEnabled(0) returned false and the icon was
            // left unchanged.
            ShieldKeyPopWindowManager.remove(getContext());
        }
    }
}
