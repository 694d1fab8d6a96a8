/*
 * Runs one page of a seven-page ladder editor. On this page the user builds four rungs, each with
 * two contacts and one coil, assigns PLC input and output ports to them, and then runs the ladder
 * against live input bits from the activity's socket client. Tapping a contact cycles its type.
 * Tapping a contact label or a coil opens a port picker. Start schedules a one-second Timer task,
 * and each tick posts a scan to the main looper; the scan reads the input bits, updates the icons
 * and writes each coil through the activity. The LadderStart flag blocks editing while the ladder
 * runs. Stop and view teardown both cancel the Timer and call the activity's QReset, and the page
 * buttons replace this fragment with the next or previous page.
 */
package com.zalsavo.mobile.smartplc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class LadderFragment_4 extends Fragment {

    Fragment fragment;
    Button   NextPage, PreviousPage;

    /**
     * Static, so one slot is shared by every instance of this page. Each Start overwrites it with
     * a fresh task, and Stop cancels whatever it currently holds.
     */
    private static TimerTask LadderTimerTask;
    /** The Timer that runs this page's ladder task; stopping cancels it with its thread. */
    private Timer LadderTimer;

    protected int          msg;
    protected boolean[]    ladderIconSelectedFlag;
    protected Button       btnHome, btnPre, btnNext;
    protected Button       btnControl, btnReset;
    protected int[]        ladderIconValue;
    protected int[]    ladderIconSelectedIndex;
    protected String[] outputPortSelectedIndex;
    protected boolean controlFlag;

    /**
     * Entry 0 is the no-selection entry and entries 1 to 16 are ports I00 to I15. Entry i+1
     * therefore names the port whose bit the scan reads from IReceiveData[i].
     */
    protected CharSequence[] inputPortItem = {"선택없음","I00","I01","I02","I03","I04","I05","I06","I07","I08","I09","I10","I11","I12","I13","I14","I15"};
    /**
     * Laid out like the input list: entry 0 is the no-selection entry, and entries 1 to 16 are the
     * output ports offered to coils.
     */
    protected CharSequence[] outputPortItem = {"선택없음","Q00","Q01","Q02","Q03","Q04","Q05","Q06","Q07","Q08","Q09","Q10","Q11","Q12","Q13","Q14","Q15"};
    protected String tempIoString = "선택없음";
    /**
     * Indexed by the contact type code kept in InputButtonStatus: 0 is a plain connection, 1 an NO
     * contact and 2 an NC contact. Each icon is the one that type shows when its input is off.
     */
    protected int[] ladderIconSelected = {R.mipmap.line_1,R.mipmap.a_sw_1,R.mipmap.b_sw_2};

    private              int    selectIndex = 0;

    /**
     * One type code (0, 1 or 2) per contact, in left-to-right rung order; every contact starts as
     * a plain connection.
     */
    private              int[] InputButtonStatus = {0,0,0,0,0,0,0,0};
    private              Button[] InputButton       = new Button[8];
    private Button[] OutputButton      = new Button[4];

    private              String[] InputText         = {"","","","","","","","",""};
    private              String[] OutputText        = {"","","",""};
    private              Button[] InputTextButton   = new Button[8];
    private TextView[] OutputTextButton   = new TextView[4];

    /**
     * True from Start until Stop or view teardown. While it is set, contact types, labels, coils
     * and Reset cannot be changed.
     */
    private boolean LadderStart = false;

    /**
     * Per-tick result of each of the eight contacts. Elements are null until the first scan clears
     * them, and every scan clears them again before evaluating.
     */
    private Boolean[] OutputStatus = new Boolean[8];
    String[] qdata = DataFormat.qdata;

    private GestureDetector gestureScanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ladder_fragment_4, container, false);

        ((MainActivity) getActivity()).LadderStatus = true;

        // Each page switch replaces the content container with a new fragment, so this view is
        // torn down and onDestroyView stops a running ladder.
        NextPage = (Button)v.findViewById(R.id.p04_btnPageNext);
        NextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                fragment = new LadderFragment_5();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content, fragment);
                ft.commit();
                ((MainActivity) getActivity()).setTitle("Ladder 5/7 Page");
            }
        });

        PreviousPage = (Button)v.findViewById(R.id.p04_btnPagePre);
        PreviousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                fragment = new LadderFragment_3();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content, fragment);
                ft.commit();
                ((MainActivity) getActivity()).setTitle("Ladder 3/7 Page");
            }
        });

        // Each listener passes the contact's current type code, so InputButtonStatus can advance
        // it to the next code.
        InputButton[0]  =  (Button)v.findViewById(R.id.p04_item01);
        InputButton[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputButtonStatus(InputButton[0], 0, InputButtonStatus[0]);
            }
        });
        InputButton[1]  =  (Button)v.findViewById(R.id.p04_item02);
        InputButton[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputButtonStatus(InputButton[1], 1, InputButtonStatus[1]);
            }
        });
        InputButton[2]  =  (Button)v.findViewById(R.id.p04_item03);
        InputButton[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputButtonStatus(InputButton[2], 2, InputButtonStatus[2]);
            }
        });
        InputButton[3]  =  (Button)v.findViewById(R.id.p04_item04);
        InputButton[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputButtonStatus(InputButton[3], 3, InputButtonStatus[3]);
            }
        });
        InputButton[4]  =  (Button)v.findViewById(R.id.p04_item05);
        InputButton[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputButtonStatus(InputButton[4], 4, InputButtonStatus[4]);
            }
        });
        InputButton[5]  =  (Button)v.findViewById(R.id.p04_item06);
        InputButton[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputButtonStatus(InputButton[5], 5, InputButtonStatus[5]);
            }
        });
        InputButton[6]  =  (Button)v.findViewById(R.id.p04_item07);
        InputButton[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputButtonStatus(InputButton[6], 6, InputButtonStatus[6]);
            }
        });
        InputButton[7]  =  (Button)v.findViewById(R.id.p04_item08);
        InputButton[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputButtonStatus(InputButton[7], 7, InputButtonStatus[7]);
            }
        });


        // Tapping a contact's label opens the input-port picker for that contact's index.
        InputTextButton[0]  =  (Button)v.findViewById(R.id.p04_item01_text);
        InputTextButton[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setInputPortSelect(InputTextButton[0], 0);
            }
        });
        InputTextButton[1]  =  (Button)v.findViewById(R.id.p04_item02_text);
        InputTextButton[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setInputPortSelect(InputTextButton[1], 1);
            }
        });
        InputTextButton[2]  =  (Button)v.findViewById(R.id.p04_item03_text);
        InputTextButton[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setInputPortSelect(InputTextButton[2], 2);
            }
        });
        InputTextButton[3]  =  (Button)v.findViewById(R.id.p04_item04_text);
        InputTextButton[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setInputPortSelect(InputTextButton[3], 3);
            }
        });


        InputTextButton[4]  =  (Button)v.findViewById(R.id.p04_item05_text);
        InputTextButton[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setInputPortSelect(InputTextButton[4], 4);
            }
        });
        InputTextButton[5]  =  (Button)v.findViewById(R.id.p04_item06_text);
        InputTextButton[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setInputPortSelect(InputTextButton[5], 5);
            }
        });
        InputTextButton[6]  =  (Button)v.findViewById(R.id.p04_item07_text);
        InputTextButton[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setInputPortSelect(InputTextButton[6], 6);
            }
        });
        InputTextButton[7]  =  (Button)v.findViewById(R.id.p04_item08_text);
        InputTextButton[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setInputPortSelect(InputTextButton[7], 7);
            }
        });


        OutputTextButton[0]  =  (TextView)v.findViewById(R.id.p04_item09_text);
        OutputTextButton[1]  =  (TextView)v.findViewById(R.id.p04_item10_text);
        OutputTextButton[2]  =  (TextView)v.findViewById(R.id.p04_item11_text);
        OutputTextButton[3]  =  (TextView)v.findViewById(R.id.p04_item12_text);

        OutputTextButton[0].setText("");
        OutputTextButton[1].setText("");
        OutputTextButton[2].setText("");
        OutputTextButton[3].setText("");

        // On screens larger than 9 inches labels use 20 scaled pixels, otherwise 13;
        // setTextSize(float) takes sp units.
        if(((MainActivity) getActivity()).ScreenInches > 9) {
            for (int i = 0; i < OutputTextButton.length; i++) {
                OutputTextButton[i].setTextSize(20);
            }
        } else {
            for (int i = 0; i < OutputTextButton.length; i++) {
                OutputTextButton[i].setTextSize(13);
            }
        }

        if(((MainActivity) getActivity()).ScreenInches > 9) {
            for (int i = 0; i < InputTextButton.length; i++) {
                InputTextButton[i].setTextSize(20);
            }
        } else {
            for (int i = 0; i < InputTextButton.length; i++) {
                InputTextButton[i].setTextSize(13);
            }
        }

        // Coils have no type, so tapping one only opens the output-port picker for its index.
        OutputButton[0]  =  (Button)v.findViewById(R.id.p04_item09);
        OutputButton[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setOutputPortSelect(0);
            }
        });
        OutputButton[1]  =  (Button)v.findViewById(R.id.p04_item10);
        OutputButton[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setOutputPortSelect(1);
            }
        });
        OutputButton[2]  =  (Button)v.findViewById(R.id.p04_item11);
        OutputButton[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setOutputPortSelect(2);
            }
        });
        OutputButton[3]  =  (Button)v.findViewById(R.id.p04_item12);
        OutputButton[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setOutputPortSelect(3);
            }
        });

        // Declared final so the anonymous listener can swap the button's own background between
        // the run and stop icons.
        final Button Start = (Button) v.findViewById(R.id.p04_btnControl);
        Start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((MainActivity) getActivity()).QReset();
                // QReset runs on every press before this branch, so outputs are reset both when
                // the ladder starts and when it stops.
                if (!LadderStart) {
                    LadderStart = true;
                    LadderTimerTask = LadderTaskMaker(); // TimerTask 클래스 객체 생성
                    Start.setBackgroundDrawable(getResources().getDrawable(R.mipmap.stop_button));
                    // A new Timer is needed on every start, because a cancelled Timer throws
                    // IllegalStateException if it is asked to schedule again.
                    LadderTimer = new Timer();
                    // The first scan runs at once (delay 0). Later scans run about 1000 ms apart,
                    // each timed from the actual start of the previous run.
                    LadderTimer.schedule(LadderTimerTask, 0, 1000); //  Timer 실행
                } else {
                    LadderStart = false;
                    Start.setBackgroundDrawable(getResources().getDrawable(R.mipmap.run_button));
                    // The task and its Timer are cancelled. LadderStart is already false, so any
                    // tick still queued will write its coils as not active.
                    LadderTimerTask.cancel(); /*  Timer종료 */
                    LadderTimer.cancel();
                    // Puts every contact and coil back to its idle icon once the scans have
                    // stopped.
                    UIDefault();
                }
            }
        });

        final Button Reset = (Button) v.findViewById(R.id.p04_btnReset);
        Reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reset works only while stopped. It clears all labels, returns every contact to a
                // plain connection and clears the coils, but writes nothing to the outputs.
                if(!LadderStart){
                    for(int i = 0; i < InputButton.length;i++){
                        InputTextButton[i].setText("");
                        InputButton[i].setBackgroundDrawable(getResources().getDrawable(ladderIconSelected[0]));
                        InputButtonStatus[i] = 0;
                    }
                    for(int i = 0; i < OutputTextButton.length;i++){
                        OutputTextButton[i].setText("");
                        OutputButton[i].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                    }
                }
            }
        });

        return v;
    }

    /**
     * A fresh task is built on each Start because a cancelled TimerTask cannot be scheduled again.
     */
    public TimerTask LadderTaskMaker() {
        return new TimerTask() {
            @Override
            public void run() {
                LadderProcess();
            }
        };
    }

    /**
     * Runs on the Timer thread. The scan is posted to the main looper because it reads labels and
     * sets view backgrounds. Any exception here, such as the NullPointerException from a null
     * activity after detach, ends the tick silently.
     */
    private void LadderProcess() {
        try{
            // Ticks keep firing while the socket client is not running, but no scan is posted
            // until it is.
            if (((MainActivity) getActivity()).socketClient.isRunning) {
                // Each tick evaluates four rungs of two contacts. Contacts 0, 2, 4 and 6 always
                // read their own input port. Contacts 1, 3, 5 and 7 read their own port if one is
                // assigned, in series with the contact before them when that one has a port too.
                // If their label is empty, they take the result of the contact before them, which
                // also places the two in series. Output coil k is driven by OutputStatus[2k+1].
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    // Clearing all eight first means an even contact with no label, or one whose
                    // label matched no port, counts as false for the rest of the scan.
                    public void run() {
                        OutputStatus[0] = false;
                        OutputStatus[1] = false;
                        OutputStatus[2] = false;
                        OutputStatus[3] = false;
                        OutputStatus[4] = false;
                        OutputStatus[5] = false;
                        OutputStatus[6] = false;
                        OutputStatus[7] = false;
                        try {
                            // Example: contact 0 is labeled I03 as NO and contact 1 is unlabeled
                            // as NC. If IReceiveData[3] is true, pass i = 3 sets OutputStatus[0]
                            // to true. On the last pass contact 1 gets status true, the NC contact
                            // turns it into false, and coil 0 is written as off.
                            for (int i = 0; i < 16; i++) {
                                // A labeled contact matches exactly one of the 16 port names, so
                                // its bit is read once per tick; the label text must equal the
                                // port name exactly.
                                if (inputPortItem[i+1].equals(InputTextButton[0].getText())) {
                                    OutputStatus[0] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[0],InputButton[0]);
                                }
                                // The unlabeled branch is recomputed on every pass, so the value
                                // kept comes from the last pass, after contact 0 has settled. The
                                // icon therefore reflects that final value too.
                                if (InputTextButton[1].getText().toString().isEmpty()) {
                                    OutputStatus[1] = LadderStart(OutputStatus[0], InputButtonStatus[1],InputButton[1]);
                                } else {
                                    if (inputPortItem[i + 1].equals(InputTextButton[1].getText())) {
                                        OutputStatus[1] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[1],InputButton[1]);
                                    }
                                }
                                if (inputPortItem[i+1].equals(InputTextButton[2].getText())) {
                                    OutputStatus[2] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[2],InputButton[2]);
                                }
                                if (InputTextButton[3].getText().toString().isEmpty()) {
                                    OutputStatus[3] = LadderStart(OutputStatus[2], InputButtonStatus[3],InputButton[3]);
                                } else {
                                    if (inputPortItem[i + 1].equals(InputTextButton[3].getText())) {
                                        OutputStatus[3] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[3],InputButton[3]);
                                    }
                                }
                                if (inputPortItem[i+1].equals(InputTextButton[4].getText())) {
                                    OutputStatus[4] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[4],InputButton[4]);
                                }
                                if (InputTextButton[5].getText().toString().isEmpty()) {
                                    OutputStatus[5] = LadderStart(OutputStatus[4], InputButtonStatus[5],InputButton[5]);
                                } else {
                                    if (inputPortItem[i + 1].equals(InputTextButton[5].getText())) {
                                        OutputStatus[5] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[5],InputButton[5]);
                                    }
                                }
                                if (inputPortItem[i+1].equals(InputTextButton[6].getText())) {
                                    OutputStatus[6] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[6],InputButton[6]);
                                }
                                if (InputTextButton[7].getText().toString().isEmpty()) {
                                    OutputStatus[7] = LadderStart(OutputStatus[6], InputButtonStatus[7],InputButton[7]);
                                } else {
                                    if (inputPortItem[i + 1].equals(InputTextButton[7].getText())) {
                                        OutputStatus[7] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[7],InputButton[7]);
                                    }
                                }
                            }
                            // A contact with a port of its own is in series with the contacts before it that have one.
                            if (InputTextButton[0].length() > 0 && InputTextButton[1].length() > 0) OutputStatus[1] = OutputStatus[0] && OutputStatus[1];
                            if (InputTextButton[2].length() > 0 && InputTextButton[3].length() > 0) OutputStatus[3] = OutputStatus[2] && OutputStatus[3];
                            if (InputTextButton[4].length() > 0 && InputTextButton[5].length() > 0) OutputStatus[5] = OutputStatus[4] && OutputStatus[5];
                            if (InputTextButton[6].length() > 0 && InputTextButton[7].length() > 0) OutputStatus[7] = OutputStatus[6] && OutputStatus[7];
                            // Every coil is rewritten on every tick, whether it changed or not.
                            // The icon switches to coil_2 when the rung result is true and to
                            // coil_1 otherwise.
                            if (OutputStatus[1]) {
                                LadderOutput(0, true);
                                OutputButton[0].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                            } else {
                                LadderOutput(0, false);
                                OutputButton[0].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                            }

                            if (OutputStatus[3]) {
                                LadderOutput(1, true);
                                OutputButton[1].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                            } else {
                                LadderOutput(1, false);
                                OutputButton[1].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                            }

                            if (OutputStatus[5]) {
                                LadderOutput(2, true);
                                OutputButton[2].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                            } else {
                                LadderOutput(2, false);
                                OutputButton[2].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                            }

                            if (OutputStatus[7]) {
                                LadderOutput(3, true);
                                OutputButton[3].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                            } else {
                                LadderOutput(3, false);
                                OutputButton[3].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                            }
                        } catch (NullPointerException e) {return;}
                    }
                });
            }
        }catch(Exception e){return;}
    }

    /**
     * Writes one coil to the output port named on its label. A coil with no label writes nothing.
     */
    private void LadderOutput(int index, Boolean status) {
        // Energized is written as false and off as true; once LadderStart is false every write is
        // off. The write and its 200 ms pause run in turn on the activity's output writer.
        ((MainActivity) getActivity()).writeOutput(OutputTextButton[index].getText(), !(LadderStart && status), 200);
    }

    /**
     * Converts one contact's input bit into its conducting state and shows the matching icon. A
     * connection and an NO contact pass the status through, while an NC contact inverts it. Any
     * other type code leaves the icon unchanged and returns false. A null status fails on
     * unboxing, and the scan's NullPointerException catch ends that scan.
     */
    private Boolean LadderStart(Boolean status, int type, Button btnIn){
        // Defaults to not conducting; only the branches below set it to true.
        Boolean value = false;

        switch (type) {
            case 0: // Connection
                if(status){
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_2));
                    value = true;
                } else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_1));
                }
                break;

            case 1: // A접점(NO) Contact
                if(status){
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_2));
                    value = true;
                } else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_1));
                }
                break;

            // The NC contact conducts when its input is off, and b_sw_2 marks that case. UIDefault
            // uses the same icon as the idle NC icon.
            case 2: // B접점(NC) Contact
                if(status){
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_1));
                } else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_2));
                    value = true;
                }
                break;
        }

        return value;
    }

    /**
     * Sets a contact icon and a coil icon together from one status and returns nothing. Unlike the
     * three-argument form, it produces no conducting state for the scan.
     */
    private void LadderStart(Boolean status, int type, Button btnIn, Button btnOut){
        switch (type) {
            case 0: // Connection
                if(status){
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_2));
                    btnOut.setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                } else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_1));
                    btnOut.setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                }
                break;

            case 1: // A접점(NO) Contact
                if(status){
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_1));
                    btnOut.setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                } else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_2));
                    btnOut.setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                }
                break;

            case 2: // B접점(NC) Contact
                if(status){
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_2));
                    btnOut.setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                } else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_1));
                    btnOut.setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                }
                break;
        }
    }

    /**
     * Advances one contact through the cycle 0, 1, 2 and back to 0, using the ladderIconSelected
     * icon for the new code. Any code other than 0 or 1 goes back to 0. Nothing changes while the
     * ladder runs, so types stay fixed for a whole run.
     */
    private void InputButtonStatus(Button btn, int index, int type) {
        if (LadderStart == false) {
            if (type == 0) {
                btn.setBackgroundDrawable(getResources().getDrawable(ladderIconSelected[1]));
                InputButtonStatus[index] = 1;
            } else if (type == 1) {
                btn.setBackgroundDrawable(getResources().getDrawable(ladderIconSelected[2]));
                InputButtonStatus[index] = 2;
            } else {
                btn.setBackgroundDrawable(getResources().getDrawable(ladderIconSelected[0]));
                InputButtonStatus[index] = 0;
            }
        }
    }

    /**
     * Opens a single-choice picker of input ports for contact index. It opens only while the
     * ladder is stopped and controlFlag is false; the chosen port becomes the label the scan
     * matches against.
     */
    protected void setInputPortSelect(Button btn, final int index) {
        if (LadderStart == false && controlFlag == false) {
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
            alt_bld.setTitle("입력포트 선택");
            String str = "선택없음";
            boolean selectPort = false;
            // The list holds the no-selection entry plus every port not already shown on any input
            // label, including this contact's own. A port can therefore be picked for only one
            // contact at a time, and choosing no-selection frees it. Example: with I00 on contact
            // 0 and I05 on contact 3, the list is the no-selection entry, then I01 to I04, then
            // I06 to I15.
            for (int i = 1; i < inputPortItem.length; i++) {
                for (int j = 0; j < InputTextButton.length; j++) {
                    if (InputTextButton[j].getText().equals(inputPortItem[i].toString())) {
                        selectPort = true;
                    }
                }
                if (!selectPort) {
                    str += "," + inputPortItem[i].toString();
                }
                selectPort = false;
            }
            // Splitting on commas rebuilds the list because no port name contains a comma. Item 0
            // is always the no-selection entry, and it is preselected.
            final CharSequence[] inputItem = str.split(",");
            tempIoString = inputItem[0].toString();
            alt_bld.setSingleChoiceItems(inputItem, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    tempIoString = inputItem[item].toString();
                    // Choosing no-selection clears the label, and the scan then treats the contact
                    // as having no port.
                    if (tempIoString.equals("선택없음")) {
                        InputTextButton[index].setText("");
                    } else {
                        InputTextButton[index].setText(tempIoString);
                    }
                    dialog.dismiss();
                }
            });
            // Cancel leaves the label as it was; only tempIoString is cleared.
            alt_bld.setNegativeButton("취소", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tempIoString = "";
                    dialog.dismiss();
                }
            });
            AlertDialog alert = alt_bld.create();
            alert.show();
        }
    }

    /**
     * Works like the input picker but for coil index. It offers output ports not already shown on
     * any of the four coil labels, and the chosen port becomes the target of that coil's writes.
     */
    protected void setOutputPortSelect(final int index) {
        if (LadderStart == false && controlFlag == false) {
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
            alt_bld.setTitle("출력포트 선택");
            String str = "선택없음";
            boolean selectPort = false;
            // Same filtering as the input picker; OutputText has four entries, matching the four
            // coil labels checked.
            for (int i = 1; i < outputPortItem.length; i++) {
                for (int j = 0; j < OutputText.length; j++) {
                    if (OutputTextButton[j].getText().equals(outputPortItem[i].toString())) {
                        selectPort = true;
                    }
                }
                if (!selectPort) {
                    str += "," + outputPortItem[i].toString();
                }
                selectPort = false;
            }
            // Item 0 is again the preselected no-selection entry, and choosing it clears the coil
            // label.
            final CharSequence[] inputItem = str.split(",");
            tempIoString = inputItem[0].toString();
            alt_bld.setSingleChoiceItems(inputItem, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    tempIoString = inputItem[item].toString();
                    if (tempIoString.equals("선택없음")) {
                        OutputTextButton[index].setText("");
                    } else {
                        OutputTextButton[index].setText(tempIoString);
                    }
                    dialog.dismiss();
                }
            });
            alt_bld.setNegativeButton("취소", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tempIoString = "";
                    dialog.dismiss();
                }
            });
            AlertDialog alert = alt_bld.create();
            alert.show();
        }
    }

    /**
     * Posted to the main looper, so it runs after any scan already waiting in that queue.
     */
    private void UIDefault() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            public void run() {
                // Each contact gets the icon LadderStart shows for an off input of its type; a
                // contact with any other code keeps its current icon.
                for (int i = 0; i < InputButton.length; i++) {
                    // Input Button init
                    switch (InputButtonStatus[i]) {
                        case 0: // Connection
                            InputButton[i].setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_1));
                            break;

                        case 1: // A접점(NO) Contact
                            InputButton[i].setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_1));
                            break;

                        case 2: // B접점(NC) Contact
                             InputButton[i].setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_2));
                            break;
                    }
                }
                // Output Button Init
                for (int i = 0; i < OutputButton.length; i++) {
                    OutputButton[i].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Leaving the page while the ladder runs stops it as Stop does: no more scans, outputs off.
        if (LadderStart) {
            LadderStart = false;
            // Timer.cancel also discards the scheduled task, so the static task needs no separate
            // cancel. A run already in progress still finishes.
            LadderTimer.cancel();
            ((MainActivity) getActivity()).QReset();
        }
        super.onDestroyView();
    }
}
