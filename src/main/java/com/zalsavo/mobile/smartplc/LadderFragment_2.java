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

public class LadderFragment_2 extends Fragment {
    protected Button btnControl;
    protected Button btnHome;
    protected Button btnNext;
    protected Button btnPre;
    protected Button btnReset;
    protected boolean controlFlag;
    protected int msg;
    protected int[] ladderIconValue;

    Fragment fragment;

    Button NextPage;
    Button PreviousPage;

    /**
     * Static, so it is shared by every instance of this class; each start replaces it with a fresh
     * task.
     */
    private static TimerTask LadderTimerTask;
    /** The Timer that runs this page's ladder task; stopping cancels it with its thread. */
    private Timer LadderTimer;

    private int selectIndex = 0;

    /**
     * True between Start and Stop. While it is true, contact types, port picks and Reset are all
     * ignored.
     */
    private boolean LadderStart = false;
    /**
     * Contact type of each input, indexed like InputButton and InputTextButton; the values are 0,
     * 1 or 2 as listed on LadderStart.
     */
    private int[] InputButtonStatus = {0, 0, 0, 0};

    private Button[] InputButton = new Button[4];
    private Button[] OutputButton = new Button[2];

    private String[] InputText = {"", "", "", ""};
    private String[] OutputText = {"", ""};

    private GestureDetector gestureScanner;

    /**
     * Each text is the assigned input port such as I05, or empty when none is assigned. The scan
     * matches on this text, so the text is the only record of the assignment.
     */
    private Button[] InputTextButton = new Button[4];
    /**
     * Each text is the Q port that LadderOutput passes to writeOutput for that row.
     */
    private TextView[] OutputTextButton = new TextView[2];

    /**
     * Holds one contact result per input for the current scan. Elements are null until the first
     * scan clears them.
     */
    private Boolean[] OutputStatus = new Boolean[4];


