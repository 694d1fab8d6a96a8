/*
 * Lets the user build and run a four-row ladder program against the PLC connection held by
 * MainActivity. Each row has three controls: a contact button whose tap cycles its type (line,
 * a-switch, b-switch), a text button that picks an input port I00–I15, and a coil button that
 * picks an output port Q00–Q15. Start queues a reset of the Q ports, then schedules a Timer task
 * once a second. Each tick reads socketClient.IReceiveData on the main thread, redraws each bound
 * row and writes its coil state through writeOutput. While running, LadderStart blocks every edit,
 * and Stop or leaving the page cancels the timer and resets the outputs.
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

public class LadderFragment extends Fragment {
    Fragment fragment;
    Button NextPage, PreviousPage;
    /**
     * Static, so the slot is shared by every LadderFragment instance. Each start replaces it with
     * a fresh task from LadderTaskMaker, and stop cancels whichever task it holds.
     */
    private static TimerTask LadderTimerTask;
    /** The Timer that runs this fragment's ladder task; stopping cancels it with its thread. */
    private Timer LadderTimer;
    protected Button btnInputPort[], btnOutputIcon[], btnInputIcon[], btnHome, btnControl, btnReset, btnNext,
            btnPre;
    /**
     * controlFlag is read only by the two port dialogs, which open only while it is false.
     */
    protected boolean controlFlag, ladderIconSelectedFlag[];
    protected int ladderIconSelectedIndex[], selectInOutputPort[], ladderIconValue[], msg;
    protected boolean mIsService;
    protected String outputPortSelectedIndex[];
    protected final static int SWIPE_MIN_DISTANCE = 120;
    protected final static int SWIPE_MAX_OFF_PATH = 250;
    protected final static int SWIPE_THRESHOLD_VELOCITY = 200;
    protected TextView[] textOutput;

    /**
     * Index 0 is the no-selection entry and index n+1 holds port n, so inputPortItem[i + 1] lines
     * up with IReceiveData[i] in LadderProcess. The output list follows the same layout.
     */
    protected CharSequence[] inputPortItem = {"선택없음", "I00", "I01", "I02", "I03", "I04", "I05", "I06", "I07",
            "I08", "I09", "I10", "I11", "I12", "I13", "I14", "I15"}, outputPortItem = {"선택없음", "Q00", "Q01", "Q02", "Q03", "Q04",
            "Q05", "Q06", "Q07", "Q08", "Q09", "Q10", "Q11", "Q12", "Q13", "Q14", "Q15"};
    protected String tempIoString = "선택없음";

    /**
     * Idle icon for each contact type, indexed by the InputButtonStatus value 0, 1 or 2.
     */
    protected int[] ladderIconSelected = {R.mipmap.line_1, R.mipmap.a_sw_1,
            R.mipmap.b_sw_2};

    private int selectIndex = 0;
    /**
     * True from Start until Stop or onDestroyView. While true, every contact, port and reset edit
     * is ignored, and LadderOutput writes the computed state instead of off.
     */
    private boolean LadderStart = false;

    String[] qdata = DataFormat.qdata;

    /**
     * Contact type of each of the four rows: 0 line, 1 a-switch, 2 b-switch. Tapping the row's
     * contact advances it, and LadderProcess passes it as the type to LadderStart.
     */
    private int[] InputButtonStatus = {0, 0, 0, 0};
    private Button[] InputButton = new Button[4];
    private Button[] OutputButton = new Button[4];
    private String[] InputText = {"", "", "", ""};
    /**
     * Only its length, four, is read, as the row count in setOutputPortSelect.
     */
    private String[] OutputText = {"", "", "", ""};
    private Button[] InputTextButton = new Button[4];
    /**
     * Output labels hold the Q port name each row writes; they change only through the output
     * dialog or Reset.
     */
    private TextView[] OutputTextButton = new TextView[4];


    // gesture detection
    private GestureDetector gestureScanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds four rows: contact buttons p01_item01–04 with input labels
        // p01_item0N_text, and coil buttons p01_item05–08 with output labels.
        View v = inflater.inflate(R.layout.fragment_ladder, container, false);
        ((MainActivity) getActivity()).LadderStatus = true;

        //다음 페이지
        NextPage = (Button) v.findViewById(R.id.p01_btnPageNext);
        // Moves to page 2. Replacing this fragment destroys its view, so onDestroyView stops a
        // running ladder first.
        NextPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                fragment = new LadderFragment_2();

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content, fragment);
                ft.commit();

                ((MainActivity) getActivity()).setTitle("Ladder 2/7 Page");
            }
        });

        //이전 페이지
        PreviousPage = (Button) v.findViewById(R.id.p01_btnPagePre);
        // Wraps back to the last page, 7 of 7, mirroring the next button.
        PreviousPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                fragment = new LadderFragment_7();

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content, fragment);
                ft.commit();

                ((MainActivity) getActivity()).setTitle("Ladder 7/7 Page");
            }
        });


        //Input Push Button
        InputButton[0] = (Button) v.findViewById(R.id.p01_item01);
        // Taps are ignored while running; otherwise the row's type cycles 0 → 1 → 2 → 0 in
        // InputButtonStatus. The other three rows repeat this with their own index.
        InputButton[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!LadderStart) {
                    InputButtonStatus(InputButton[0], 0, InputButtonStatus[0]);
                }
            }
        });

        InputButton[1] = (Button) v.findViewById(R.id.p01_item02);
        InputButton[1].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!LadderStart) {
                    InputButtonStatus(InputButton[1], 1, InputButtonStatus[1]);
                }
            }
        });

        InputButton[2] = (Button) v.findViewById(R.id.p01_item03);
        InputButton[2].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!LadderStart) {
                    InputButtonStatus(InputButton[2], 2, InputButtonStatus[2]);
                }
            }
        });

        InputButton[3] = (Button) v.findViewById(R.id.p01_item04);
        InputButton[3].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!LadderStart) {
                    InputButtonStatus(InputButton[3], 3, InputButtonStatus[3]);
                }
            }
        });


        //Input Port Select
        InputTextButton[0] = (Button) v.findViewById(R.id.p01_item01_text);
        // Opens the input-port dialog for row 0 while stopped; the chosen port name becomes the
        // button text, which LadderProcess matches against inputPortItem. Rows 1 to 3 repeat this.
        InputTextButton[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!LadderStart) {
                    setInputPortSelect(InputTextButton[0], 0);
                }
            }
        });

        InputTextButton[1] = (Button) v.findViewById(R.id.p01_item02_text);
        InputTextButton[1].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!LadderStart) {
                    setInputPortSelect(InputTextButton[1], 1);
                }
            }
        });

        InputTextButton[2] = (Button) v.findViewById(R.id.p01_item03_text);
        InputTextButton[2].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!LadderStart) {
                    setInputPortSelect(InputTextButton[2], 2);
                }
            }
        });

        InputTextButton[3] = (Button) v.findViewById(R.id.p01_item04_text);
        InputTextButton[3].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!LadderStart) {
                    setInputPortSelect(InputTextButton[3], 3);
                }
            }
        });


        //Output Text
        OutputTextButton[0] = (TextView) v.findViewById(R.id.p01_item05_text);
        OutputTextButton[1] = (TextView) v.findViewById(R.id.p01_item06_text);
        OutputTextButton[2] = (TextView) v.findViewById(R.id.p01_item07_text);
        OutputTextButton[3] = (TextView) v.findViewById(R.id.p01_item08_text);


        //Output Text Setting
        OutputTextButton[0].setText("");
        OutputTextButton[1].setText("");
        OutputTextButton[2].setText("");
        OutputTextButton[3].setText("");


        //Tablet = Text Size 20, Phone = Text Size 13
        if (((MainActivity) getActivity()).ScreenInches <= 9.0) {
            for (int i = 0; i < OutputTextButton.length; i++) {
                OutputTextButton[i].setTextSize(13);
            }
        } else {
            for (int i = 0; i < OutputTextButton.length; i++) {
                OutputTextButton[i].setTextSize(20);
            }
        }


        //Tablet = Text Size 20, Phone = Text Size 13
        if (((MainActivity) getActivity()).ScreenInches <= 9.0) {
            for (int i = 0; i < InputTextButton.length; i++) {
                InputTextButton[i].setTextSize(13);
            }
        } else {
            for (int i = 0; i < InputTextButton.length; i++) {
                InputTextButton[i].setTextSize(20);
            }
        }


        //Output Port Select
        OutputButton[0] = (Button) v.findViewById(R.id.p01_item05);
        // Coil taps open the output-port dialog; the running check is inside setOutputPortSelect.
        OutputButton[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setOutputPortSelect(0);
            }
        });

        OutputButton[1] = (Button) v.findViewById(R.id.p01_item06);
        OutputButton[1].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setOutputPortSelect(1);
            }
        });

        OutputButton[2] = (Button) v.findViewById(R.id.p01_item07);
        OutputButton[2].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setOutputPortSelect(2);
            }
        });

        OutputButton[3] = (Button) v.findViewById(R.id.p01_item08);
        OutputButton[3].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setOutputPortSelect(3);
            }
        });


        //래더 시작 버튼
        final Button Start = (Button) v.findViewById(R.id.p01_btnControl);
        Start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every Q port is driven to its off value on both start and stop. The 16 writes
                // (about 1.6 s) run on the output writer, ahead of the ladder's own writes.
                QReset();
                // Start branch: the task is created before the Timer that runs it, so
                // LadderTimerTask refers to the task the current Timer schedules.
                if (!LadderStart) {
                    LadderStart = true;
                    LadderTimerTask = LadderTaskMaker();
                    // The control button doubles as Stop; its icon shows the action the next tap
                    // takes.
                    Start.setBackgroundDrawable(getResources().getDrawable(R.mipmap.stop_button));
                    LadderTimer = new Timer();
                    // First run is immediate (delay 0), then every 1000 ms. A new Timer is created
                    // on each start and cancelled on stop.
                    LadderTimer.schedule(LadderTimerTask, 0, 1 * 1000);

                } else {
                    // Stop branch: the flag is cleared first, so a scan already posted writes off
                    // through LadderOutput. UIDefault then redraws idle icons for each row's type.
                    LadderStart = false;
                    Start.setBackgroundDrawable(getResources().getDrawable(R.mipmap.run_button));
                    LadderTimerTask.cancel();
                    LadderTimer.cancel();
                    UIDefault();
                }
            }
        });


        //래더 리셋 버튼
        final Button Reset = (Button) v.findViewById(R.id.p01_btnReset);
        // Clears all four rows while stopped: input labels emptied, contacts back to the line icon
        // and type 0, output labels emptied and coils drawn off. No port writes are made here.
        Reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!LadderStart) {
                    for (int i = 0; i < InputButton.length; i++) {
                        InputTextButton[i].setText("");
                        InputButton[i].setBackgroundDrawable(getResources().getDrawable(ladderIconSelected[0]));
                        InputButtonStatus[i] = 0;
                    }
                    for (int i = 0; i < OutputTextButton.length; i++) {
                        OutputTextButton[i].setText("");
                        OutputButton[i].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                    }
                }

            }
        });

        return v;
    }

    //TimerTask 처리 메소드 
    public TimerTask LadderTaskMaker() {

        // Runs on the Timer's background thread, once per second while started.
        return new TimerTask() {
            @Override
            public void run() {
                LadderProcess();
            }
        };
    }


    //타이머 Task
    private void LadderProcess() {

        // Any exception from the outer step is swallowed, for example when the fragment is
        // detached and getActivity() returns null. This matters because an uncaught exception in a
        // TimerTask ends the Timer thread; swallowing it leaves the next tick free to retry.
        try {
            // Scans only while the socket client reports it is running; otherwise the tick does
            // nothing.
            if (((MainActivity) getActivity()).socketClient.isRunning) {

                // View updates must happen on the main thread, so the whole scan is posted to the
                // main Looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // For each input port i, every row whose label equals inputPortItem[i + 1]
                        // is driven by IReceiveData[i]. Example: row 2 labelled "I05" matches at i
                        // = 5 and uses IReceiveData[5], with InputButtonStatus[2] as its type.
                        // Rows with an empty label never match, and a row's output index equals
                        // its row index.
                        for (int i = 0; i < 16; i++) {
                            try {
                                if (inputPortItem[i + 1].equals(InputTextButton[0].getText())) {
                                    LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[0], InputButton[0], OutputButton[0], 0);
                                }
                                if (inputPortItem[i + 1].equals(InputTextButton[1].getText())) {
                                    LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[1], InputButton[1], OutputButton[1], 1);
                                }
                                if (inputPortItem[i + 1].equals(InputTextButton[2].getText())) {
                                    LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[2], InputButton[2], OutputButton[2], 2);
                                }
                                if (inputPortItem[i + 1].equals(InputTextButton[3].getText())) {
                                    LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[3], InputButton[3], OutputButton[3], 3);
                                }
                            } catch (NullPointerException e) {
                                break;
                            }
                        }
                    }

                });

                }
            } catch(Exception e){
            }
        }



    /**
     * type is the row's contact type. A line (0) and an a-switch (1) pass the input through. A
     * b-switch (2) inverts it: input off energizes the coil. A type outside 0–2 does nothing.
     */
    private void LadderStart(Boolean status, int type , Button btnIn, Button btnOut, int outputIndex){

        switch(type){
            case 0:
                // Each case pairs the contact icon with the coil icon and then writes the same
                // coil state through LadderOutput; type is passed on, but LadderOutput uses only
                // status and the row index.
                if(status){
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_2));
                    btnOut.setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                    LadderOutput(type, true, outputIndex);
                }else{
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_1));
                    btnOut.setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                    LadderOutput(type, false, outputIndex);
                }
                break;

            case 1:
                if(status){
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_2));
                    btnOut.setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                    LadderOutput(type, true, outputIndex);
                }else{
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_1));
                    btnOut.setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                    LadderOutput(type, false, outputIndex);
                }
                break;

            case 2:
                // Inverted: input on draws the b-contact icon b_sw_1 with the coil off, and writes
                // false as the status.
                if(status){
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_1));
                    btnOut.setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                    LadderOutput(type, false, outputIndex);
                }else{
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_2));
                    btnOut.setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                    LadderOutput(type, true, outputIndex);
                }
                break;
        }


    }


    //Q  Port Data 제어
    private void LadderOutput(int type, Boolean status, int outputIndex){
        // Energized is written as false and off as true; once LadderStart is false every write is
        // off. The write and its 200 ms pause run in turn on the activity's output writer.
        ((MainActivity) getActivity()).writeOutput(OutputTextButton[outputIndex].getText(), !(LadderStart && status), 200);
    }


    //Input 접점 클릭시 상태변환
    private void InputButtonStatus(Button btn, int index, int type){
        // The guard repeats the listeners' check so a type never changes while running. The next
        // type is type + 1 wrapping to 0: 0 → 1 (a-switch icon), 1 → 2 (b-switch icon), and any
        // other value → 0 (line icon).
        if(!LadderStart){
            if(type == 0){
                btn.setBackgroundDrawable(getResources().getDrawable(ladderIconSelected[1]));
                InputButtonStatus[index] = 1;
            }else if(type ==1){
                btn.setBackgroundDrawable(getResources().getDrawable(ladderIconSelected[2]));
                InputButtonStatus[index] = 2;
            }else{
                btn.setBackgroundDrawable(getResources().getDrawable(ladderIconSelected[0]));
                InputButtonStatus[index] = 0;
            }
        }

    }

    //입력 포트 선택
    protected void setInputPortSelect(Button btn, final int index) {
        if (!LadderStart) {
            if (!controlFlag) {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
                alt_bld.setTitle("입력포트 선택");

                // Builds the choices as one comma-joined string: the no-selection entry, then each
                // port not already shown on any input row, this row's own included. Example: rows
                // showing I00 and I02 give 선택없음, I01, I03 … I15, fifteen entries. This keeps each
                // input port on at most one row.
                String str = "선택없음";
                boolean selectPort = false;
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
                // No entry contains a comma, so splitting on commas gives exactly one dialog item
                // per entry.
                final CharSequence[] inputItem = str.split(",");
                // The preselected item is index 0, the no-selection entry.
                tempIoString = inputItem[0].toString();
                alt_bld.setSingleChoiceItems(inputItem, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                tempIoString = inputItem[item].toString();
                                // Picking the no-selection entry clears the label, which unbinds
                                // the row from any input port.
                                if (tempIoString.equals("선택없음")) {
                                    InputTextButton[index].setText("");
                                } else
                                    InputTextButton[index].setText(tempIoString);

                                dialog.dismiss();// 누르면 바로 닫히는 형태
                            }
                        });
                alt_bld.setNegativeButton("취소",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel leaves the row's label as it was.
                                tempIoString = "";
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = alt_bld.create();
                alert.show();
            }
        }
    }


    //출력포트 선택
    protected void setOutputPortSelect(final int index) {
        if (!LadderStart) {
            if (!controlFlag) {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
                alt_bld.setTitle("출력포트 선택");
                String str = "선택없음";
                boolean selectPort = false;
                // Same filtering as the input dialog, over the four output labels, so a Q port is
                // bound to at most one coil.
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
                final CharSequence[] inputItem = str.split(",");
                tempIoString = inputItem[0].toString();
                alt_bld.setSingleChoiceItems(inputItem, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                tempIoString = inputItem[item].toString();
                                if (tempIoString.equals("선택없음")) {
                                    // Clearing the label leaves the row with no Q port; otherwise
                                    // the label text is what LadderOutput passes to writeOutput as
                                    // the port name.
                                    OutputTextButton[index].setText("");
                                } else
                                    OutputTextButton[index].setText(tempIoString);

                                dialog.dismiss();// 누르면 바로 닫히는 형태
                            }
                        });
                alt_bld.setNegativeButton("취소",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                tempIoString = "";
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = alt_bld.create();
                alert.show();
            }
        }

    }


    //Q 데이터 초기화
    private void QReset() {
        // Drives all 16 Q ports to the off value (true), 100 ms apart, through MainActivity's
        // QReset on the output writer, so it follows the writes queued before it and precedes
        // those queued after.
        ((MainActivity) getActivity()).QReset();
    }

    @Override
    public void onDestroyView() {
        // Leaving the page while the ladder runs stops it as Stop does: no more scans, outputs off.
        if (LadderStart) {
            LadderStart = false;
            // Cancelling the Timer discards its scheduled task, so no further scans run after the
            // view is gone.
            LadderTimer.cancel();
            QReset();
        }
        super.onDestroyView();
    }

    /**
     * Posted to the main Looper so it can be called from any thread. It redraws each contact's
     * idle icon by type and every coil as off, without touching labels or types.
     */
    private void UIDefault() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < InputButton.length; i++) {
                    // A type outside 0–2 leaves that contact's icon unchanged.
                    switch (InputButtonStatus[i]) {
                        case 0:
                            InputButton[i].setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_1));
                            break;
                        case 1:
                            InputButton[i].setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_1));
                            break;
                        case 2:
                            InputButton[i].setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_2));
                            break;
                    }
                }
                for (int i = 0; i < OutputButton.length; i++) {
                    OutputButton[i].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                }
            }
        });
    }
}
