/*
 * Checks that ShellUtils.runCommand returns exit code 0 and output through the last line for a
 * 30000-line command, within 30 seconds.
 */
package com.talletia.mifavor.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShellUtilsTest {
    @Test(timeout = 30000)
    public void aLongOutputIsReturnedWithTheExitCode() {
        ShellUtils.CommandResult result = ShellUtils.runCommand("seq 1 30000", false, true);
        assertEquals(0, result.result);
        assertTrue(result.successMsg.endsWith("2999930000"));
    }
}
