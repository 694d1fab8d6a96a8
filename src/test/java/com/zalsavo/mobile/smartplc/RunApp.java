package com.zalsavo.mobile.smartplc;

import org.junit.Test;

/**
 * Starts the app: MainActivity under Robolectric, pointed at the PLC on this machine
 * (-Dplc.port, default 2004). It presses Connect, prints the toast, then prints the I/O screen
 * once a second for -Dplc.seconds (default 10). Not part of the test run; see README.
 */
public class RunApp extends StandInTestBase {

    @Test
    public void run() throws Exception {
        startApp(Integer.getInteger("plc.port", 2004));
        System.out.println("Connect: " + pressConnect());
        // Stops early once the client is no longer running, for example after the PLC closes the
        // connection.
        for (int s = Integer.getInteger("plc.seconds", 10); s > 0 && activity.socketClient.isRunning; s--) {
            Thread.sleep(1000);
            // Runs the main looper so the screen shows the replies received in the meantime.
            idle();
            StringBuilder screen = new StringBuilder("I ");
            for (int i = 0; i < 16; i++) screen.append(lamp(i, "btnI"));
            screen.append("  Q ");
            for (int i = 0; i < 16; i++) screen.append(lamp(i, "btnQ"));
            screen.append("  ADC ").append(text(R.id.adc100)).append(' ').append(text(R.id.adc200))
                    .append(' ').append(text(R.id.adc300)).append(' ').append(text(R.id.adc400));
            System.out.println(screen);
        }
    }

    private char lamp(int port, String prefix) {
        // Looks up btnI00 to btnQ15 by name; '1' means the lamp shows button_on.
        int id = activity.getResources().getIdentifier(String.format("%s%02d", prefix, port), "id", activity.getPackageName());
        return icon(id) == R.mipmap.button_on ? '1' : '0';
    }
}
