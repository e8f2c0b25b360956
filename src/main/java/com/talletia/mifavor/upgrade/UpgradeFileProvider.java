/*
 * Extends the androidx FileProvider without adding or changing any behaviour.
 */
package com.talletia.mifavor.upgrade;

import androidx.core.content.FileProvider;

public class UpgradeFileProvider extends FileProvider {
}
