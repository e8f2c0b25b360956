/*
 * A switch preference that acts as a link when an intent, fragment or click listener is set:
 * binding then shows an entrance indicator, and clicks stop toggling the switch. Both checks use
 * hasEntrance, so they follow the same three conditions.
 */
package com.talletia.mifavor.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;

import com.talletia.extres.R;

public class SwitchPreferenceZTE extends SwitchPreference {

    public SwitchPreferenceZTE(Context context) {
        this(context, null);
    }

    public SwitchPreferenceZTE(Context context, AttributeSet attrs) {
        // The theme attribute switchPreferenceStyleZTE supplies the default style for both shorter
        // constructors.
        this(context, attrs, R.attr.switchPreferenceStyleZTE);
    }

    public SwitchPreferenceZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SwitchPreferenceZTE(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // true when clicking the preference leads somewhere instead of toggling the switch
    private boolean hasEntrance() {
        return getIntent() != null || getFragment() != null
                || getOnPreferenceClickListener() != null;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View indicator = view.findViewById(R.id.entrance_indicator);
        if (indicator != null) {
            indicator.setVisibility(hasEntrance() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onClick() {
        // Skipping the base onClick leaves the checked state unchanged; performClick, which calls
        // this method, still handles the listener and the intent.
        if (!hasEntrance()) {
            super.onClick();
        }
    }
}
