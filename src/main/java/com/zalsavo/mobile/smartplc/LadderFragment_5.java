/*
 * Edits and runs page five of a seven-page ladder program: two rungs of two contact slots each,
 * plus four coil slots. Each contact slot has a type (wire, a-contact or b-contact), which a tap
 * on its icon cycles, and an input port picked from a dialog. Each coil slot has an output port
 * picked the same way, and both pickers and type changes work only while the ladder is stopped.
 * Start schedules a Timer task every second whose scan reads the activity socket client's input
 * data, evaluates the rungs on the main thread, redraws icons and sends each coil's state through
 * the activity's writeOutput. Stop, or leaving the page, cancels the timer and resets the display.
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

public class LadderFragment_5 extends Fragment {

    Button NextPage;
    Button PreviousPage;
    protected Button btnControl;
    protected Button btnHome;
    protected Button btnNext;
    protected Button btnPre;
    protected Button btnReset;
    /**
     * Both port pickers open only while this is false.
     */
    protected boolean controlFlag;
    protected int[] ladderIconValue;
    protected boolean[] ladderIconSelectedFlag;
    protected String[] outputPortSelectedIndex;
    protected int[] ladderIconSelectedIndex;
    protected int msg;
    /**
     * Static, so one slot is shared by every instance of this fragment; Start stores a fresh task
     * here and Stop cancels whatever it holds.
     */
    private static TimerTask LadderTimerTask;
    /** The Timer that runs this page's ladder task; stopping cancels it with its thread. */
    private Timer LadderTimer;
    /**
     * Index 0 is the no-selection entry and index k+1 names input port k, so a scan compares
     * inputPortItem[j + 1] with a label to read IReceiveData[j]; for example "I03" sits at index 4
     * and reads IReceiveData[3].
     */
    protected CharSequence[] inputPortItem = {"선택없음", "I00", "I01", "I02", "I03", "I04", "I05", "I06", "I07",
            "I08", "I09", "I10", "I11", "I12", "I13", "I14", "I15"};
    /**
     * Same layout for output ports; the coil picker offers the entries from index 1 that no coil
     * slot already shows.
     */
    protected CharSequence[] outputPortItem = {"선택없음", "Q00", "Q01", "Q02", "Q03", "Q04", "Q05", "Q06", "Q07",
            "Q08", "Q09", "Q10", "Q11", "Q12", "Q13", "Q14", "Q15"};
    /**
     * Holds the last picker choice; both dialogs write it, but the slot labels, not this field,
     * are what the scan reads.
     */
    protected String tempIoString = "선택없음";
    /**
     * Idle icons indexed by contact type 0, 1 and 2; the tap cycle and Reset use them to show a
     * slot's type while stopped.
     */
    protected int[] ladderIconSelected = {R.mipmap.line_1, R.mipmap.a_sw_1, R.mipmap.b_sw_2};
    private GestureDetector gestureScanner;
    private int selectIndex = 0;
    /**
     * One type per contact slot, written only by taps and Reset while stopped, and read by each
     * scan as the type argument of LadderStart.
     */
    private int[] InputButtonStatus = {0, 0, 0, 0}; // a접점:1 b접점:2
    private Button InputButton[] = new Button[4];
    private Button OutputButton[] = new Button[4];
    private String[] InputText = {"", "", "", ""};
    private String[] OutputText = {"", "", "", ""};
    private Button[] InputTextButton = new Button[4];
    private TextView[] OutputTextButton = new TextView[4];
    Fragment fragment;
    /**
     * True while the timer is scheduled; it blocks every editing path, and once cleared it makes
     * LadderOutput pass true for every coil.
     */
    private boolean LadderStart = false;
    /**
     * Per-scan contact results. The elements start null, and each scan sets all four to false
     * before evaluating, so a slot with no matching port reads false. Slots 0 and 1 form the first
     * rung and slots 2 and 3 the second.
     */
    private Boolean[] OutputStatus = new Boolean[4];
    String[] qdata = DataFormat.qdata;

    public LadderFragment_5() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_ladder_fragment_5, container, false);

        // Both page buttons replace this fragment in R.id.content, and the replaced fragment's
        // onDestroyView then stops a running ladder.
        NextPage = (Button) v.findViewById(R.id.p05_btnPageNext);
        NextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment = new LadderFragment_6();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content, fragment);
                ft.commit();
                ((MainActivity) getActivity()).setTitle("Ladder 6/7 Page");
            }
        });

        PreviousPage = (Button) v.findViewById(R.id.p05_btnPagePre);
        PreviousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment = new LadderFragment_4();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content, fragment);
                ft.commit();
                ((MainActivity) getActivity()).setTitle("Ladder 4/7 Page");
            }
        });


        // 라더 값등록

        InputButton[0] = (Button) v.findViewById(R.id.p05_item01);
        // Each icon tap passes the slot's current type so that InputButtonStatus can advance it to
        // the next one.
        InputButton[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputButtonStatus(InputButton[0], 0, InputButtonStatus[0]);
            }
        });

        InputButton[1] = (Button) v.findViewById(R.id.p05_item02);
        InputButton[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputButtonStatus(InputButton[1], 1, InputButtonStatus[1]);
            }
        });

        InputButton[2] = (Button) v.findViewById(R.id.p05_item03);
        InputButton[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputButtonStatus(InputButton[2], 2, InputButtonStatus[2]);
            }
        });

        InputButton[3] = (Button) v.findViewById(R.id.p05_item04);
        InputButton[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputButtonStatus(InputButton[3], 3, InputButtonStatus[3]);
            }
        });


        // Tapping a label opens the input port picker for that slot; the chosen port name becomes
        // the button text that scans match against.
        InputTextButton[0] = (Button) v.findViewById(R.id.p05_item01_text);
        InputTextButton[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputPortSelect(InputTextButton[0], 0);
            }
        });
        InputTextButton[1] = (Button) v.findViewById(R.id.p05_item02_text);
        InputTextButton[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputPortSelect(InputTextButton[1], 1);
            }
        });
        InputTextButton[2] = (Button) v.findViewById(R.id.p05_item03_text);
        InputTextButton[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputPortSelect(InputTextButton[2], 2);
            }
        });
        InputTextButton[3] = (Button) v.findViewById(R.id.p05_item04_text);
        InputTextButton[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputPortSelect(InputTextButton[3], 3);
            }
        });
        OutputTextButton[0] = (TextView) v.findViewById(R.id.p05_item05_text);
        OutputTextButton[1] = (TextView) v.findViewById(R.id.p05_item06_text);
        OutputTextButton[2] = (TextView) v.findViewById(R.id.p05_item07_text);
        OutputTextButton[3] = (TextView) v.findViewById(R.id.p05_item08_text);
        // Labels start empty, which the scan treats as no port; slots 1 and 3 then pass the
        // previous slot's result through.
        OutputTextButton[0].setText("");
        OutputTextButton[1].setText("");
        OutputTextButton[2].setText("");
        OutputTextButton[3].setText("");
        // Text sizes are in scaled pixels: 20 when the activity reports a screen over 9 inches,
        // otherwise 13.
        if (((MainActivity) getActivity()).ScreenInches > 9) {
            for (int i = 0; i < OutputTextButton.length; i++) {
                OutputTextButton[i].setTextSize(20);
            }
        } else {
            for (int i = 0; i < OutputTextButton.length; i++) {
                OutputTextButton[i].setTextSize(13);
            }
        }
        if (((MainActivity) getActivity()).ScreenInches > 9) {
            for (int i = 0; i < InputTextButton.length; i++) {
                InputTextButton[i].setTextSize(20);
            }
        } else {
            for (int i = 0; i < InputTextButton.length; i++) {
                InputTextButton[i].setTextSize(13);
            }
        }
        // Coil taps only pick an output port; the coil's drawn state comes from the scan.
        OutputButton[0] = (Button) v.findViewById(R.id.p05_item05);
        OutputButton[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOutputPortSelect(0);
            }
        });
        OutputButton[1] = (Button) v.findViewById(R.id.p05_item06);
        OutputButton[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOutputPortSelect(1);
            }
        });
        OutputButton[2] = (Button) v.findViewById(R.id.p05_item07);
        OutputButton[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOutputPortSelect(2);
            }
        });
        OutputButton[3] = (Button) v.findViewById(R.id.p05_item08);
        OutputButton[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOutputPortSelect(3);
            }
        });

        final Button Start = (Button) v.findViewById(R.id.p05_btnControl);
        Start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).QReset();
                // QReset runs on every press, before the branch, so it happens both when starting
                // and when stopping.
                if (LadderStart == false) {
                    LadderStart = true;
                    // A fresh task and Timer are made on each start because a cancelled TimerTask
                    // cannot be scheduled again and a cancelled Timer accepts no new tasks.
                    LadderTimerTask = LadderTaskMaker();
                    Start.setBackgroundDrawable(getResources().getDrawable(R.mipmap.stop_button));
                    LadderTimer = new Timer();
                    // Delay 0 runs the first scan at once, then every 1000 ms on the Timer's own
                    // thread, which is why LadderProcess posts its view work to the main looper.
                    LadderTimer.schedule(LadderTimerTask, 0, 1000);   // 라더로직전환
                } else {
                    LadderStart = false;
                    Start.setBackgroundDrawable(getResources().getDrawable(R.mipmap.run_button));
                    // Cancelling the task and its Timer stops further scans.
                    LadderTimerTask.cancel();   // 라더로직 전환
                    LadderTimer.cancel();
                    // UIDefault redraws every contact in the idle icon for its type and every coil
                    // as off.
                    UIDefault();
                }
            }
        });

        Button Reset = (Button) v.findViewById(R.id.p05_btnReset);
        Reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset works only while stopped: it clears all labels, sets every contact back to
                // wire (type 0) and draws every coil off.
                if (LadderStart == false) {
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

    /**
     * Wraps LadderProcess in a new TimerTask; each call returns a task that has not yet been
     * scheduled.
     */
    public TimerTask LadderTaskMaker() {

        return new TimerTask() {
            public void run() {
                LadderProcess();
            }
        };
    }


    /* 라더로직 가동 프로세스 */
    private void LadderProcess() {
        // Runs on the Timer thread. If getActivity() returns null after the fragment detaches, the
        // cast chain throws and the outer catch drops that scan; a scan is also skipped while the
        // socket client is not running.
        try {
            if (((MainActivity) getActivity()).socketClient.isRunning == true) {
                // Use handler to run code on UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // All evaluation sits inside the posted runnable because it reads labels
                        // and redraws views, which must happen on the main thread.
                        OutputStatus[0] = false;
                        OutputStatus[1] = false;
                        OutputStatus[2] = false;
                        OutputStatus[3] = false;
                        try {
                            // For each of the 16 input ports j, a labelled slot takes
                            // IReceiveData[j] when its label equals port j's name, so it is
                            // evaluated at most once per scan. A slot whose label never matches
                            // keeps false, and its icon is left as it was.
                            for (int j = 0; j < 16; j++) {
                                if (inputPortItem[j + 1].equals(InputTextButton[0].getText())) {
                                    OutputStatus[0] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[j], InputButtonStatus[0], InputButton[0]);
                                }
                                // An unlabelled slot 1 is a link in series: it is re-evaluated on
                                // every pass from the current OutputStatus[0]. For example, with
                                // slot 0 an a-contact on I03 and slot 1 an unlabelled wire,
                                // OutputStatus[0] takes IReceiveData[3] at j = 3, and every later
                                // pass copies that value into OutputStatus[1].
                                if (InputTextButton[1].getText().toString().isEmpty()) {
                                    OutputStatus[1] = LadderStart(OutputStatus[0], InputButtonStatus[1], InputButton[1]);
                                } else {
                                    if (inputPortItem[j + 1].equals(InputTextButton[1].getText())) {
                                        OutputStatus[1] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[j], InputButtonStatus[1], InputButton[1]);
                                    }
                                }

                                if (inputPortItem[j + 1].equals(InputTextButton[2].getText())) {
                                    OutputStatus[2] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[j], InputButtonStatus[2], InputButton[2]);
                                }

                                // Slot 3 follows the same rule against slot 2, forming the second
                                // rung.
                                if (InputTextButton[3].getText().toString().isEmpty()) {
                                    OutputStatus[3] = LadderStart(OutputStatus[2], InputButtonStatus[3], InputButton[3]);
                                } else {
                                    if (inputPortItem[j + 1].equals(InputTextButton[3].getText())) {
                                        OutputStatus[3] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[j], InputButtonStatus[3], InputButton[3]);
                                    }

                                }

                            }
                            // A contact with a port of its own is in series with the contacts before it that have one.
                            if (InputTextButton[0].length() > 0 && InputTextButton[1].length() > 0) OutputStatus[1] = OutputStatus[0] && OutputStatus[1];
                            if (InputTextButton[2].length() > 0 && InputTextButton[3].length() > 0) OutputStatus[3] = OutputStatus[2] && OutputStatus[3];
                            // Coils 0 and 1 both follow the first rung's result, OutputStatus[1].
                            // Each branch sends the state through LadderOutput and draws coil_2
                            // for on and coil_1 for off.
                            if (OutputStatus[1] == true) {
                                LadderOutput(0, true);
                                OutputButton[0].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                            } else {
                                LadderOutput(0, false);
                                OutputButton[0].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                            }
                            if (OutputStatus[1] == true) {
                                LadderOutput(1, true);
                                OutputButton[1].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                            } else {
                                LadderOutput(1, false);
                                OutputButton[1].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                            }
                            // Coil 2 follows OutputStatus[3], the end of the second rung.
                            if (OutputStatus[3] == true) {
                                LadderOutput(2, true);
                                OutputButton[2].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                            } else {
                                LadderOutput(2, false);
                                OutputButton[2].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                            }
                            if (OutputStatus[2] == true) {
                                LadderOutput(3, true);
                                OutputButton[3].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                            } else {
                                LadderOutput(3, false);
                                OutputButton[3].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                            }

                        } catch (NullPointerException ex) {
                        }
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Finds the Q port named in OutputTextButton[index] and writes the matching qdata entry. For
     * example, "Q05" matches at i = 5 and writes qdata[5]. The flag passed is false only while
     * running with status true, and true in every other case. Only a slot with a port name produces
     * a write. Each write is followed by a 200 ms sleep on the activity's output writer. An
     * interrupt during the sleep is re-flagged rather than dropped.
     */
    private void LadderOutput(int index, Boolean status) {
        // Energized is written as false and off as true; once LadderStart is false every write is
        // off. The write and its 200 ms pause run in turn on the activity's output writer.
        ((MainActivity) getActivity()).writeOutput(OutputTextButton[index].getText(), !(LadderStart && status), 200);
    }

    /**
     * Evaluates one contact and sets its icon. A wire (0) passes the value through. An a-contact
     * (1) passes when the input is true. A b-contact (2) passes when the input is false. Any other
     * type yields false and leaves the icon unchanged.
     */
    private Boolean LadderStart(Boolean status, int type, Button btnIn) {
        Boolean result = false;
        switch (type) {
            case 0: //wire
                // Icons ending in _2 mark a conducting wire or a-contact, matching coil_2 for an
                // energized coil. B-contacts reverse this and draw b_sw_2 when they conduct, which
                // is also their idle icon in ladderIconSelected and UIDefault.
                if (status == true) {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_2));
                    result = true;
                } else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_1));
                }
                break;
            case 1: //a접점
                if (status == true) {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_2));
                    result = true;
                } else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_1));
                }
                break;
            case 2: //b접점
                if (status == true) {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_1));
                } else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_2));
                    result = true;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Each tap cycles the slot type 0 → 1 → 2 → 0 (wire, a-contact, b-contact). type is the slot's
     * current type. Taps are ignored while the ladder is running, so the type cannot change
     * mid-scan.
     */
    private void InputButtonStatus(Button btn, int index, int type) {
        if (LadderStart == false) {
            // The new icon is ladderIconSelected at the new type; for example type 1 becomes 2 and
            // draws ladderIconSelected[2]. Any type other than 0 or 1 falls to the last branch and
            // returns to wire.
            if (type == 0) {
                btn.setBackgroundDrawable(getResources().getDrawable(ladderIconSelected[1]));
                InputButtonStatus[index] = 1;
            } else {
                if (type == 1) {
                    btn.setBackgroundDrawable(getResources().getDrawable(ladderIconSelected[2]));
                    InputButtonStatus[index] = 2;
                } else {
                    btn.setBackgroundDrawable(getResources().getDrawable(ladderIconSelected[0]));
                    InputButtonStatus[index] = 0;
                }
            }
        }
    }

    // 입력 포트선택
    protected void setInputPortSelect(final Button input, final int inputIndex) {
        // The picker opens only while the ladder is stopped and controlFlag is false; otherwise a
        // tap does nothing.
        if (LadderStart == false) {
            if (controlFlag == false) {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
                alt_bld.setTitle("입력포트 선택");
                boolean tempFlag = false;
                String temp = "선택없음";
                // Builds a comma-joined list of the input ports not shown on any contact label,
                // with the no-selection entry first. The slot's own port is excluded too, so
                // reopening the picker offers a different port or none. For example, with I00 and
                // I05 in use the list has 15 entries: none, then I01 to I04 and I06 to I15.
                for (int i = 1; i < inputPortItem.length; i++) {
                    for (int j = 0; j < InputTextButton.length; j++) {
                        if (InputTextButton[j].getText().equals(inputPortItem[i].toString())) {
                            tempFlag = true;
                        }
                    }
                    if (tempFlag == false) {
                        temp += "," + inputPortItem[i].toString();
                    }
                    tempFlag = false;
                }
                // Splitting on commas works because no port name contains one; index 0 is always
                // the no-selection entry, which setSingleChoiceItems preselects.
                final CharSequence[] inputItem = temp.split(",");
                tempIoString = inputItem[0].toString();
                alt_bld.setSingleChoiceItems(inputItem, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                tempIoString = inputItem[item].toString();
                                // Choosing the no-selection entry clears the label instead of
                                // writing the entry's text, so the scan treats the slot as
                                // unlabelled.
                                if (tempIoString.equals("선택없음")) {
                                    InputTextButton[inputIndex].setText("");
                                } else {
                                    InputTextButton[inputIndex].setText(tempIoString);
                                }
                                dialog.dismiss();
                            }
                        });

                // Cancel leaves the slot's label unchanged.
                alt_bld.setNegativeButton("취소",
                        new DialogInterface.OnClickListener() {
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
    }

    // 출력 포트선택
    protected void setOutputPortSelect(final int outputIndex) {
        if (LadderStart == false) {
            if (controlFlag == false) {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
                alt_bld.setTitle("출력포트 선택");
                boolean tempFlag = false;
                String temp = "선택없음";
                // Same exclusion as the input picker, applied to coil labels, so no two coils can
                // show the same output port.
                for (int i = 1; i < outputPortItem.length; i++) {
                    for (int j = 0; j < OutputText.length; j++) {
                        if (OutputTextButton[j].getText().equals(outputPortItem[i].toString())) {
                            tempFlag = true;
                        }
                    }
                    if (tempFlag == false) {
                        temp += "," + outputPortItem[i].toString();
                    }
                    tempFlag = false;
                }
                final CharSequence[] inputItem = temp.split(",");
                tempIoString = inputItem[0].toString();
                alt_bld.setSingleChoiceItems(inputItem, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                tempIoString = inputItem[item].toString();
                                // As with inputs, the no-selection entry clears the coil label.
                                if (tempIoString.equals("선택없음")) {
                                    OutputTextButton[outputIndex].setText("");
                                } else {
                                    OutputTextButton[outputIndex].setText(tempIoString);

                                }
                                dialog.dismiss();
                            }
                        });

                alt_bld.setNegativeButton("취소",
                        new DialogInterface.OnClickListener() {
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

    }

    /**
     * Posted to the main looper rather than run directly, so it runs after any scan runnable
     * already queued there, and those scans cannot redraw over the idle icons.
     */
    private void UIDefault() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < InputButton.length; i++) {
                    // These icons match ladderIconSelected for each type, so a stopped ladder
                    // looks the same as one being edited.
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
                        default:
                            break;
                    }
                }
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
            // With the flag cleared, any scan still queued on the main thread makes LadderOutput
            // pass true for every coil.
            LadderStart = false;
            // Timer.cancel discards every task scheduled on this Timer, so no further scans run
            // after the view is destroyed.
            LadderTimer.cancel();
            ((MainActivity) getActivity()).QReset();
        }
        super.onDestroyView();
    }
}
