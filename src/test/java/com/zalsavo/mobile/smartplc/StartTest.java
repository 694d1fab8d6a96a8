/*
 * Checks screen switching after startApp: the content area starts with an IOFragment, btnLadder
 * swaps in a LadderFragment titled "Ladder 1/7 Page" and sets LadderStatus, and btnIO brings the
 * IOFragment back with its btnQ00 view present.
 */
package com.zalsavo.mobile.smartplc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends StandInTestBase {

    @Test
    public void startsOnTheIoScreenAndSwitchesToLadderPageOneAndBack() {
        startApp(2004);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof IOFragment);

        click(R.id.btnLadder);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof LadderFragment);
        assertEquals("Ladder 1/7 Page", activity.getTitle().toString());
        assertTrue(activity.LadderStatus);

        click(R.id.btnIO);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof IOFragment);
        assertTrue(view(R.id.btnQ00) != null);
    }
}
