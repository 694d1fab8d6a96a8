package com.zalsavo.mobile.smartplc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

import stubs.PlcStandIn;

public class ConnectTest extends StandInTestBase {

    @Test
    public void connectReportsCompleteAndThePollBringsTheInputs() throws Exception {
        startConnected();
        plc.setInput(3, true);
        waitFor(() -> activity.socketClient.IReceiveData[3]);
        assertEquals(Boolean.FALSE, activity.socketClient.IReceiveData[2]);
    }

    @Test
    public void connectFailsWithNothingListeningAndALaterConnectRetries() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        startApp(port);
        assertEquals("Connection failed", pressConnect());
        assertEquals(false, activity.socketClient.isRunning);

        plc = new PlcStandIn(port);
        assertEquals("Connection complete", pressConnect());
        assertTrue(activity.socketClient.isRunning);
    }

    @Test
    public void closingTheActivityDisconnects() throws Exception {
        startConnected();
        SocketClient client = activity.socketClient;
        controller.pause().stop().destroy();
        controller = null;
        assertEquals(false, client.isRunning);
        int frames = plc.frames.size();
        Thread.sleep(1500);
        assertEquals(frames, plc.frames.size());
    }
}
