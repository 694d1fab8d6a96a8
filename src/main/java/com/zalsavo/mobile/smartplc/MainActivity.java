package com.zalsavo.mobile.smartplc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The start: holds the socket client shared by the fragments, polls the PLC's inputs and outputs
 * once a second while connected, and switches between the I/O screen and the ladder pages.
 */
public class MainActivity extends FragmentActivity {

    public SocketClient socketClient;
    public double ScreenInches;
    public boolean LadderStatus = false;

    /** Runs the ladder pages' output writes and resets in turn, off the main thread. */
    private final ExecutorService outputWriter = Executors.newSingleThreadExecutor();

    private Timer pollTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        socketClient = new SocketClient();
        // Optional PLC address, e.g. a stand-in on this machine.
        if (getIntent().hasExtra("ip")) socketClient.strIP = getIntent().getStringExtra("ip");
        if (getIntent().hasExtra("port")) socketClient.nPort = getIntent().getIntExtra("port", socketClient.nPort);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Diagonal in inches, from pixels over dots per inch: 1080/400 and 1920/400 give about
        // 5.5.
        ScreenInches = Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);

        findViewById(R.id.btnConnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socketClient.connect();
                // connect() returns before the socket is up, since callers wait on isRunning
                // afterwards. So the result toast reads the state a second later, on the main
                // thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        socketClient.ConnectText(getApplicationContext());
                    }
                }, 1000);
            }
        });
        findViewById(R.id.btnIO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new IOFragment());
                setTitle(R.string.app_name);
            }
        });
        findViewById(R.id.btnLadder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new LadderFragment());
                setTitle("Ladder 1/7 Page");
            }
        });

        showFragment(new IOFragment());

        // A daemon timer, so it never keeps the process alive. It fires at once and then every
        // second, and it sends nothing while disconnected.
        pollTimer = new Timer(true);
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (socketClient.isRunning) {
                    // The first argument is the slot the reply comes back with: 0x10 fills the
                    // inputs and 0x20 fills the outputs.
                    socketClient.readData((byte) 0x10, "%IW0");
                    socketClient.readData((byte) 0x20, "%QW0");
                }
            }
        }, 0L, 1000L);
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    // Drives all 16 outputs off, 100 ms apart, on the output writer.
    public void QReset() {
        // The reset is queued behind earlier writes, so it never interleaves with a page's writes.
        outputWriter.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 16; i++) {
                    writeAndPause(i, true, 100);
                }
            }
        });
    }

    // Writes value to the output whose label (Q00 to Q15) is port, then pauses, on the output
    // writer after the writes queued before it. A port that names no output writes nothing.
    public void writeOutput(final CharSequence port, final boolean value, final long pauseMillis) {
        outputWriter.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 16; i++) {
                    // port must be a String. String.equals is false for any other CharSequence,
                    // even one with the same characters, so such a port writes nothing.
                    if (DataFormat.qtext[i].equals(port)) {
                        writeAndPause(i, value, pauseMillis);
                    }
                }
            }
        });
    }

    private void writeAndPause(int output, boolean value, long pauseMillis) {
        socketClient.writeData(DataFormat.qdata[output], value);
        try {
            // An interrupt ends this pause early and the flag is set again. Every later pause in
            // the same task then ends at once, and the remaining writes go out back to back.
            Thread.sleep(pauseMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the disconnect, so no further poll is scheduled.
        // shutdown() still runs the writes already queued but takes no new ones.
        pollTimer.cancel();
        socketClient.disconnect();
        super.onDestroy();
        outputWriter.shutdown();
    }
}
