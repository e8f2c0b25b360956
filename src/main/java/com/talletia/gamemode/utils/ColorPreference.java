/*
 * A switch preference that doubles as an entry point: when it has an intent, fragment or click
 * listener, a custom indicator is shown and a tap no longer toggles the switch. Binding and
 * clicking both consult hasEntrance, so the indicator's visibility and the click behaviour always
 * agree.
 */
package com.talletia.gamemode.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.gamemode.R;
import com.talletia.mifavor.preference.SwitchPreferenceZTE;

public class ColorPreference extends SwitchPreferenceZTE {
    public ColorPreference(Context context) {
        this(context, null);
    }

    public ColorPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.switchPreferenceStyleZTE);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * True if any of the three ways to react to a click is set; all three null means the row
     * behaves as a plain switch.
     */
    private boolean hasEntrance()
    {
        return ((getIntent() != null) || (getFragment() != null) || (getOnPreferenceClickListener()!= null));
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View indicator = view.findViewById(R.id.entrance_indicator);
        // The null check lets layouts without the indicator view bind without error.
        if (indicator != null)
        {
            if (hasEntrance())
            {
                indicator.setVisibility(View.VISIBLE);
            }
            else {
                indicator.setVisibility(View.GONE);
            }

        }
    }

       /**
        * Skipping super.onClick leaves the switch state unchanged, so a preference with an
        * entrance reacts to taps only through its listener, fragment or intent.
        */
       @Override
       protected void onClick() {
           if (!hasEntrance()) {
               super.onClick();
           }
       }
    @Override
    protected View onCreateView(ViewGroup parent) {
        // The base view is created and then discarded; the row always uses the preference_color
        // layout instead.
        super.onCreateView(parent);
        Log.d("ColorPreference", "onCreateView in.");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.preference_color, parent, false);
        Log.d("ColorPreference", "onCreateView out.");
        return view;
    }
}
