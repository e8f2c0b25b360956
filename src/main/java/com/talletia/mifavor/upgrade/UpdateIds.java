/*
 * Copies seven view ids from the app's R class into constants visible only within this package,
 * giving its update code one place to look them up.
 */
package com.talletia.mifavor.upgrade;

import com.talletia.gamemode.R;

/**
 * View ids of the three update dialog layouts.
 */
final class UpdateIds {
    static final int error_info = R.id.error_info;
    static final int progress_size = R.id.progress_size;
    static final int progress_percent = R.id.progress_percent;
    static final int progress_bar = R.id.progress_bar;
    static final int update_version = R.id.update_version;
    static final int update_size = R.id.update_size;
    static final int update_info = R.id.update_info;
}
