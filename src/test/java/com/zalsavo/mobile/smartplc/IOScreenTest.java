/*
 * Checks the I/O screen through MainActivity and a PlcStandIn: after Connect the poll lights the
 * input lamps and fills the ADC labels, and tapping an output lamp toggles that PLC output only
 * once connected.
 */
package com.zalsavo.mobile.smartplc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.PlcStandIn;

public class IOScreenTest extends StandInTestBase {
    private static final int[] INPUTS = {R.id.btnI00, R.id.btnI01, R.id.btnI02, R.id.btnI03, R.id.btnI04,
            R.id.btnI05, R.id.btnI06, R.id.btnI07, R.id.btnI08, R.id.btnI09, R.id.btnI10, R.id.btnI11,
            R.id.btnI12, R.id.btnI13, R.id.btnI14, R.id.btnI15};

    @Test
    public void monitorShowsInputLampsAndAdcValues() throws Exception {
        plc = new PlcStandIn(0);
        plc.setInput(0, true);
        plc.setInput(9, true);
        // Word 100 set to 500 must show as "11.70" and word 400 set to 1000 as "23.40"; before
        // Connect the labels read "0".
        plc.setWord(100, 500);
        plc.setWord(400, 1000);
        startApp(plc.port());
        assertEquals("0", text(R.id.adc100));
        assertEquals("Connection complete", pressConnect());

        // Replies arrive after the poll, so this waits for both input 9's lamp and the last ADC
        // label before checking the rest.
        waitFor(() -> icon(R.id.btnI09) == R.mipmap.button_on && text(R.id.adc400).equals("23.40"));
        assertEquals("11.70", text(R.id.adc100));
        for (int i = 0; i < 16; i++) {
            assertEquals("I" + i, i == 0 || i == 9 ? R.mipmap.button_on : R.mipmap.button_off, icon(INPUTS[i]));
        }
        assertEquals(R.mipmap.button_off, icon(R.id.btnQ00));
    }

    @Test
    public void tappingAnOutputTogglesItOnlyWhileConnected() throws Exception {
        plc = new PlcStandIn(0);
        startApp(plc.port());
        // Before Connect a tap must send nothing, so the PLC has received no frame after 300 ms.
        click(R.id.btnQ03);
        Thread.sleep(300);
        assertTrue(plc.frames.isEmpty());

        assertEquals("Connection complete", pressConnect());
        click(R.id.btnQ03);
        waitFor(() -> plc.output(3) && icon(R.id.btnQ03) == R.mipmap.button_on);
        assertEquals(R.mipmap.button_off, icon(R.id.btnQ04));

        click(R.id.btnQ03);
        waitFor(() -> !plc.output(3) && icon(R.id.btnQ03) == R.mipmap.button_off);
    }
}
