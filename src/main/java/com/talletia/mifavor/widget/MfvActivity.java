package com.talletia.mifavor.widget;

import android.view.View;

/**
 * One method, getFromDecor, returning a View that the implementing class provides.
 */
public interface MfvActivity {
    View getFromDecor();
}
