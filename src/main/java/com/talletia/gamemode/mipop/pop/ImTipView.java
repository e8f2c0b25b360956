/*
 * Popup content for an incoming message: it inflates im_tip_layout into itself, shows the given
 * icon and fills the title and tip text with the label. Both buttons first close the popup through
 * ImPopWindowManager and then act through GameModeState. Reject stops the vibration, and accept
 * opens the message activity.
 */
package com.talletia.gamemode.mipop.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.gamemode.R;
import com.talletia.gamemode.launcher.GameModeState;

public class ImTipView extends FrameLayout {

    private ImageButton rejectButton;
    private ImageButton acceptButton;

    public ImTipView(Context context, String label, Bitmap icon) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.im_tip_layout, this);

        ((ImageView)findViewById(R.id.image_im)).setImageBitmap(icon);
        // The label fills the format specifiers of the im_title and im_tip resource strings.
        String sTitle = String.format(context.getString(R.string.im_title), label);
        ((TextView) findViewById(R.id.tv_title_im)).setText(sTitle);
        String sTip = String.format(context.getString(R.string.im_tip), label);
        ((TextView) findViewById(R.id.tv_tip_im)).setText(sTip);

        rejectButton = findViewById(R.id.endOnly);
        rejectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w("GameIm-PopView", "click to reject. ");
                // Removing first closes the popup even if the GameModeState call then throws; any
                // exception is logged, not rethrown.
                try {
                    ImPopWindowManager.remove(getContext());
                    GameModeState.getInstanceNoCreate().cancelImVibrate();
                } catch (Exception e) {
                    Log.e("GameIm-PopView", "accpet error, e = " + e.toString());
                }
            }
        });

        acceptButton = findViewById(R.id.answer);
        acceptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w("GameIm-PopView", "click to accept.");
                try {
                    ImPopWindowManager.remove(getContext());
                    // Same order as reject: the popup is gone before the activity is started.
                    GameModeState.getInstanceNoCreate().startImActivity();
                } catch (Exception e) {
                    Log.e("GameIm-PopView", "accpet error, e = " + e.toString());
                }
            }
        });

    }

}
