/*
 * Runs one editable ladder-logic page with six input contacts and two output coils, and scans the
 * contacts against the activity's received input states once a second while started. While
 * stopped, tapping a contact cycles its type, tapping its label picks an input port through a
 * dialog, and tapping a coil picks an output port; Reset clears all of these. Start schedules a
 * TimerTask whose scans post to the main looper, evaluate each contact with LadderStart, combine
 * the results into two rungs, and send each coil's state through LadderOutput. Stop cancels the
 * Timer and redraws idle icons through UIDefault, and destroying the view while running also
 * cancels it. The LadderStart field locks every editing path and decides whether a write can send
 * an energized value.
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

public class LadderFragment_7 extends Fragment {
    Button NextPage, PreviousPage;
    /**
     * Holds the page most recently built by a navigation button before it replaces this fragment.
     */
    Fragment fragment;
    private GestureDetector gestureScanner;
    protected boolean controlFlag;
    protected Button btnControl, btnReset, btnHome, btnPre, btnNext;
    /**
     * Index 0 is the none entry, and entry i + 1 names input i, so a label reading I05 (index 6)
     * is read from IReceiveData[5] during a scan.
     */
    protected CharSequence[] inputPortItem = new CharSequence[]{"선택없음", "I00", "I01", "I02", "I03", "I04", "I05", "I06", "I07",
            "I08", "I09", "I10", "I11", "I12", "I13", "I14", "I15"};
    /**
     * Same layout as inputPortItem for the output ports offered by setOutputPortSelect; the chosen
     * text is what LadderOutput later passes to writeOutput.
     */
    protected CharSequence[] outputPortItem = new CharSequence[]{"선택없음", "Q00", "Q01", "Q02", "Q03", "Q04", "Q05", "Q06", "Q07",
            "Q08", "Q09", "Q10", "Q11", "Q12", "Q13", "Q14", "Q15"};
    protected int[] ladderIconValue, ladderIconSelectedIndex;
    protected boolean[] ladderIconSelectedFlag;
    protected String[] outputPortSelectedIndex;
    /**
     * Set to the dialog's first item when a dialog opens, to the picked item on a tap, and to an
     * empty string on cancel; scans read the labels, not this field.
     */
    protected String tempIoString = "선택없음";
    /**
     * Idle icons indexed by the same type codes as InputButtonStatus, used when a type is cycled
     * and when Reset returns contacts to a line.
     */
    protected int[] ladderIconSelected = new int[]{R.mipmap.line_1, R.mipmap.a_sw_1, R.mipmap.b_sw_2};
    protected int msg;
    private int selectIndex = 0;
    /**
     * Contact type per input button, cycled 0, 1, 2, 0 by taps while stopped and set back to 0 by
     * Reset; scans pass it to LadderStart to pick the contact's rule and icon.
     */
    private int[] InputButtonStatus = new int[]{0, 0, 0, 0, 0, 0}; // 1 : 열림, 2 : 닫힘
    private Button[] InputButton = new Button[6], OutputButton = new Button[2];
    private String[] InputText = new String[]{"", "", "", "", "", "", ""}, OutputText = new String[]{"", ""};
    private Button[] InputTextButton = new Button[6];
    private TextView[] OutputTextButton = new TextView[2];
    private static TimerTask LadderTimerTask;
    /** The Timer that runs this page's ladder task; stopping cancels it with its thread. */
    private Timer LadderTimer;
    /**
     * True from Start until Stop or view destruction; while true, contact types, ports and Reset
     * are locked, and LadderOutput can send an energized value.
     */
    private boolean LadderStart = false;
    /**
     * Per-contact results of the current scan, indexed like InputButton; the two rungs are built
     * from these after the port loop.
     */
    private Boolean[] OutputStatus = new Boolean[6];

    String[] qdata = DataFormat.qdata;

    public LadderFragment_7() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflates the page, marks the activity's LadderStatus flag, and wires every control; the
        // scans later redraw the buttons found here.
        View v = inflater.inflate(R.layout.fragment_ladder_fragment_7, container, false);
        ((MainActivity) getActivity()).LadderStatus = true;

        // 다음 Page 버튼
        NextPage = (Button) v.findViewById(R.id.p07_btnPageNext);
        // Pages wrap: the page after this last one is the first ladder page, which replaces this
        // fragment in the content container.
        NextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment = new LadderFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content, fragment);
                ft.commit();
                ((MainActivity) getActivity()).setTitle("Ladder 1/7 Page");
            }
        });

        // 이전 Page 버튼
        PreviousPage = (Button) v.findViewById(R.id.p07_btnPagePre);
        // Goes back to page 6 by replacing this fragment in the same container.
        PreviousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment = new LadderFragment_6();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content, fragment);
                ft.commit();
                ((MainActivity) getActivity()).setTitle("Ladder 6/7 Page");
            }
        });

        // Each contact button passes its own index and its current type, so InputButtonStatus can
        // store the next type in the matching slot.
        InputButton[0] = (Button) v.findViewById(R.id.p07_item01);
        InputButton[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputButtonStatus(InputButton[0], 0, InputButtonStatus[0]);
            }
        });

        InputButton[1] = (Button) v.findViewById(R.id.p07_item02);
        InputButton[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputButtonStatus(InputButton[1], 1, InputButtonStatus[1]);
            }
        });

        InputButton[2] = (Button) v.findViewById(R.id.p07_item03);
        InputButton[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputButtonStatus(InputButton[2], 2, InputButtonStatus[2]);
            }
        });

        InputButton[3] = (Button) v.findViewById(R.id.p07_item04);
        InputButton[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputButtonStatus(InputButton[3], 3, InputButtonStatus[3]);
            }
        });

        InputButton[4] = (Button) v.findViewById(R.id.p07_item05);
        InputButton[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputButtonStatus(InputButton[4], 4, InputButtonStatus[4]);
            }
        });

        InputButton[5] = (Button) v.findViewById(R.id.p07_item06);
        InputButton[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputButtonStatus(InputButton[5], 5, InputButtonStatus[5]);
            }
        });

        // Each label button opens the input-port dialog for its index; the chosen port name
        // becomes the label text that scans match against inputPortItem.
        InputTextButton[0] = (Button) v.findViewById(R.id.p07_item01_text);
        InputTextButton[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInputPortSelect(InputTextButton[0], 0);
            }
        });
        InputTextButton[1] = (Button) v.findViewById(R.id.p07_item02_text);
        InputTextButton[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInputPortSelect(InputTextButton[1], 1);
            }
        });
        InputTextButton[2] = (Button) v.findViewById(R.id.p07_item03_text);
        InputTextButton[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInputPortSelect(InputTextButton[2], 2);
            }
        });
        InputTextButton[3] = (Button) v.findViewById(R.id.p07_item04_text);
        InputTextButton[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInputPortSelect(InputTextButton[3], 3);
            }
        });
        InputTextButton[4] = (Button) v.findViewById(R.id.p07_item05_text);
        InputTextButton[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInputPortSelect(InputTextButton[4], 4);
            }
        });
        InputTextButton[5] = (Button) v.findViewById(R.id.p07_item06_text);
        InputTextButton[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInputPortSelect(InputTextButton[5], 5);
            }
        });


        // Output labels start empty, so neither coil has a port until one is picked.
        OutputTextButton[0] = (TextView) v.findViewById(R.id.p07_item07_text);
        OutputTextButton[1] = (TextView) v.findViewById(R.id.p07_item08_text);

        OutputTextButton[0].setText("");
        OutputTextButton[1].setText("");

        // Screens larger than 9 inches get 20 sp label text, all others 13 sp; the input labels
        // below follow the same rule.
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


        // Coil buttons only open the output-port dialog; their icons are set by scans, Reset and
        // UIDefault.
        OutputButton[0] = (Button) v.findViewById(R.id.p07_item07);
        OutputButton[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOutputPortSelect(0);
            }
        });

        OutputButton[1] = (Button) v.findViewById(R.id.p07_item08);
        OutputButton[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOutputPortSelect(1);
            }
        });

        // Toggles the run; QReset on the activity is called on every tap, before either the start
        // or the stop branch.
        final Button Start = (Button) v.findViewById(R.id.p07_btnControl);
        Start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).QReset();

                if (LadderStart == false) {
                    LadderStart = true;
                    // A new task is built on each start, since a cancelled TimerTask cannot be
                    // scheduled again.
                    LadderTimerTask = LadderTaskMaker();
                    Start.setBackgroundDrawable(getResources().getDrawable(R.mipmap.stop_button));
                    // First scan runs immediately, then one scan every 1000 ms. Stopping cancels
                    // the task and the Timer; each start creates a new Timer.
                    LadderTimer = new Timer();
                    LadderTimer.schedule(LadderTimerTask, 0, 1000);
                } else {
                    LadderStart = false;
                    Start.setBackgroundDrawable(getResources().getDrawable(R.mipmap.run_button));
                    // Cancelling ends further scans; a scan already queued on the main looper
                    // still runs, but with LadderStart false its writes send the off value, and
                    // UIDefault is queued after it so the idle icons land last.
                    LadderTimerTask.cancel();
                    LadderTimer.cancel();
                    UIDefault();
                }
            }
        });

        // Reset works only while stopped.
        Button Reset = (Button) v.findViewById(R.id.p07_btnReset);
        Reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LadderStart == false) {
                    for (int i = 0; i < InputButton.length; i++) {
                        InputTextButton[i].setText("");
                        InputButton[i].setBackgroundDrawable(getResources().getDrawable(
                                ladderIconSelected[0]));
                        // Type 0 makes each contact a plain line again, matching the line_1 icon
                        // drawn just above.
                        InputButtonStatus[i] = 0;
                    }

                    // Output labels are cleared too, so both coils lose their ports and show the
                    // idle coil icon.
                    for (int i = 0; i < OutputTextButton.length; i++) {
                        OutputTextButton[i].setText("");
                        OutputButton[i].setBackgroundDrawable(getResources().getDrawable(
                                R.mipmap.coil_1));
                    }
                }
            }
        });

        return v;
    }

    /**
     * The task runs on the Timer's own thread, which is why LadderProcess moves all view work onto
     * the main looper.
     */
    public TimerTask LadderTaskMaker() {
        return new TimerTask() {
            @Override
            public void run() {
                LadderProcess();
            }
        };
    }

    /*//////////////////////////
     *
     * 래더 운전 실행부분
	 *
     */
    private void LadderProcess() {
        // A scan only happens while the activity's socket client reports isRunning; any exception
        // thrown during this check is swallowed and that tick is skipped.
        try {
            if (((MainActivity) getActivity()).socketClient.isRunning) {
                // All label reads, icon changes and output writes of a scan run in this one
                // main-looper task.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Setting every slot to false first gives unassigned contacts an open
                        // result and keeps the Boolean slots non-null before they are unboxed by
                        // the || and && below.
                        OutputStatus[0] = false;
                        OutputStatus[1] = false;
                        OutputStatus[2] = false;
                        OutputStatus[3] = false;
                        OutputStatus[4] = false;
                        OutputStatus[5] = false;

                        try {
                            // Walks the 16 input ports; a contact whose label matches port i takes
                            // IReceiveData[i] through LadderStart, which also redraws its icon,
                            // while a label matching no port leaves its slot false and its icon
                            // unchanged.
                            for (int i = 0; i < 16; i++) {
                                // Contacts 0 and 2 read their ports directly; they are the two
                                // branches that feed contact 1.
                                if (inputPortItem[i + 1].equals(InputTextButton[0].getText())) {
                                    OutputStatus[0] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[0], InputButton[0]);
                                }
                                if (inputPortItem[i + 1].equals(InputTextButton[2].getText())) {
                                    OutputStatus[2] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[2], InputButton[2]);
                                }
                                // With no port of its own, contact 1 takes the OR of contacts 0
                                // and 2 as its input, so it passes their result on through its own
                                // type; it is recomputed on every pass, and the pass at i = 15
                                // sees the final values of 0 and 2.
                                if (InputTextButton[1].getText().toString().isEmpty()) {
                                    OutputStatus[1] = LadderStart((OutputStatus[0] || OutputStatus[2]), InputButtonStatus[1], InputButton[1]);
                                } else if (inputPortItem[i + 1].equals(InputTextButton[1].getText())) {
                                    OutputStatus[1] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[1], InputButton[1]);
                                }

                                if (inputPortItem[i + 1].equals(InputTextButton[3].getText())) {
                                    OutputStatus[3] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[3], InputButton[3]);
                                }
                                if (inputPortItem[i + 1].equals(InputTextButton[4].getText())) {
                                    OutputStatus[4] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[4], InputButton[4]);
                                }
                                // Contact 5 with no port passes contact 4's result through its own
                                // type in the same way.
                                if (InputTextButton[5].getText().toString().isEmpty()) {
                                    OutputStatus[5] = LadderStart((OutputStatus[4]), InputButtonStatus[5], InputButton[5]);
                                } else if (inputPortItem[i + 1].equals(InputTextButton[5].getText())) {
                                    OutputStatus[5] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i], InputButtonStatus[5], InputButton[5]);
                                }

                            }
                            // A contact with a port of its own is in series with the contacts before it that have one.
                            if ((InputTextButton[0].length() > 0 || InputTextButton[2].length() > 0) && InputTextButton[1].length() > 0) OutputStatus[1] = (OutputStatus[0] || OutputStatus[2]) && OutputStatus[1];
                            // When contacts 4 and 5 both have ports they are ANDed, e.g. 4 true
                            // and 5 false leave 5 false.
                            if (InputTextButton[4].length() > 0 && InputTextButton[5].length() > 0) OutputStatus[5] = OutputStatus[4] && OutputStatus[5];
                            // Coil 0 energizes when contact 1 or contact 2 passes; e.g. contact 0
                            // an a contact on I00 with I00 on, contact 1 a plain line with no port
                            // and contact 2 unassigned give 0 true, then 1 true by passthrough, so
                            // coil 0 gets coil_2 and LadderOutput(0, true).
                            if (OutputStatus[1] || OutputStatus[2]) {
                                LadderOutput(0, true);
                                OutputButton[0].setBackgroundDrawable(getResources().getDrawable(
                                        R.mipmap.coil_2));
                            } else {
                                LadderOutput(0, false);
                                OutputButton[0].setBackgroundDrawable(getResources().getDrawable(
                                        R.mipmap.coil_1));
                            }

                            // Coil 1 energizes when contact 3 or contact 5 passes, with contact 5
                            // already combined with contact 4 above.
                            if (OutputStatus[3] || OutputStatus[5]) {
                                LadderOutput(1, true);
                                OutputButton[1].setBackgroundDrawable(getResources().getDrawable(
                                        R.mipmap.coil_2));
                            } else {
                                LadderOutput(1, false);
                                OutputButton[1].setBackgroundDrawable(getResources().getDrawable(
                                        R.mipmap.coil_1));
                            }
                        } catch (NullPointerException n) {
                        }
                    }
                });
            }
        } catch (Exception E) {
        }
    }

    /*//////////////////////////
     *
     * 출력부분
	 *
     */

    private void LadderOutput(int index, Boolean status) {
        // Energized is written as false and off as true; once LadderStart is false every write is
        // off. The write and its 200 ms pause run in turn on the activity's output writer.
        ((MainActivity) getActivity()).writeOutput(OutputTextButton[index].getText(), !(LadderStart && status), 200);
    }

    /*//////////////////////////
     *
     * 버튼 작동부분
	 *
     */
    private Boolean LadderStart(Boolean status, int type, Button btnIn) {
        // Starts false, so the default branch and every non-passing case return false.
        Boolean value = false;

        // type is the contact type from InputButtonStatus: 0 is a plain line, 1 an a contact
        // (passes when the input is on), 2 a b contact (passes when the input is off). Any other
        // value returns false.
        switch (type) {
            // Each case also redraws btnIn, so during a scan the icon shows both the contact's
            // type and whether it passes.
            case 0:
                if (status) {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(
                            R.mipmap.line_2));
                    value = true;
                } else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(
                            R.mipmap.line_1));
                }
                break;
            case 1:
                if (status) {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(
                            R.mipmap.a_sw_2));
                    value = true;
                } else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(
                            R.mipmap.a_sw_1));
                }
                break;
            // A b contact draws b_sw_1 when its input is on and b_sw_2, its passing icon, when the
            // input is off.
            case 2:
                if (status) {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(
                            R.mipmap.b_sw_1));
                } else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(
                            R.mipmap.b_sw_2));
                    value = true;
                }
                break;

            default:
                break;
        }
        return (value);
    }

    /**
     * Cycles a contact's type only while stopped: type 0 becomes 1, 1 becomes 2, and 2 or any
     * other value becomes 0, each with the idle icon for the new type.
     */
    private void InputButtonStatus(Button btn, int index, int type) {
        if (LadderStart == false) {
            if (type == 0) {
                btn.setBackgroundDrawable(getResources().getDrawable(
                        this.ladderIconSelected[1]));
                InputButtonStatus[index] = 1;
            } else if (type == 1) {
                btn.setBackgroundDrawable(getResources().getDrawable(
                        this.ladderIconSelected[2]));
                InputButtonStatus[index] = 2;
            } else {
                btn.setBackgroundDrawable(getResources().getDrawable(
                        this.ladderIconSelected[0]));
                InputButtonStatus[index] = 0; // Default Line
            }
        }
    }

    /*//////////////////////////
     *
     * 입력 PORT 선택
	 *
     */

    protected void setInputPortSelect(final Button btn, final int index) {
        // The dialog opens only while stopped and while controlFlag is false; otherwise the tap
        // does nothing.
        if (LadderStart == false) {
            if (controlFlag == false) {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
                alt_bld.setTitle("입력포트 선택");

                String str = "선택없음";
                boolean selectPort = false;
                // Builds a comma-joined list of the none entry plus every port no input label
                // shows yet, so this dialog never offers a port another contact holds; e.g. with
                // I00 and I03 taken it lists 선택없음, I01, I02, I04 through I15. This label's own
                // port is left out too, so picking the none entry is how it is cleared.
                for (int i = 1; i < inputPortItem.length; i++) {
                    for (int j = 0; j < InputTextButton.length; j++) {
                        if (InputTextButton[j].getText().equals(inputPortItem[i].toString())) {
                            selectPort = true;
                        }
                    }
                    if (selectPort == false) {
                        str = str + "," + inputPortItem[i].toString();
                    }
                    selectPort = false;
                }

                // Split back into items; index 0 is always the none entry because the string
                // starts with it.
                final CharSequence[] inputItem = str.split(",");

                tempIoString = inputItem[0].toString();
                // Preselects the none entry; a tap on any item applies it at once and closes the
                // dialog.
                alt_bld.setSingleChoiceItems(inputItem, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int item) {
                                tempIoString = inputItem[item].toString();
                                if (tempIoString.equals("선택없음")) {
                                    InputTextButton[index].setText("");
                                } else {
                                    InputTextButton[index].setText(tempIoString);
                                }

                                dialog.dismiss();
                            }
                        });
                // Cancel leaves the label as it was.
                alt_bld.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tempIoString = "";
                        dialog.dismiss();
                    }
                });
                final AlertDialog alert = alt_bld.create();
                alert.show();
            }
        }
    }


    /**
     * Output-port counterpart of setInputPortSelect, with the same lock and the same list rules,
     * applied to the two coil labels.
     */
    protected void setOutputPortSelect(final int index) {
        if (LadderStart == false) {
            if (controlFlag == false) {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
                alt_bld.setTitle("출력포트 선택");
                String str = "선택없음";
                boolean selectPort = false;

                for (int i = 1; i < outputPortItem.length; i++) {
                    // OutputText has two slots, matching the two coil labels it bounds here.
                    for (int j = 0; j < OutputText.length; j++) {
                        if (OutputTextButton[j].getText().equals(outputPortItem[i].toString())) {
                            selectPort = true;
                        }
                    }

                    if (selectPort == false) {
                        str = str + "," + outputPortItem[i].toString();
                    }
                    selectPort = false;
                }

                final CharSequence[] inputItem = str.split(",");
                tempIoString = inputItem[0].toString();
                alt_bld.setSingleChoiceItems(inputItem, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int item) {

                                tempIoString = inputItem[item].toString();

                                if (tempIoString.equals("선택없음")) {
                                    // An empty label leaves the coil with no port, so later scans
                                    // pass empty text to writeOutput for it.
                                    OutputTextButton[index].setText("");
                                } else {
                                    OutputTextButton[index].setText(tempIoString);
                                }
                                dialog.dismiss();
                            }
                        });
                alt_bld.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tempIoString = "";
                        dialog.dismiss();
                    }
                });
                final AlertDialog alert = alt_bld.create();
                alert.show();
            }
        }
    }

    /*//////////////////////////
     *
     * 정지 시 기본 화면으로 그리기
	 *
     */
    private void UIDefault() {
        // Redraws each contact with the idle icon for its type (line_1, a_sw_1 or b_sw_2, the same
        // icons LadderStart draws when the input is off) and each coil as coil_1; it is posted so
        // it runs on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < InputButton.length; i++) {
                    switch (InputButtonStatus[i]) {
                        case 0:
                            InputButton[i].setBackgroundDrawable(getResources().getDrawable(
                                    R.mipmap.line_1));
                            break;
                        case 1:
                            InputButton[i].setBackgroundDrawable(getResources().getDrawable(
                                    R.mipmap.a_sw_1));
                            break;
                        case 2:
                            InputButton[i].setBackgroundDrawable(getResources().getDrawable(
                                    R.mipmap.b_sw_2));
                            break;
                        default:

                            break;
                    }
                }

                for (int i = 0; i < OutputButton.length; i++) {
                    OutputButton[i].setBackgroundDrawable(getResources().getDrawable(
                            R.mipmap.coil_1));
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Leaving the page while the ladder runs stops it as Stop does: no more scans, outputs off.
        if (LadderStart) {
            LadderStart = false;
            // Cancelling the Timer discards the scheduled scan task, so no later tick starts
            // another scan.
            LadderTimer.cancel();
            ((MainActivity) getActivity()).QReset();
        }
        super.onDestroyView();
    }
}
