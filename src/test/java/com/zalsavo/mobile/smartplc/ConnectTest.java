/*
 * Drives MainActivity's Connect button and socket client against a PlcStandIn on the loopback
 * address and checks the connection lifecycle: success and failure toasts, a retry after failure,
 * the poll filling the inputs, teardown on destroy, reconnecting after the PLC drops the link, and
 * a read sent while the connect is still pending.
 */
package com.zalsavo.mobile.smartplc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import stubs.PlcStandIn;

public class ConnectTest extends StandInTestBase {

    @Test
    public void connectReportsCompleteAndThePollBringsTheInputs() throws Exception {
        startConnected();
        plc.setInput(3, true);
        // The poll reads %IW0 once a second, so input 3 appears only after a poll's reply; input 2
        // must then hold false, not null.
        waitFor(() -> activity.socketClient.IReceiveData[3]);
        assertEquals(Boolean.FALSE, activity.socketClient.IReceiveData[2]);
    }

    @Test
    public void connectFailsWithNothingListeningAndALaterConnectRetries() throws Exception {
        // Binding port 0 and closing it at once gives a free port with nothing listening, so the
        // first connect fails.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        startApp(port);
        assertEquals("Connection failed", pressConnect());
        assertEquals(false, activity.socketClient.isRunning);

        // A PLC now listens on the same port, so a second press reconnects with the same client
        // settings.
        plc = new PlcStandIn(port);
        assertEquals("Connection complete", pressConnect());
        assertTrue(activity.socketClient.isRunning);
    }

    @Test
    public void closingTheActivityDisconnects() throws Exception {
        startConnected();
        SocketClient client = activity.socketClient;
        // Destroying runs onDestroy, which cancels the poll timer and disconnects; nulling
        // controller keeps tearDown from destroying it twice.
        controller.pause().stop().destroy();
        controller = null;
        assertEquals(false, client.isRunning);
        int frames = plc.frames.size();
        // 1.5 s spans more than one poll period, so an unchanged frame count shows no poll went
        // out after destroy.
        Thread.sleep(1500);
        assertEquals(frames, plc.frames.size());
    }

    @Test
    public void whenThePlcDropsTheConnectionConnectStartsAgain() throws Exception {
        startConnected();
        int port = plc.port();
        plc.close();
        waitFor(() -> !activity.socketClient.isRunning);

        plc = new PlcStandIn(port);
        assertEquals("Connection complete", pressConnect());
        plc.setInput(3, true);
        waitFor(() -> activity.socketClient.IReceiveData[3]);
    }

    @Test
    public void aReadWhileTheConnectIsStillUnderWayIsDroppedWithoutAnError() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        List<Socket> queued = new ArrayList<>();
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // A PLC that accepts nobody: once its backlog is full, the next connect waits.
            for (int i = 0; i < 5; i++) {
                Socket s = new Socket();
                queued.add(s);
                try {
                    s.connect(slow.getLocalSocketAddress(), 300);
                } catch (SocketTimeoutException e) {
                    // The first timeout shows the backlog is full; the timed-out socket is already
                    // in queued, so finally closes it too.
                    break;
                }
            }
            // Any exception escaping on any thread is collected here, so the test can require that
            // the read raised none.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
            SocketClient client = connectTo(slow.getLocalPort());
            Thread.sleep(300);
            client.readData((byte) 0x10, "%IW0");
            Thread.sleep(300);
            assertFalse(client.isRunning);
            assertEquals(Collections.emptyList(), thrown);
        } finally {
            // Restores the previous handler and closes every queued socket whether or not the
            // asserts passed.
            Thread.setDefaultUncaughtExceptionHandler(handler);
            for (Socket s : queued) s.close();
        }
    }
}
