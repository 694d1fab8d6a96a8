package com.zalsavo.mobile.smartplc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PlcStandIn;

/** Starts MainActivity against the PLC stand-in on this machine and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
    protected PlcStandIn plc;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected void startApp(int port) {
        // MainActivity reads these extras in onCreate to choose the PLC address.
        Intent intent = new Intent().putExtra("ip", "127.0.0.1").putExtra("port", port);
        // setup() takes the activity to resumed, so the I/O fragment and the poll timer exist.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /** A socket client of its own, connecting to this machine's port. */
    protected static SocketClient connectTo(int port) {
        SocketClient client = new SocketClient();
        client.strIP = "127.0.0.1";
        client.nPort = port;
        client.connect();
        return client;
    }

    protected void startConnected() throws Exception {
        plc = new PlcStandIn(0);
        startApp(plc.port());
        assertEquals("Connection complete", pressConnect());
    }

    /** Presses Connect and returns the toast shown a moment later. */
    protected String pressConnect() throws InterruptedException {
        click(R.id.btnConnect);
        // Real time lets the connect finish. idleFor then runs a second of scheduled looper time,
        // so the delayed toast is shown.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ShadowToast.getTextOfLatestToast();
    }

    @After
    public void tearDown() throws Exception {
        // The activity goes first, so its disconnect happens before the PLC side closes.
        if (controller != null) controller.pause().stop().destroy();
        if (plc != null) plc.close();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The longest that one idle() of waitFor kept the main thread busy, in ms. */
    protected long longestIdleMillis;

    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds with a 50 ms sleep each, about 15 s plus idle time, then the test
        // fails.
        for (int i = 0; i < 300; i++) {
            long start = System.nanoTime();
            idle();
            // Times only the idle() call, which is how long the main thread spent on queued work.
            longestIdleMillis = Math.max(longestIdleMillis, (System.nanoTime() - start) / 1_000_000);
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The mipmap a view's background was loaded from. */
    protected int icon(int id) {
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    /** Opens a port picker with a tap and returns its choices. */
    protected CharSequence[] openPicker(int id) {
        click(id);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
    }

    /** Picks a port ("I03", "Q05" or "선택없음") from the picker that the tap opens. */
    protected void pick(int id, String port) {
        // indexOf gives -1 for a port that is not offered.
        int index = Arrays.asList(openPicker(id)).indexOf(port);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    protected void cancelPicker(int id) {
        openPicker(id);
        // The negative button is the picker's cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }
}