    String[] qdata = DataFormat.qdata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_ladder_fragment_2, container, false);

        ((MainActivity) getActivity()).LadderStatus = true;

        // The page buttons replace the content area with the neighbouring page and update the
        // activity title to match.
        NextPage = (Button) v.findViewById(R.id.p02_btnPageNext);
        NextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment = new LadderFragment_3();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content, fragment);
                ft.commit();
                ((MainActivity) getActivity()).setTitle("Ladder 3/7 Page");
            }
        });

        PreviousPage = (Button) v.findViewById(R.id.p02_btnPagePre);
        PreviousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment = new LadderFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content, fragment);
                ft.commit();
                ((MainActivity) getActivity()).setTitle("Ladder 1/7 Page");
            }

        });

        // Tapping a contact cycles its type through InputButtonStatus; the index passed selects
        // both the button and its status slot.
        InputButton[0] = (Button) v.findViewById(R.id.p02_item01);
        InputButton[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputButtonStatus(InputButton[0], 0, InputButtonStatus[0]);
            }
        });
        InputButton[1] = (Button) v.findViewById(R.id.p02_item02);
        InputButton[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputButtonStatus(InputButton[1], 1, InputButtonStatus[1]);
            }
        });
        InputButton[2] = (Button) v.findViewById(R.id.p02_item03);
        InputButton[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputButtonStatus(InputButton[2], 2, InputButtonStatus[2]);
            }
        });
        InputButton[3] = (Button) v.findViewById(R.id.p02_item04);
        InputButton[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputButtonStatus(InputButton[3], 3, InputButtonStatus[3]);
            }
        });

        // Tapping the label beside a contact opens the input port picker for that row.
        InputTextButton[0] = (Button) v.findViewById(R.id.p02_item01_text);
        InputTextButton[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInputPortSelect(InputTextButton[0], 0);
            }
        });
        InputTextButton[1] = (Button) v.findViewById(R.id.p02_item02_text);
        InputTextButton[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInputPortSelect(InputTextButton[1], 1);
            }
        });
        InputTextButton[2] = (Button) v.findViewById(R.id.p02_item03_text);
        InputTextButton[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInputPortSelect(InputTextButton[2], 2);
            }
        });
        InputTextButton[3] = (Button) v.findViewById(R.id.p02_item04_text);
        InputTextButton[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInputPortSelect(InputTextButton[3], 3);
            }
        });


        OutputTextButton[0] = (TextView) v.findViewById(R.id.p02_item05_text);
        OutputTextButton[1] = (TextView) v.findViewById(R.id.p02_item06_text);

        // Output rows start with no port assigned.
        OutputTextButton[0].setText("");
        OutputTextButton[1].setText("");

        // Screens over 9 inches get size 20 and the rest get 13; for example 10 gives 20, while
        // exactly 9 gives 13.
        if (((MainActivity) getActivity()).ScreenInches > 9) { //태블릿인경우
            for (int j = 0; j < OutputTextButton.length; j++) {
                OutputTextButton[j].setTextSize(20);
            }
        } else { //태블릿이 아닌경우
            for (int i = 0; i < OutputTextButton.length; i++) {
                OutputTextButton[i].setTextSize(13);
            }
        }

        if (((MainActivity) getActivity()).ScreenInches > 9) { //태블릿인경우
            for (int i = 0; i < InputTextButton.length; i++) {
                InputTextButton[i].setTextSize(20);
            }
        } else { //태블릿이 아닌경우
            for (int i = 0; i < InputTextButton.length; i++) {
                InputTextButton[i].setTextSize(13);
            }
        }


        OutputButton[0] = (Button) v.findViewById(R.id.p02_item05);
        OutputButton[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOutputPortSelect(0);
            }
        });

        OutputButton[1] = (Button) v.findViewById(R.id.p02_item06);
        OutputButton[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOutputPortSelect(1);
            }
        });

        final Button Start = (Button) v.findViewById(R.id.p02_btnControl);
        Start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ((MainActivity) getActivity()).QReset();

                // QReset has already run at this point, so it is called on every press, both
                // before starting and before stopping.
                if (!LadderStart) { //PLC 시작

                    LadderStart = true;

                    // A new TimerTask is made on each start because a cancelled TimerTask cannot
                    // be scheduled again. Stopping cancels the task and its Timer.
                    LadderTimerTask = LadderTaskMaker();

                    Start.setBackgroundDrawable(getResources().getDrawable(R.mipmap.stop_button));

                    LadderTimer = new Timer();

                    // The first scan runs at once, then one runs every 1000 ms on the Timer's own
                    // thread.
                    LadderTimer.schedule(LadderTimerTask, 0, 1000);

                } else if (LadderStart) { //PLC STOP

                    LadderStart = false;
                    Start.setBackgroundDrawable(getResources().getDrawable(R.mipmap.run_button));
                    // Cancelling both the task and the Timer ends the timer thread; a new Timer is
                    // created on the next start.
                    LadderTimerTask.cancel();
                    LadderTimer.cancel();
                    // Icons are set back to each input's idle state, because the last scan may
                    // have left them lit.
                    UIDefault();
                }

            }

        });

        Button Reset = (Button) v.findViewById(R.id.p02_btnReset);
        Reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reset is ignored while running, so port assignments never change mid-scan. It
                // clears the text and type of every input and sets the output icons to the idle
                // coil.
                if (!LadderStart) {
                    int i;
                    for (i = 0; i < InputButton.length; i++) {
                        InputTextButton[i].setText("");
                        // Index 0 of ladderIconSelected is the idle line icon, which matches the
                        // type 0 stored on the next line.
                        InputButton[i].setBackgroundDrawable(getResources().getDrawable(ladderIconSelected[0]));
                        InputButtonStatus[i] = 0;
                    }

                    for (i = 0; i < OutputTextButton.length; i++) {
                        OutputTextButton[i].setText("");
                        OutputButton[i].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                    }

                }

            }
        });

        return v;
    }

    /**
     * Each call returns a fresh task whose run does one LadderProcess tick.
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
     * Runs on the timer thread and only checks that the socket client is running; the scan itself
     * is posted to the main looper because it changes views. When the client is not running the
     * tick does nothing, so the outputs keep their last state.
     */
    private void LadderProcess() {

        // An exception raised on this thread ends only this tick. The posted scan runs later,
        // outside this try, so it has its own handler.
        try {
            if (((MainActivity) getActivity()).socketClient.isRunning) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {


                        // Clearing first means an input with no port assigned, or with a port that
                        // matches nothing, counts as not passing.
                        OutputStatus[0] = false;
                        OutputStatus[1] = false;
                        OutputStatus[2] = false;
                        OutputStatus[3] = false;

                        // A NullPointerException anywhere in the scan stops the rest of this scan
                        // silently; the next tick starts over.
                        try {

                            // i runs from 0 to 15 and pairs inputPortItem[i + 1] (I00 to I15) with
                            // IReceiveData[i]. For example, an input labelled I07 gives i = 6, so
                            // it reads IReceiveData[6].
                            for (int i = 0; i < 16; i++) {
                                if (inputPortItem[i + 1].equals(InputTextButton[0].getText())) {
                                    OutputStatus[0] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[0], InputButton[0]);
                                }
                                if (inputPortItem[i + 1].equals(InputTextButton[1].getText())) {
                                    OutputStatus[1] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[1], InputButton[1]);
                                }
                                if (inputPortItem[i + 1].equals(InputTextButton[2].getText())) {
                                    OutputStatus[2] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[2], InputButton[2]);
                                }

                                if (inputPortItem[i + 1].equals(InputTextButton[3].getText())) {
                                    OutputStatus[3] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[3], InputButton[3]);
                                }
                            }

                            // This is the OR of two parallel contacts. Example: input 0 is an A
                            // contact on an off bit (false) and input 1 is a B contact on an off
                            // bit (true), so output 0 is written as on and drawn as coil_2.
                            if (OutputStatus[0] || OutputStatus[1]) {
                                LadderOutput(0, true);
                                OutputButton[0].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                            } else {
                                LadderOutput(0, false);
                                OutputButton[0].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                            }


                            // Output 1 is driven by inputs 2 and 3 in the same way.
                            if (OutputStatus[2] || OutputStatus[3]) {
                                LadderOutput(1, true);
                                OutputButton[1].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                            } else {
                                LadderOutput(1, false);
                                OutputButton[1].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                            }


                        } catch (NullPointerException e) {

                        }

                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * index selects the output row; the port name is taken from that row's text view at the time
     * of the write.
     */
    private void LadderOutput(int index, Boolean status) {
        // Energized is written as false and off as true; once LadderStart is false every write is
        // off. The write and its 100 ms pause run in turn on the activity's output writer.
        ((MainActivity) getActivity()).writeOutput(OutputTextButton[index].getText(), !(LadderStart && status), 100);
    }

    /**
     * type is the contact type stored in InputButtonStatus: 0 = line (passes the input), 1 = A
     * contact (normally open), 2 = B contact (normally closed, inverted). Any other value returns
     * false and leaves the icon unchanged.
     */
    private Boolean LadderStart(Boolean status, int type, Button btnIn) {

        // Starting from false makes any unlisted type return false.
        Boolean value = false;

        // Lines and A contacts pass the input through and differ only in icon.
        switch (type) {

            case 0: { //LINE
                if (status) {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_2));
                    value = true;
                } else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_1));
                }

                break;
            }
            case 1: { //A접점
                if (status) {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_2));
                    value = true;
                } else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_1));
                }

                break;
            }
            // A B contact inverts its input: a true bit returns false and draws b_sw_1, while a
            // false bit returns true and draws b_sw_2. So b_sw_2 is the icon for a passing B
            // contact.
            case 2: { //B접점
                if (status) {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_1));
                } else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_2));
                    value = true;
                }
                break;
            }

        }

        return value;

    }

    /**
     * Indexed by contact type, this gives that type's idle icon; Reset and InputButtonStatus use
     * it, and UIDefault uses the same three icons directly.
     */
    protected int[] ladderIconSelected = {R.mipmap.line_1, R.mipmap.a_sw_1, R.mipmap.b_sw_2};
    protected String[] outputPortSelectedIndex;
    /**
     * Holds the entry last picked in a port dialog; cancel sets it to an empty string.
     */
    protected String tempIoString = "선택없음";

    /**
     * type is the caller's current status, and the method advances it: 0 becomes 1, 1 becomes 2,
     * and any other value goes back to 0. Example: a tap on a type 1 contact draws b_sw_2 and
     * stores 2. Nothing happens while running.
     */
    private void InputButtonStatus(Button btn, int index, int type) {

        if (!LadderStart) {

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


    protected boolean[] ladderIconSelectedFlag;
    protected int[] ladderIconSelectedIndex;

    /**
     * Index 0 is the empty choice; index k from 1 to 16 is port I(k-1), which the scan pairs with
     * IReceiveData[k-1].
     */
    protected CharSequence[] inputPortItem = {"선택없음", "I00", "I01", "I02", "I03", "I04", "I05", "I06", "I07", "I08", "I09"
            , "I10", "I11", "I12", "I13", "I14", "I15"};

    protected CharSequence[] outputPortItem = {"선택없음", "Q00", "Q01", "Q02", "Q03", "Q04", "Q05", "Q06", "Q07", "Q08", "Q09"
            , "Q10", "Q11", "Q12", "Q13", "Q14", "Q15",};

    /**
     * The dialog opens only when the ladder is stopped and controlFlag is false.
     */
    protected void setInputPortSelect(final Button btn, final int index) {


        if (!LadderStart && !controlFlag) {

            AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
            alt_bld.setTitle("입력포트 선택");

            // The list starts with the empty choice, then adds each port that no input label
            // shows, including this row's own label. Example: with I00 and I03 already taken, the
            // list is the empty choice, then I01, I02 and I04 to I15, which makes 15 entries.
            boolean selectPort = false;
            String str = "선택없음";

            // offer only the ports not already assigned to another input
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

            // The list is split on commas, which works because no port name or the empty choice
            // contains a comma.
            final CharSequence inputItem[] = str.split(",");

            tempIoString = inputItem[0].toString();

            // The first entry starts checked; tapping an entry applies it at once and closes the
            // dialog.
            alt_bld.setSingleChoiceItems(inputItem, 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    tempIoString = inputItem[item].toString();

                    // Choosing the first entry clears the label, so the scan no longer matches
                    // this input to any port.
                    if (tempIoString.equals("선택없음")) {
                        InputTextButton[index].setText("");
                    } else {
                        InputTextButton[index].setText(tempIoString);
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
     * Works like setInputPortSelect, but over the Q ports and the two output labels.
     */
    protected void setOutputPortSelect(final int index) {


        if (!LadderStart && !controlFlag) {

            AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
            alt_bld.setTitle("출력포트 선택");

            boolean selectPort = false;
            String str = "선택없음";

            // offer only the ports not already assigned to another output
            for (int i = 1; i < outputPortItem.length; i++) {

                // OutputText has two slots, the same as OutputTextButton, so every output label is
                // checked.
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

            final CharSequence inputItem[] = str.split(",");

            tempIoString = inputItem[0].toString();

            alt_bld.setSingleChoiceItems(inputItem, 0, new DialogInterface.OnClickListener() {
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
     * The work is posted to the main looper rather than run directly, so it runs after any scan
     * messages already queued there.
     */
    private void UIDefault() {

        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {

                int i;

                for (i = 0; i < InputButton.length; i++) {
                    // There is no default case, so a status outside 0 to 2 leaves the icon as it
                    // is.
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

                // Both outputs are set back to the idle coil icon.
                for (i = 0; i < OutputButton.length; i++) {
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
            // Timer.cancel discards its scheduled task, and no icons are reset because the views
            // are being torn down.
            LadderTimer.cancel();
            ((MainActivity) getActivity()).QReset();
        }
        super.onDestroyView();
    }
}
