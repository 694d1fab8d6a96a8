/*
 * Mirrors a PLC's sixteen inputs, sixteen outputs and four analog readings on screen, and lets the
 * user flip single outputs. onCreateView wires the views and starts a one-second Timer whose task
 * calls IODataView on the timer thread; that method calls ADCRead, then posts one update to the
 * main looper that redraws every lamp from the bit strings in socketClient.IOData and every analog
 * label from socketClient.MReceiveData. Output taps go the other way: each starts its own thread
 * that calls IOStatus, which reads the output's stored bit and sends a write for it. The socket
 * client fields are read from the main thread, the timer thread and tap threads alike.
 * onDestroyView cancels the Timer, so refreshing lasts only while this view exists.
 */
package com.zalsavo.mobile.smartplc;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows sixteen input lamps, sixteen output buttons and four ADC values, refreshed once a second
 * from the socket client held by MainActivity. Tapping an output button sends a write that inverts that output's current
 * state.
 */
public class IOFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    /**
     * These fields hold the same array objects as DataFormat, not copies, so a change made through
     * either name is seen by both.
     */
    String[] itext = DataFormat.itext;
    String[] qtext = DataFormat.qtext;
    String[] idata = DataFormat.idata;
    /**
     * Output names in order Q00 to Q15: IOStatus picks entry index + 8 * arrayIndex, so arrays
     * shorter than sixteen entries fail for the high outputs.
     */
    String[] qdata = DataFormat.qdata;

    /**
     * Slot k of Qbtn and Ibtn shows byte k / 8, bit k % 8 of the output or input data. For
     * example, slot 10 is byte 1, bit 2.
     */
    Button[]    Qbtn    = new Button[16];
    Button[]    Ibtn    = new Button[16];
    /**
     * ADC[i] shows MReceiveData[i], which ADCRead requests with invoke_Mid[i] and mdata[i].
     */
    TextView[]  ADC     = new TextView[4];

    Boolean Q_Status_Q00 = false;
    Boolean Q_Status_Q01 = false;
    Boolean Q_Status_Q02 = false;
    Boolean Q_Status_Q03 = false;
    Boolean Q_Status_Q04 = false;
    Boolean Q_Status_Q05 = false;
    Boolean Q_Status_Q06 = false;
    Boolean Q_Status_Q07 = false;
    Boolean Q_Status_Q08 = false;
    Boolean Q_Status_Q09 = false;
    Boolean Q_Status_Q10 = false;
    Boolean Q_Status_Q11 = false;
    Boolean Q_Status_Q12 = false;
    Boolean Q_Status_Q13 = false;
    Boolean Q_Status_Q14 = false;
    Boolean Q_Status_Q15 = false;

    public IOFragment() {
        // Required empty public constructor
    }

    /**
     * The first tick runs at once on the timer thread, but its view update is posted to the main
     * looper. onCreateView itself runs there, so that update cannot run before this method
     * returns, and the Ibtn, Qbtn and ADC arrays are filled by then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_io, container, false);

        ((MainActivity) getActivity()).LadderStatus = false;

        //Timer 타임 설정
        IOTimerTask = ioTaskMaker();

        // The task starts at once and repeats every 1000 ms on the Timer's own background thread,
        // so IODataView must not touch views directly. onDestroyView cancels the Timer.
        IOTimer = new Timer();
        IOTimer.schedule(IOTimerTask, 0L, 1000L);
        // Input buttons get no click listener: they serve only as lamps that IODataView recolours.
        Ibtn[0] = (Button) v.findViewById(R.id.btnI00);
        Ibtn[1] = (Button) v.findViewById(R.id.btnI01);
        Ibtn[2] = (Button) v.findViewById(R.id.btnI02);
        Ibtn[3] = (Button) v.findViewById(R.id.btnI03);
        Ibtn[4] = (Button) v.findViewById(R.id.btnI04);
        Ibtn[5] = (Button) v.findViewById(R.id.btnI05);
        Ibtn[6] = (Button) v.findViewById(R.id.btnI06);
        Ibtn[7] = (Button) v.findViewById(R.id.btnI07);
        Ibtn[8] = (Button) v.findViewById(R.id.btnI08);
        Ibtn[9] = (Button) v.findViewById(R.id.btnI09);
        Ibtn[10] = (Button) v.findViewById(R.id.btnI10);
        Ibtn[11] = (Button) v.findViewById(R.id.btnI11);
        Ibtn[12] = (Button) v.findViewById(R.id.btnI12);
        Ibtn[13] = (Button) v.findViewById(R.id.btnI13);
        Ibtn[14] = (Button) v.findViewById(R.id.btnI14);
        Ibtn[15] = (Button) v.findViewById(R.id.btnI15);

        ADC[0] = (TextView) v.findViewById(R.id.adc100);
        ADC[1] = (TextView) v.findViewById(R.id.adc200);
        ADC[2] = (TextView) v.findViewById(R.id.adc300);
        ADC[3] = (TextView) v.findViewById(R.id.adc400);

        // Screens larger than 9 inches get 20 sp labels and values; 9 inches or less, including
        // exactly 9, get 13 sp. setTextSize with a bare number uses sp units.
        if (((MainActivity) getActivity()).ScreenInches > 9) {

            TextView txtI00 = (TextView) v.findViewById(R.id.txtI00);
            txtI00.setTextSize(20);
            TextView txtI01 = (TextView) v.findViewById(R.id.txtI01);
            txtI01.setTextSize(20);
            TextView txtI02 = (TextView) v.findViewById(R.id.txtI02);
            txtI02.setTextSize(20);
            TextView txtI03 = (TextView) v.findViewById(R.id.txtI03);
            txtI03.setTextSize(20);
            TextView txtI04 = (TextView) v.findViewById(R.id.txtI04);
            txtI04.setTextSize(20);
            TextView txtI05 = (TextView) v.findViewById(R.id.txtI05);
            txtI05.setTextSize(20);
            TextView txtI06 = (TextView) v.findViewById(R.id.txtI06);
            txtI06.setTextSize(20);
            TextView txtI07 = (TextView) v.findViewById(R.id.txtI07);
            txtI07.setTextSize(20);
            TextView txtI08 = (TextView) v.findViewById(R.id.txtI08);
            txtI08.setTextSize(20);
            TextView txtI09 = (TextView) v.findViewById(R.id.txtI09);
            txtI09.setTextSize(20);
            TextView txtI10 = (TextView) v.findViewById(R.id.txtI10);
            txtI10.setTextSize(20);
            TextView txtI11 = (TextView) v.findViewById(R.id.txtI11);
            txtI11.setTextSize(20);
            TextView txtI12 = (TextView) v.findViewById(R.id.txtI12);
            txtI12.setTextSize(20);
            TextView txtI13 = (TextView) v.findViewById(R.id.txtI13);
            txtI13.setTextSize(20);
            TextView txtI14 = (TextView) v.findViewById(R.id.txtI14);
            txtI14.setTextSize(20);
            TextView txtI15 = (TextView) v.findViewById(R.id.txtI15);
            txtI15.setTextSize(20);

            TextView txtQ00 = (TextView) v.findViewById(R.id.txtQ00);
            txtQ00.setTextSize(20);
            TextView txtQ01 = (TextView) v.findViewById(R.id.txtQ01);
            txtQ01.setTextSize(20);
            TextView txtQ02 = (TextView) v.findViewById(R.id.txtQ02);
            txtQ02.setTextSize(20);
            TextView txtQ03 = (TextView) v.findViewById(R.id.txtQ03);
            txtQ03.setTextSize(20);
            TextView txtQ04 = (TextView) v.findViewById(R.id.txtQ04);
            txtQ04.setTextSize(20);
            TextView txtQ05 = (TextView) v.findViewById(R.id.txtQ05);
            txtQ05.setTextSize(20);
            TextView txtQ06 = (TextView) v.findViewById(R.id.txtQ06);
            txtQ06.setTextSize(20);
            TextView txtQ07 = (TextView) v.findViewById(R.id.txtQ07);
            txtQ07.setTextSize(20);
            TextView txtQ08 = (TextView) v.findViewById(R.id.txtQ08);
            txtQ08.setTextSize(20);
            TextView txtQ09 = (TextView) v.findViewById(R.id.txtQ09);
            txtQ09.setTextSize(20);
            TextView txtQ10 = (TextView) v.findViewById(R.id.txtQ10);
            txtQ10.setTextSize(20);
            TextView txtQ11 = (TextView) v.findViewById(R.id.txtQ11);
            txtQ11.setTextSize(20);
            TextView txtQ12 = (TextView) v.findViewById(R.id.txtQ12);
            txtQ12.setTextSize(20);
            TextView txtQ13 = (TextView) v.findViewById(R.id.txtQ13);
            txtQ13.setTextSize(20);
            TextView txtQ14 = (TextView) v.findViewById(R.id.txtQ14);
            txtQ14.setTextSize(20);
            TextView txtQ15 = (TextView) v.findViewById(R.id.txtQ15);
            txtQ15.setTextSize(20);
            ((TextView) v.findViewById(R.id.adc)).setTextSize(20);
            ((TextView) v.findViewById(R.id.adc0)).setTextSize(20);
            ((TextView) v.findViewById(R.id.adc1)).setTextSize(20);
            ((TextView) v.findViewById(R.id.adc2)).setTextSize(20);
            ((TextView) v.findViewById(R.id.adc3)).setTextSize(20);
            // The four value views are resized with their labels so the numbers match the captions
            // in each size branch.
            ADC[0].setTextSize(20);
            ADC[1].setTextSize(20);
            ADC[2].setTextSize(20);
            ADC[3].setTextSize(20);
        } else {
            // This branch sets the same views as the large-screen branch, so a view added to one
            // branch must be added to the other.
            TextView txtI00 = (TextView) v.findViewById(R.id.txtI00);
            txtI00.setTextSize(13);
            TextView txtI01 = (TextView) v.findViewById(R.id.txtI01);
            txtI01.setTextSize(13);
            TextView txtI02 = (TextView) v.findViewById(R.id.txtI02);
            txtI02.setTextSize(13);
            TextView txtI03 = (TextView) v.findViewById(R.id.txtI03);
            txtI03.setTextSize(13);
            TextView txtI04 = (TextView) v.findViewById(R.id.txtI04);
            txtI04.setTextSize(13);
            TextView txtI05 = (TextView) v.findViewById(R.id.txtI05);
            txtI05.setTextSize(13);
            TextView txtI06 = (TextView) v.findViewById(R.id.txtI06);
            txtI06.setTextSize(13);
            TextView txtI07 = (TextView) v.findViewById(R.id.txtI07);
            txtI07.setTextSize(13);
            TextView txtI08 = (TextView) v.findViewById(R.id.txtI08);
            txtI08.setTextSize(13);
            TextView txtI09 = (TextView) v.findViewById(R.id.txtI09);
            txtI09.setTextSize(13);
            TextView txtI10 = (TextView) v.findViewById(R.id.txtI10);
            txtI10.setTextSize(13);
            TextView txtI11 = (TextView) v.findViewById(R.id.txtI11);
            txtI11.setTextSize(13);
            TextView txtI12 = (TextView) v.findViewById(R.id.txtI12);
            txtI12.setTextSize(13);
            TextView txtI13 = (TextView) v.findViewById(R.id.txtI13);
            txtI13.setTextSize(13);
            TextView txtI14 = (TextView) v.findViewById(R.id.txtI14);
            txtI14.setTextSize(13);
            TextView txtI15 = (TextView) v.findViewById(R.id.txtI15);
            txtI15.setTextSize(13);

            TextView txtQ00 = (TextView) v.findViewById(R.id.txtQ00);
            txtQ00.setTextSize(13);
            TextView txtQ01 = (TextView) v.findViewById(R.id.txtQ01);
            txtQ01.setTextSize(13);
            TextView txtQ02 = (TextView) v.findViewById(R.id.txtQ02);
            txtQ02.setTextSize(13);
            TextView txtQ03 = (TextView) v.findViewById(R.id.txtQ03);
            txtQ03.setTextSize(13);
            TextView txtQ04 = (TextView) v.findViewById(R.id.txtQ04);
            txtQ04.setTextSize(13);
            TextView txtQ05 = (TextView) v.findViewById(R.id.txtQ05);
            txtQ05.setTextSize(13);
            TextView txtQ06 = (TextView) v.findViewById(R.id.txtQ06);
            txtQ06.setTextSize(13);
            TextView txtQ07 = (TextView) v.findViewById(R.id.txtQ07);
            txtQ07.setTextSize(13);
            TextView txtQ08 = (TextView) v.findViewById(R.id.txtQ08);
            txtQ08.setTextSize(13);
            TextView txtQ09 = (TextView) v.findViewById(R.id.txtQ09);
            txtQ09.setTextSize(13);
            TextView txtQ10 = (TextView) v.findViewById(R.id.txtQ10);
            txtQ10.setTextSize(13);
            TextView txtQ11 = (TextView) v.findViewById(R.id.txtQ11);
            txtQ11.setTextSize(13);
            TextView txtQ12 = (TextView) v.findViewById(R.id.txtQ12);
            txtQ12.setTextSize(13);
            TextView txtQ13 = (TextView) v.findViewById(R.id.txtQ13);
            txtQ13.setTextSize(13);
            TextView txtQ14 = (TextView) v.findViewById(R.id.txtQ14);
            txtQ14.setTextSize(13);
            TextView txtQ15 = (TextView) v.findViewById(R.id.txtQ15);
            txtQ15.setTextSize(13);

            ((TextView) v.findViewById(R.id.adc)).setTextSize(13);
            ((TextView) v.findViewById(R.id.adc0)).setTextSize(13);
            ((TextView) v.findViewById(R.id.adc1)).setTextSize(13);
            ((TextView) v.findViewById(R.id.adc2)).setTextSize(13);
            ((TextView) v.findViewById(R.id.adc3)).setTextSize(13);
            ADC[0].setTextSize(13);
            ADC[1].setTextSize(13);
            ADC[2].setTextSize(13);
            ADC[3].setTextSize(13);

        }

        // Each output tap starts a new thread so that IOStatus and its write call never run on the
        // main thread. Arguments are (byte, bit), for example Qbtn[3] gives IOStatus(0, 3).
        Qbtn[0] = (Button) v.findViewById(R.id.btnQ00);
        Qbtn[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IOStatus(0, 0);
                    }
                }).start();
            }
        });
        Qbtn[1] = (Button) v.findViewById(R.id.btnQ01);
        Qbtn[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IOStatus(0, 1);
                    }
                }).start();
            }
        });
        Qbtn[2] = (Button) v.findViewById(R.id.btnQ02);
        Qbtn[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IOStatus(0, 2);
                    }
                }).start();
            }
        });
        Qbtn[3] = (Button) v.findViewById(R.id.btnQ03);
        Qbtn[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IOStatus(0, 3);
                    }
                }).start();
            }
        });
        Qbtn[4] = (Button) v.findViewById(R.id.btnQ04);
        Qbtn[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IOStatus(0, 4);
                    }
                }).start();
            }
        });
        Qbtn[5] = (Button) v.findViewById(R.id.btnQ05);
        Qbtn[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IOStatus(0, 5);
                    }
                }).start();
            }
        });
        Qbtn[6] = (Button) v.findViewById(R.id.btnQ06);
        Qbtn[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IOStatus(0, 6);
                    }
                }).start();
            }
        });
        Qbtn[7] = (Button) v.findViewById(R.id.btnQ07);
        Qbtn[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IOStatus(0, 7);
                    }
                }).start();
            }
        });

        // Buttons Q08 to Q15 use the second output byte: bit numbering restarts at 0, so Qbtn[8]
        // maps to IOStatus(1, 0).
        Qbtn[8] = (Button) v.findViewById(R.id.btnQ08);
        Qbtn[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IOStatus(1, 0);
                    }
                }).start();
            }
        });
        Qbtn[9] = (Button) v.findViewById(R.id.btnQ09);
        Qbtn[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IOStatus(1, 1);
                    }
                }).start();
            }
        });
        Qbtn[10] = (Button) v.findViewById(R.id.btnQ10);
        Qbtn[10].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IOStatus(1, 2);
                    }
                }).start();
            }
        });
        Qbtn[11] = (Button) v.findViewById(R.id.btnQ11);
        Qbtn[11].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IOStatus(1, 3);
                    }
                }).start();
            }
        });
        Qbtn[12] = (Button) v.findViewById(R.id.btnQ12);
        Qbtn[12].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IOStatus(1, 4);
                    }
                }).start();
            }
        });
        Qbtn[13] = (Button) v.findViewById(R.id.btnQ13);
        Qbtn[13].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IOStatus(1, 5);
                    }
                }).start();
            }
        });
        Qbtn[14] = (Button) v.findViewById(R.id.btnQ14);
        Qbtn[14].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IOStatus(1, 6);
                    }
                }).start();
            }
        });
        Qbtn[15] = (Button) v.findViewById(R.id.btnQ15);
        Qbtn[15].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IOStatus(1, 7);
                    }
                }).start();
            }
        });

        return v;
    }

    private AdapterView.OnItemClickListener outputOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }).start();
            Toast.makeText(getActivity(), qdata[position], Toast.LENGTH_LONG).show();
        }
    };

    // Toggles output bit 'index' of output byte 'arrayIndex' based on its current state
    private void IOStatus(int arrayIndex, int index) {
        // This runs on the tap's own thread; once the fragment is detached there is no activity
        // and the tap is dropped.
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        // While the client is not running the tap is dropped with no message, and nothing is
        // written.
        if (activity.socketClient.isRunning == true) {
            // Each IOData string is read as eight characters with bit 0 last, so bit index sits at
            // position 7 - index. For example, "00000100" with index 2 reads charAt(5), which is
            // '1'. A string shorter than eight characters throws StringIndexOutOfBoundsException
            // on this tap thread, and nothing here catches it.
            char status = activity.socketClient.IOData[1][arrayIndex].charAt(7 - index);
            // The offset turns (byte, bit) into a position in qdata: (0, 5) gives qdata[5], and
            // (1, 3) gives 3 + 8 = qdata[11]. Only arrayIndex 0 and 1 are used.
            int indexLength = 0;
            if (arrayIndex ==1) indexLength = 8;
            // The flag follows the bit as stored: false for '0', true for any other character.
            // This method never changes IOData itself, so the lamp changes only after a later
            // refresh brings new data.
            if (status == '0') {
                activity.socketClient.writeData(qdata[index+indexLength], false);
            } else {
                activity.socketClient.writeData(qdata[index+indexLength], true);
            }
        }
    }

    /**
     * Sends four reads, one per analog channel in order 0 to 3, with a 100 ms pause between them,
     * so about 300 ms of each tick is spent sleeping here. It runs on the timer thread, so the
     * pauses never block the UI.
     */
    private void ADCRead() {
        ((MainActivity) getActivity()).socketClient.readData(DataFormat.invoke_Mid[0], DataFormat.mdata[0]);
        try {
            Thread.sleep(100);
        } catch (InterruptedException ie) {
            // Restoring the interrupt flag makes each later Thread.sleep in this tick throw at
            // once. After one interrupt, the remaining pauses are skipped and the reads go out
            // back to back.
            Thread.currentThread().interrupt();
        }
        ((MainActivity) getActivity()).socketClient.readData(DataFormat.invoke_Mid[1], DataFormat.mdata[1]);
        try {
            Thread.sleep(100);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        ((MainActivity) getActivity()).socketClient.readData(DataFormat.invoke_Mid[2], DataFormat.mdata[2]);
        try {
            Thread.sleep(100);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        ((MainActivity) getActivity()).socketClient.readData(DataFormat.invoke_Mid[3], DataFormat.mdata[3]);
    }

    /**
     * Runs on the timer thread, reads the ADC values and posts the view update to the main looper.
     * Any exception, including a null activity after detach, is swallowed, so a failed tick shows
     * nothing and the next tick tries again.
     */
    private void IODataView() {
        try {
            // When the client is not running, the tick does nothing and every lamp and value keeps
            // what it last showed.
            if (((MainActivity) getActivity()).socketClient.isRunning == true) {
                // Sleeps add up to about 400 ms per tick: 300 ms in ADCRead plus the 100 ms below.
                // Timer runs its tasks one at a time on one thread, so a slower tick only pushes
                // the next one back and never overlaps it.
                ADCRead();
                try {
                    // Waits 100 ms after the reads before posting the update, on the timer
                    // thread, not the main thread.
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
                // A new main-looper Handler is made each tick. The posted code looks up
                // getActivity again, because the fragment may have been detached between posting
                // and running.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The catch covers the whole update, so a failure partway, such as a
                        // detached fragment or a short bit string, leaves the views already set
                        // showing new values and the rest showing old ones.
                        try {
                            // Each pass fills one bit of both bytes of both groups. For example, i
                            // = 3 sets Ibtn[3] from IOData[0][0].charAt(4), Ibtn[11] from
                            // IOData[0][1].charAt(4), and Qbtn[3] and Qbtn[11] the same way from
                            // IOData[1].
                            for (int i = 0; i < 8; i++) {
                                IOViewSetting(Ibtn[i], ((MainActivity) getActivity()).socketClient.IOData[0][0].charAt(7 - i));
                                IOViewSetting(Ibtn[i + 8], ((MainActivity) getActivity()).socketClient.IOData[0][1].charAt(7 - i));
                                IOViewSetting(Qbtn[i], ((MainActivity) getActivity()).socketClient.IOData[1][0].charAt(7 - i));
                                IOViewSetting(Qbtn[i + 8], ((MainActivity) getActivity()).socketClient.IOData[1][1].charAt(7 - i));
                            }
                            // The ADC views are filled from MReceiveData, which the ADCRead
                            // replies update.
                            ADC[0].setText(((MainActivity) getActivity()).socketClient.MReceiveData[0]);
                            ADC[1].setText(((MainActivity) getActivity()).socketClient.MReceiveData[1]);
                            ADC[2].setText(((MainActivity) getActivity()).socketClient.MReceiveData[2]);
                            ADC[3].setText(((MainActivity) getActivity()).socketClient.MReceiveData[3]);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) { }
    }

    /**
     * Only '0' picks the off image: any other character, including unexpected ones, shows the
     * button as on. getResources needs the fragment attached, and otherwise throws
     * IllegalStateException, which the caller's catch absorbs.
     */
    private void IOViewSetting(Button btn,char value) {
        if (value == '0') btn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.button_off));
        else btn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.button_on));
    }

    /** The refresh task and its Timer of this fragment's view; onDestroyView cancels both. */
    private TimerTask IOTimerTask;
    private Timer IOTimer;

    /**
     * A TimerTask can be scheduled only once, so each call builds a new task; onCreateView needs a
     * fresh one every time the view is created again.
     */
    public TimerTask ioTaskMaker() {
        return new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, once per period.
                IODataView();
            }
        };
    }

    /**
     * Timer.cancel drops future ticks and ends the timer thread, but a tick already running still
     * finishes. So one last update may be posted just after the view is torn down, and the
     * runnable's catch absorbs any failure it meets.
     */
    @Override
    public void onDestroyView() {
        // The task and Timer are assigned together in onCreateView, so a non-null task means the
        // Timer exists too. Both are null only if onCreateView never ran.
        if (IOTimerTask != null) {
            IOTimerTask.cancel();
            IOTimer.cancel();
        }
        // The log tag is the simple class name, so this line appears under "IOFragment".
        Log.d(this.getClass().getSimpleName(), "onDestroyView()");
        super.onDestroyView();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public Handler mHandler;
}
