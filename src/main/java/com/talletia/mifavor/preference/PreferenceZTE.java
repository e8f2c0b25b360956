/*
 * A preference that, each time it is bound, fills an optional status label and an indicator inside
 * its widget frame from its fields, and shows the summary view when given non-empty text. The
 * views found during binding are cached. After the first bind, setEnabled and the setSummary
 * overloads act on those cached views; before it, setEnabled only stores the value for the next
 * bind, and setSummary only reaches the base class.
 */
package com.talletia.mifavor.preference;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.extres.R;

public class PreferenceZTE extends Preference{

    /**
     * A value of -1 leaves the label's layout width as it is; any other value replaces it, in
     * pixels.
     */
    private int statusWidth;
    private CharSequence statusText;
    /**
     * Enabled state for the status label. It is written only while no label is cached and is
     * applied on every bind.
     */
    private boolean statusEnabled;
    /**
     * Decides during binding whether the indicator is shown or set to GONE.
     */
    private boolean indicatorVisible;
    private Context context;

    private View indicatorView;
    private TextView statusView;
    private TextView summaryView;

    protected PreferenceZTE(Context context){
        super(context);
        this.context = context;
    }

    public CharSequence getStatusText() {
        return statusText;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        summaryView = view.findViewById(android.R.id.summary);
        LinearLayout layout = view.findViewById(android.R.id.widget_frame);
        // Both lookups happen only inside the widget frame; without it, neither view is touched
        // and the cached fields keep whatever an earlier bind left.
        if (layout != null) {
            statusView = layout.findViewById(R.id.status);
            if (statusView != null) {
                CharSequence status = getStatusText();
                // A null or empty status hides the label with GONE, so it takes no space.
                if(!TextUtils.isEmpty(status)){
                    statusView.setText(status);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setEnabled(statusEnabled);
                    if (statusWidth != -1) {
                        ViewGroup.LayoutParams lp = statusView.getLayoutParams();
                        lp.width = statusWidth;
                        statusView.setLayoutParams(lp);
                        Log.d("PreferenceZTE", "onBindView the width of statusView = " + statusView.getLayoutParams().width);
                    }
                } else {
                    statusView.setVisibility(View.GONE);
                }
            } else {
                Log.w("PreferenceZTE", "onBindView statusView = " + statusView);
            }

            indicatorView = layout.findViewById(R.id.indicator);
            if (indicatorView != null) {
                if (indicatorVisible) {
                    indicatorView.setVisibility(View.VISIBLE);
                } else {
                    indicatorView.setVisibility(View.GONE);
                }
            } else {
                Log.w("PreferenceZTE", "onBindView indicator = " + indicatorView);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        // Once bound, the label is updated directly and statusEnabled keeps its older value;
        // before binding, the value waits for onBindView.
        if(statusView != null){
            statusView.setEnabled(enabled);
        } else {
            statusEnabled = enabled;
        }
    }

    @Override
    public void setSummary(CharSequence summary) {
        // This only ever makes the summary visible; an empty summary does not hide it here.
        if( !TextUtils.isEmpty(summary) && summaryView != null){
            summaryView.setVisibility(View.VISIBLE);
        }
        super.setSummary(summary);
    }

    @Override
    public void setSummary(int summary) {
        // The resource is resolved only to test it for emptiness; the base class still receives
        // the id.
        CharSequence sequence = this.context.getString(summary);
        if((sequence != null && sequence.length() > 0) && summaryView != null){
            summaryView.setVisibility(View.VISIBLE);
        }
        super.setSummary(summary);
    }
}
