/*
 * Checks Tool.isVaild and Tool.contractLeftDay against a fixed MujiTVApplication.dateNow, so the
 * results do not depend on the day the tests run.
 */
package com.dortara.stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortara.stb.tool.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that Home's expiry check (J4) rests on, against the server's date in dateNow. */
@RunWith(RobolectricTestRunner.class)
public class ExpiryRulesTest {

    @Test
    public void aContractIsValidThroughItsLastDay() {
        MujiTVApplication.dateNow = "2026-03-10";
        assertTrue(Tool.isVaild("2026-03-10"));
        assertTrue(Tool.isVaild("2026-03-11 23:59:59"));
        assertFalse(Tool.isVaild("2026-03-09"));
        // A date on or after dateNow is valid, with or without a time; a slashed date and null are
        // not.
        assertFalse(Tool.isVaild("2026/03/20"));
        assertFalse(Tool.isVaild(null));
    }

    @Test
    public void daysLeftCountWholeDaysAcrossMonths() {
        MujiTVApplication.dateNow = "2026-02-27";
        assertEquals(0, Tool.contractLeftDay("2026-02-27"));
        // 2026 is not a leap year, so 27 Feb to 1 Mar is 2 days, and 27 Feb to 29 Mar is 1 + 29 =
        // 30.
        assertEquals(2, Tool.contractLeftDay("2026-03-01"));
        assertEquals(30, Tool.contractLeftDay("2026-03-29 00:00:00"));
    }
}
