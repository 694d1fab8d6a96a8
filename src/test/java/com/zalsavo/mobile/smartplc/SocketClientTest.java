/*
 * Exercises SocketClient directly against a PlcStandIn with no activity: the fields of read and
 * write frames, how replies fill the input, output, bit-string and ADC arrays, and that two frames
 * sent back to back both reach the peer. Each test gets its own connected client from connect(),
 * and tearDown disconnects it before the base closes the PLC.
 */
package com.zalsavo.mobile.smartplc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import stubs.PlcStandIn;

/** SocketClient's frames and its handling of the replies, through the PLC stand-in. */
public class SocketClientTest extends StandInTestBase {
    private SocketClient client;

    @Before
    public void connect() throws Exception {
        plc = new PlcStandIn(0);
        client = connectTo(plc.port());
        waitFor(() -> client.isRunning);
    }

    @Override
    public void tearDown() throws Exception {
        client.disconnect();
        super.tearDown();
    }

    /**
     * Frame counts add up over a test, so count is the total expected so far; waiting for that
     * exact size returns the frame just sent.
     */
    private PlcStandIn.Frame lastFrame(int count) throws InterruptedException {
        waitFor(() -> plc.frames.size() == count);
        return plc.frames.get(count - 1);
    }

    @Test
    public void readAndWriteFrames() throws Exception {
        client.readData((byte) 0x10, "%IW0");
        PlcStandIn.Frame read = lastFrame(1);
        // The slot byte given to readData comes back in the frame, and 0x54 is
        // DataFormat.command_read.
        assertEquals(0x10, read.slot);
        assertEquals(0x54, read.command);
        assertEquals("%IW0", read.name);
        assertEquals(2, read.count);

        client.writeData("%QX5", false);
        PlcStandIn.Frame on = lastFrame(2);
        assertEquals(0x20, on.slot);
        assertEquals(0x58, on.command);
        assertEquals("%QX5", on.name);
        // Writing false sends {1, 0}, write_data[1], and turns the output on; writing true sends
        // {0, 0} and turns it off.
        assertArrayEquals(new byte[] {1, 0}, on.data);
        assertEquals(true, plc.output(5));

        client.writeData("%QX5", true);
        assertArrayEquals(new byte[] {0, 0}, lastFrame(3).data);
        assertEquals(false, plc.output(5));
    }

    @Test
    public void repliesFillInputsOutputsAndAdc() throws Exception {
        plc.setInput(0, true);
        plc.setInput(9, true);
        plc.setWord(100, 500);
        client.writeData("%QX2", false);
        client.writeData("%QX15", false);
        client.readData((byte) 0x10, "%IW0");
        client.readData((byte) 0x20, "%QW0");
        client.readData(DataFormat.invoke_Mid[0], DataFormat.mdata[0]);
        // Waits for one reply of each kind; word 100 set to 500 reads as "11.70".
        waitFor(() -> client.MReceiveData[0].equals("11.70") && client.IReceiveData[9] && client.QReceiveData[15]);

        assertEquals(Arrays.asList(true, false, false, false, false, false, false, false,
                false, true, false, false, false, false, false, false), Arrays.asList(client.IReceiveData));
        // IOData keeps one eight-digit binary string per byte, low byte first: input 0 is bit 0 of
        // byte 0, "00000001", input 9 is bit 1 of byte 1, "00000010", and outputs 2 and 15 give
        // "00000100" and "10000000".
        assertArrayEquals(new String[] {"00000001", "00000010"}, Arrays.copyOf(client.IOData[0], 2));
        assertArrayEquals(new String[] {"00000100", "10000000"}, Arrays.copyOf(client.IOData[1], 2));
        assertTrue(client.DataValue("Q", 2));
        assertTrue(client.DataValue("Q", 15));
        assertFalse(client.DataValue("Q", 3));
    }

    @Test
    public void twoFramesSentTogetherBothGoOut() throws Exception {
        // A bare server socket on the loopback address that the test accepts itself, so the raw
        // bytes the client sends can be read.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            SocketClient other = connectTo(server.getLocalPort());
            try (Socket peer = server.accept()) {
                peer.setSoTimeout(5000);
                waitFor(() -> other.isRunning);
                JByte first = new JByte(2), second = new JByte(2);
                first.append(new byte[] {1, 1});
                second.append(new byte[] {2, 2});
                other.sendMessage(first, 2);
                other.sendMessage(second, 2);
                byte[] got = new byte[4];
                new DataInputStream(peer.getInputStream()).readFully(got);
                // Sorting drops the order the two frames arrived in; only that all four bytes
                // arrive within the 5 s read timeout is checked.
                Arrays.sort(got);
                assertArrayEquals(new byte[] {1, 1, 2, 2}, got);
            } finally {
                other.disconnect();
            }
        }
    }
}
