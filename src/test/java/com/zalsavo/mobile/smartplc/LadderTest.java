/*
 * Walks the seven ladder pages against a PlcStandIn: paging wraps both ways, contacts and coils
 * can be edited only while stopped, each page's rungs drive PLC outputs from its inputs while
 * running, and stopping or leaving a page drives its outputs off. The page field tracks the shown
 * page so id() can name its views.
 */
package com.zalsavo.mobile.smartplc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LadderTest extends StandInTestBase {
    private static final List<Class<?>> PAGES = Arrays.asList(LadderFragment.class, LadderFragment_2.class,
            LadderFragment_3.class, LadderFragment_4.class, LadderFragment_5.class, LadderFragment_6.class,
            LadderFragment_7.class);
    /** The first two coils of each page. */
    private static final int[][] COILS = {{5, 6}, {5, 6}, {5, 6}, {9, 10}, {5, 6}, {9, 10}, {7, 8}};

    /**
     * Number of the page on screen, 1 to 7; every view lookup goes through it, so it must follow
     * each page change.
     */
    private int page;

    /**
     * Page 3 with "item05" gives "p03_item05"; getIdentifier returns 0 when no view has that name.
     */
    private int id(String item) {
        return activity.getResources().getIdentifier(String.format("p%02d_%s", page, item), "id",
                activity.getPackageName());
    }

    private static String item(int n) {
        return String.format("item%02d", n);
    }

    /**
     * Shows page 1, then presses each page's own Next; n = 3 clicks p01_btnPageNext then
     * p02_btnPageNext and leaves page at 3.
     */
    private void openPage(int n) {
        click(R.id.btnLadder);
        for (page = 1; page < n; page++) click(id("btnPageNext"));
    }

    private void assertPage(int n) {
        assertEquals("Ladder " + n + "/7 Page", activity.getTitle().toString());
        assertEquals(PAGES.get(n - 1), activity.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
    }

    /**
     * Each tap steps a contact from line to A contact to B contact and back, so one tap makes it A
     * and two make it B.
     */
    private void tap(int contact, int times) {
        for (int i = 0; i < times; i++) click(id(item(contact)));
    }

    private void inputPort(int contact, String port) {
        pick(id(item(contact) + "_text"), port);
    }

    /**
     * A coil's picker opens from the coil itself, while the chosen port shows in the item's _text
     * label.
     */
    private void outputPort(int coil, String port) {
        pick(id(item(coil)), port);
    }

    private void expect(int output, boolean on) throws InterruptedException {
        waitFor(() -> plc.output(output) == on);
    }

    /**
     * Turns exactly the listed inputs on and every other input off; inputs() with no arguments
     * clears them all.
     */
    private void inputs(int... on) {
        for (int i = 0; i < 16; i++) {
            final int port = i;
            plc.setInput(i, Arrays.stream(on).anyMatch(p -> p == port));
        }
    }

    /**
     * Counts threads carrying java.util.Timer's default "Timer-" names, so page 4 can wait for the
     * count to fall back to its level before the run.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Start drives every output off, then runs the page. */
    private void start() throws InterruptedException {
        // A false write drives an output on, so Q15 is lit first and its going off shows the start
        // reset reached the last output.
        activity.socketClient.writeData("%QX15", false);
        expect(15, true);
        click(id("btnControl"));
        assertEquals(R.mipmap.stop_button, icon(id("btnControl")));
        longestIdleMillis = 0;
        expect(15, false);
    }

    /** Stop drives the given outputs off and restores the idle icons; no scan held the main thread. */
    private void stop(int... outputs) throws InterruptedException {
        // Any single idle() since start() must finish under 150 ms; a longer one means page work
        // ran on the main thread.
        assertTrue("a scan held the main thread " + longestIdleMillis + " ms", longestIdleMillis < 150);
        click(id("btnControl"));
        for (int q : outputs) expect(q, false);
        assertEquals(R.mipmap.run_button, icon(id("btnControl")));
        assertEquals(R.mipmap.coil_1, icon(id(item(COILS[page - 1][0]))));
    }

    @Test
    public void nextAndPreviousWalkTheSevenPagesAround() {
        startApp(2004);
        openPage(1);
        for (int n = 1; n <= 7; n++) {
            assertPage(n);
            page = n;
            // Next from page 7 wraps to page 1, and Previous below walks back down from 7 to 1.
            click(id("btnPageNext"));
        }
        assertPage(1);
        page = 1;
        for (int n = 7; n >= 1; n--) {
            click(id("btnPagePre"));
            assertPage(n);
            page = n;
        }
    }

    @Test
    public void editingWorksOnEveryPageOnlyWhileStopped() {
        startApp(2004);
        openPage(1);
        for (page = 1; page <= 7; page++) {
            int coil = COILS[page - 1][0], coil2 = COILS[page - 1][1];
            assertEquals(R.mipmap.line_1, icon(id("item01")));
            tap(1, 1);
            assertEquals(R.mipmap.a_sw_1, icon(id("item01")));
            tap(1, 1);
            assertEquals(R.mipmap.b_sw_2, icon(id("item01")));
            tap(1, 1);
            assertEquals(R.mipmap.line_1, icon(id("item01")));

            inputPort(1, "I03");
            // The second contact's picker leaves out I03, already taken by contact 1, but still
            // offers 선택없음 and I04.
            List<CharSequence> offered = Arrays.asList(openPicker(id("item02_text")));
            assertFalse(offered.contains("I03"));
            assertTrue(offered.contains("선택없음") && offered.contains("I04"));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            inputPort(2, "I04");
            // Cancelling keeps the earlier choice, while picking 선택없음 empties the label.
            cancelPicker(id("item01_text"));
            assertEquals("I03", text(id("item01_text")));
            inputPort(2, "선택없음");
            assertEquals("", text(id("item02_text")));

            outputPort(coil, "Q05");
            assertEquals("Q05", text(id(item(coil) + "_text")));
            assertFalse(Arrays.asList(openPicker(id(item(coil2)))).contains("Q05"));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();

            // Makes contact 1 an A contact and starts the run; while running, taps, pickers and
            // Reset must open no dialog and change nothing.
            tap(1, 1);
            click(id("btnControl"));
            ShadowAlertDialog.reset();
            tap(1, 1);
            click(id("item01_text"));
            click(id(item(coil2)));
            click(id("btnReset"));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(R.mipmap.a_sw_1, icon(id("item01")));
            assertEquals("I03", text(id("item01_text")));
            click(id("btnControl"));

            click(id("btnReset"));
            assertEquals("", text(id("item01_text")));
            assertEquals("", text(id(item(coil) + "_text")));
            assertEquals(R.mipmap.line_1, icon(id("item01")));
            // The loop's page++ follows this Next, so id() keeps naming the shown page.
            click(id("btnPageNext"));
        }
    }

    @Test
    public void page1DrivesEachCoilFromItsRowAContactOrBContact() throws Exception {
        startConnected();
        openPage(1);
        inputPort(1, "I03");
        // Row 1 is an A contact on I03 driving Q05 and row 2 a B contact on I04 driving Q06, so
        // with both inputs off only Q06 is on.
        tap(1, 1);
        outputPort(5, "Q05");
        inputPort(2, "I04");
        tap(2, 2);
        outputPort(6, "Q06");
        start();
        expect(6, true);
        assertFalse(plc.output(5));
        inputs(3, 4);
        expect(5, true);
        expect(6, false);
        // While running, the icons follow the inputs: with I03 and I04 on they become a_sw_2 and
        // b_sw_1, and stop restores a_sw_1 and b_sw_2.
        waitFor(() -> icon(id("item01")) == R.mipmap.a_sw_2 && icon(id("item02")) == R.mipmap.b_sw_1);
        inputs(3);
        expect(6, true);
        stop(5, 6);
        assertEquals(R.mipmap.a_sw_1, icon(id("item01")));
        assertEquals(R.mipmap.b_sw_2, icon(id("item02")));
    }

    @Test
    public void page2OrsTheTwoContactsOfEachRung() throws Exception {
        startConnected();
        openPage(2);
        // Both contacts feed coil 5, so Q02 stays on with either input; the 1.5 s wait outlasts a
        // poll period, so a later drop would show.
        inputPort(1, "I01");
        inputPort(2, "I02");
        outputPort(5, "Q02");
        start();
        inputs(1);
        expect(2, true);
        inputs(2);
        Thread.sleep(1500);
        expect(2, true);
        inputs();
        expect(2, false);
        inputs(2);
        expect(2, true);
        stop(2);
    }

    @Test
    public void page3DrivesEveryCoilFromAnyRung() throws Exception {
        startConnected();
        openPage(3);
        inputPort(1, "I00");
        outputPort(5, "Q01");
        outputPort(8, "Q04");
        start();
        inputs(0);
        expect(1, true);
        expect(4, true);
        inputs();
        expect(1, false);
        expect(4, false);
        inputs(0);
        expect(4, true);
        stop(1, 4);
    }

    @Test
    public void page4PutsTheTwoContactsOfARowInSeries() throws Exception {
        startConnected();
        openPage(4);
        // Row 1 sets contacts 1 (A, I01) and 2 (I05) for Q03; row 2 sets contacts 3 (A, I02) and 4
        // (B, no port) for Q04, which is on in each check below exactly when I02 is off.
        inputPort(1, "I01");
        tap(1, 1);
        inputPort(2, "I05");
        outputPort(9, "Q03");
        inputPort(3, "I02");
        tap(3, 1);
        tap(4, 2);
        outputPort(10, "Q04");
        long timers = timerThreads();
        start();
        expect(4, true);
        assertFalse(plc.output(3));
        inputs(1, 2, 5);
        expect(3, true);
        expect(4, false);
        inputs(5);
        expect(3, false);
        expect(4, true);
        stop(4);
        waitFor(() -> timerThreads() <= timers);
    }

    @Test
    public void page5PutsTheTwoContactsOfARowInSeries() throws Exception {
        startConnected();
        openPage(5);
        // Contact 1 on I00 drives Q00 and Q01; with contacts 3 (I05) and 4 (I01), Q03 below needs
        // only I05 while Q02 needs both I05 and I01.
        inputPort(1, "I00");
        outputPort(5, "Q00");
        outputPort(6, "Q01");
        inputPort(3, "I05");
        inputPort(4, "I01");
        outputPort(7, "Q02");
        outputPort(8, "Q03");
        start();
        inputs(0, 5);
        expect(0, true);
        expect(1, true);
        expect(3, true);
        assertFalse(plc.output(2));
        inputs(0, 1, 5);
        expect(2, true);
        inputs(0, 1);
        expect(2, false);
        expect(3, false);
        stop(0, 1);
    }

    @Test
    public void page6OrsTwoSeriesRungsAndFeedsAParallelPair() throws Exception {
        startConnected();
        openPage(6);
        inputPort(1, "I00");
        inputPort(2, "I04");
        inputPort(3, "I01");
        outputPort(9, "Q00");
        inputPort(5, "I02");
        inputPort(7, "I03");
        outputPort(10, "Q01");
        start();
        // I00 with I04 lights Q00 but I04 alone does not; I01 alone lights it; I03 alone lights
        // Q01 and not Q00.
        inputs(0, 4);
        expect(0, true);
        inputs(4);
        expect(0, false);
        inputs(1);
        expect(0, true);
        assertFalse(plc.output(1));
        inputs(3);
        expect(0, false);
        expect(1, true);
        stop(1);
    }

    @Test
    public void page7OrsItsParallelAndSeriesGroups() throws Exception {
        startConnected();
        openPage(7);
        inputPort(1, "I00");
        inputPort(3, "I01");
        outputPort(7, "Q00");
        inputPort(4, "I02");
        inputPort(5, "I03");
        inputPort(6, "I04");
        outputPort(8, "Q01");
        start();
        // I00 or I01 alone keeps Q00 on, the latter past a poll period; Q01 is on with I03 and I04
        // or with I02 alone, but not with I04 alone.
        inputs(0);
        expect(0, true);
        inputs(1);
        Thread.sleep(1500);
        expect(0, true);
        inputs(3, 4);
        expect(0, false);
        expect(1, true);
        inputs(4);
        expect(1, false);
        inputs(2);
        expect(1, true);
        stop(1);
    }

    @Test
    public void leavingARunningPageStopsItAndDrivesItsOutputsOff() throws Exception {
        startConnected();
        plc.setInput(0, true);
        // I00 stays on, so each page's first coil on Q00 lights once running; Next must stop the
        // page and turn Q00 off before the next page is set up.
        for (openPage(1); page <= 7; page++) {
            inputPort(1, "I00");
            outputPort(COILS[page - 1][0], "Q00");
            start();
            expect(0, true);
            click(id("btnPageNext"));
            expect(0, false);
        }
    }
}
