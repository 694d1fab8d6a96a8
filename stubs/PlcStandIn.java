/*
 * Stand-in for the PLC (a device these machines do not have). A TCP server on 127.0.0.1 that reads
 * the LSIS-XGT frames SocketClient sends, field by field, answers every read and write, and keeps
 * 16 inputs, 16 outputs and the M words.
 *
 * By hand: java stubs/PlcStandIn.java [port]   (default 2004)
 *   i 3 1      set input 3 on (0 = off)
 *   m 100 500  set word %MW100 to 500
 *   q          show the outputs
 * Every output change is printed.
 */
package stubs;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlcStandIn {

    /** One request as it was read. */
    public static class Frame {
        public final int slot, command, count;
        public final String name;
        public final byte[] data;

        Frame(int slot, int command, String name, int count, byte[] data) {
            this.slot = slot;
            this.command = command;
            this.name = name;
            this.count = count;
            this.data = data;
        }
    }

    private static final int READ = 0x54, WRITE = 0x58;

    private final boolean[] inputs = new boolean[16];
    private final boolean[] outputs = new boolean[16];
    private final Map<Integer, Integer> words = new HashMap<>();
    public final List<Frame> frames = new ArrayList<>();
    private final ServerSocket server;
    private final List<Socket> clients = new ArrayList<>();

    public PlcStandIn(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    synchronized (clients) {
                        clients.add(s);
                    }
                    Thread t = new Thread(() -> serve(s));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Stops listening and drops the connected clients, as a PLC that goes away. */
    public void close() throws IOException {
        server.close();
        synchronized (clients) {
            for (Socket s : clients) s.close();
        }
    }

    public synchronized void setInput(int n, boolean on) {
        inputs[n] = on;
    }

    public synchronized void setWord(int n, int value) {
        words.put(n, value);
    }

    public synchronized boolean output(int n) {
        return outputs[n];
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] header = new byte[20];
                in.readFully(header);
                if (!new String(header, 0, 8, StandardCharsets.US_ASCII).equals("LSIS-XGT")) return;
                int command = word(in);
                int dataType = word(in);
                word(in); // reserved
                word(in); // block count
                byte[] name = new byte[word(in)];
                in.readFully(name);
                int count = word(in);
                byte[] data = new byte[command == WRITE ? count : 0];
                in.readFully(data);
                Frame f = new Frame(header[14] & 0xFF, command, new String(name, StandardCharsets.US_ASCII), count, data);
                synchronized (this) {
                    frames.add(f);
                }
                byte[] body;
                if (command == WRITE) {
                    write(f);
                    body = new byte[] {0x59, 0, (byte) dataType, 0, 0, 0, 0, 0, 1, 0};
                } else {
                    int v = read(f.name);
                    byte[] d = f.name.startsWith("%MW") ? new byte[] {(byte) (v >> 8), (byte) v}
                            : new byte[] {(byte) v, (byte) (v >> 8)};
                    body = new byte[] {0x55, 0, (byte) dataType, 0, 0, 0, 0, 0, 1, 0, 2, 0, d[0], d[1]};
                }
                byte[] reply = new byte[20 + body.length];
                System.arraycopy(header, 0, reply, 0, 16);
                reply[13] = 0x11;
                reply[16] = (byte) body.length;
                System.arraycopy(body, 0, reply, 20, body.length);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static int word(DataInputStream in) throws IOException {
        return in.readUnsignedByte() | in.readUnsignedByte() << 8;
    }

    private synchronized int read(String name) {
        if (name.equals("%IW0")) return bits(inputs);
        if (name.equals("%QW0")) return bits(outputs);
        if (name.startsWith("%MW")) return words.getOrDefault(Integer.parseInt(name.substring(3)), 0);
        // Only %IW0, %QW0 and %MW names give data in this stub; any other name, such as a single
        // %IX bit, reads as 0 under a success reply, where a PLC would return the value held in
        // its own memory.
        return 0;
    }

    private static int bits(boolean[] ports) {
        int v = 0;
        for (int i = 0; i < 16; i++) if (ports[i]) v |= 1 << i;
        return v;
    }

    private synchronized void write(Frame f) {
        // Only %QX writes take effect in this stub; a write to any other name, %MW included, is
        // acknowledged as successful but stored nowhere, so a later read shows only what setWord
        // put there, unlike a PLC, which keeps written values.
        if (!f.name.startsWith("%QX")) return;
        int n = Integer.parseInt(f.name.substring(3));
        boolean on = false;
        for (byte b : f.data) on |= b != 0;
        if (outputs[n] != on) {
            outputs[n] = on;
            System.out.printf("Q%02d %s%n", n, on ? "on" : "off");
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        PlcStandIn plc = new PlcStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 2004);
        System.out.println("PLC stand-in on 127.0.0.1:" + plc.port());
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            try {
                if (w[0].equals("i")) plc.setInput(Integer.parseInt(w[1]), !w[2].equals("0"));
                else if (w[0].equals("m")) plc.setWord(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                else if (w[0].equals("q")) {
                    StringBuilder sb = new StringBuilder();
                    for (int n = 0; n < 16; n++) sb.append(String.format("Q%02d=%d ", n, plc.output(n) ? 1 : 0));
                    System.out.println(sb.toString().trim());
                } else System.out.println("i N 0|1, m N VALUE, q");
            } catch (RuntimeException e) {
                System.out.println("i N 0|1, m N VALUE, q");
            }
        }
        Thread.sleep(Long.MAX_VALUE); // no console left: keep serving
    }
}
