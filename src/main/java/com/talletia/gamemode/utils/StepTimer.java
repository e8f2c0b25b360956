package com.talletia.gamemode.utils;

import android.util.TimingLogger;

/**
 * Logs the time of each step of a task, at verbose level of its tag.
 */
public class StepTimer {
    private final TimingLogger logger;

    public StepTimer(String tag, String label) {
        logger = new TimingLogger(tag, label);
    }

    /**
     * Logs the time since the previous split, or since creation, under this label.
     */
    public void step(String label) {
        logger.addSplit(label);
    }

    public void finish() {
        // Prints nothing unless verbose logging is enabled for the tag.
        logger.dumpToLog();
    }
}
