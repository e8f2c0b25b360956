/*
 * Makes Button tags inflate as plain AppCompatButton instead of the Material button that the
 * parent inflater builds, keeping every other view mapping.
 */
package com.talletia.mifavor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.theme.MaterialComponentsViewInflater;

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
public class MifavorComponentsViewInflater extends MaterialComponentsViewInflater {
    @Override
    protected AppCompatButton createButton(Context context, AttributeSet attrs) {
        return new AppCompatButton(context, attrs);
    }
}
