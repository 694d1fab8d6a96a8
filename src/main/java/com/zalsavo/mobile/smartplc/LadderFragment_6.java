/*
 * Edits and runs one page of a ladder program against live inputs, with eight contacts feeding two
 * output coils. Each contact cycles through three types and can take an input port I00–I15, and
 * each coil can take an output port Q00–Q15. All editing is allowed only while stopped. Start
 * schedules a TimerTask that calls LadderProcess once a second; LadderProcess hands the work to
 * the main thread, reads socketClient.IReceiveData, evaluates each contact through LadderStart,
 * joins the contacts into rungs and drives each coil through LadderOutput. The boolean LadderStart
 * is the running flag that every editing handler checks; Stop and onDestroyView clear it.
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

public class LadderFragment_6 extends Fragment {
    Fragment fragment ;
    Button NextPage, PreviousPage;
    protected Button btnPre, btnHome, btnControl, btnReset, btnNext;
    protected boolean controlFlag;
    protected int msg;
    /**
     * Index 0 is the no-port entry that the dialogs turn into an empty label; index n+1 names
     * input port n. The scan therefore compares a label with inputPortItem[idx + 1] to choose
     * IReceiveData[idx], so I03 sits at index 4 and reads IReceiveData[3].
     */
    protected CharSequence[] inputPortItem = {"선택없음", "I00", "I01", "I02", "I03", "I04", "I05",
            "I06", "I07", "I08", "I09", "I10", "I11", "I12", "I13", "I14", "I15"};
    /**
     * Same layout as inputPortItem, with entry 0 as the no-port choice; the chosen label is what
     * LadderOutput sends to writeOutput as the coil's port.
     */
    protected CharSequence[] outputPortItem = {"선택없음", "Q00", "Q01", "Q02", "Q03", "Q04", "Q05",
            "Q06", "Q07", "Q08", "Q09", "Q10", "Q11", "Q12", "Q13", "Q14", "Q15"};
    /**
     * Holds the last choice made in either port dialog, preset to the first list item when a
     * dialog opens and set to "" on cancel; nothing else in this class reads it.
     */
    protected String tempIoString = "선택없음", outputPortSelectedIndex[];
    protected boolean[] ladderIconSelectedFlag;
    protected int[] ladderIconValue, ladderIconSelectedIndex;
    /**
     * Indexed by contact type 0, 1 and 2; each entry is that type's idle icon, the same ones
     * UIDefault draws after a stop.
     */
    protected int[] ladderIconSelected = {R.mipmap.line_1, R.mipmap.a_sw_1, R.mipmap.b_sw_2};
    private GestureDetector gestureScanner;
    private int selectIndex = 0;
    /**
     * Contact type per position: 0 passes its input through, 1 is true when its input is true, 2
     * is true when its input is false. Only the contact icon clicks and Reset change it, and both
     * do so only while stopped.
     */
    private int[] InputButtonStatus = {0,0,0,0,0,0,0,0};
    /**
     * InputButton[i] and InputTextButton[i] belong to the same contact: one is its type icon, the
     * other holds its port label or is empty.
     */
    private Button[] InputButton = new Button[8];
    private Button[] OutputButton = new Button[2];
    private String[] InputText = {"" ,"" ,"" ,"" ,"" ,"" ,"" ,"" ,""};
    private String[] OutputText = {"",""};
    private Button[] InputTextButton = new Button[8];
    /**
     * Port label for each coil; its text is passed unchanged to writeOutput, so a coil without a
     * port sends an empty label.
     */
    private TextView[] OutputTextButton = new TextView[2];
    /**
     * Static, so a single reference is shared by every instance of this class, and each Start
     * replaces it.
     */
    private static TimerTask LadderTimerTask;
    /** The Timer that runs this page's ladder task; stopping cancels it with its thread. */
    private Timer LadderTimer;
    /**
     * True from Start until Stop or onDestroyView. LadderOutput also reads it, so a write made
     * after a stop always turns the output off.
     */
    private boolean LadderStart = false;
    /**
     * Result of each of the eight contacts for the current scan. The entries stay null until the
     * first scan clears them all to false.
     */
    private Boolean[] OutputStatus = new Boolean[8];
    String[] qdata = DataFormat.qdata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View v=inflater.inflate(R.layout.fragment_ladder_fragment_6,container,false);

        NextPage = (Button)v.findViewById(R.id.p06_btnPageNext);
        // Replacing this page destroys its view, and onDestroyView then stops a running ladder
        // before page 7 appears.
        NextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment = new LadderFragment_7();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content, fragment);
                ft.commit();
                ((MainActivity)getActivity()).setTitle("Ladder 7/7 Page");
            }
        });

        PreviousPage = (Button)v.findViewById(R.id.p06_btnPagePre);
        // Works like Next but loads page 5; a running ladder is stopped in the same way through
        // onDestroyView.
        PreviousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment = new LadderFragment_5();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content, fragment);
                ft.commit();
                ((MainActivity)getActivity()).setTitle("Ladder 5/7 Page");
            }
        });

        // Each contact icon passes its own index and the type it has at click time, so every click
        // moves that contact one step along 0 → 1 → 2 → 0.
        InputButton[0] = (Button)v.findViewById(R.id.p06_item01);
        InputButton[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputButtonStatus(InputButton[0], 0,InputButtonStatus[0]);
            }
        });
        InputButton[1] = (Button)v.findViewById(R.id.p06_item02);
        InputButton[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputButtonStatus(InputButton[1], 1,InputButtonStatus[1]);
            }
        });
        InputButton[2] = (Button)v.findViewById(R.id.p06_item03);
        InputButton[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputButtonStatus(InputButton[2], 2,InputButtonStatus[2]);
            }
        });
        InputButton[3] = (Button)v.findViewById(R.id.p06_item04);
        InputButton[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputButtonStatus(InputButton[3], 3,InputButtonStatus[3]);
            }
        });
        InputButton[4] = (Button)v.findViewById(R.id.p06_item05);
        InputButton[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputButtonStatus(InputButton[4], 4,InputButtonStatus[4]);
            }
        });
        InputButton[5] = (Button)v.findViewById(R.id.p06_item06);
        InputButton[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputButtonStatus(InputButton[5], 5,InputButtonStatus[5]);
            }
        });
        InputButton[6] = (Button)v.findViewById(R.id.p06_item07);
        InputButton[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputButtonStatus(InputButton[6], 6,InputButtonStatus[6]);
            }
        });
        InputButton[7] = (Button)v.findViewById(R.id.p06_item08);
        InputButton[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputButtonStatus(InputButton[7], 7,InputButtonStatus[7]);
            }
        });

        // Each label opens the input-port dialog for its own contact index; the label text it
        // receives is what the scan matches against port names.
        InputTextButton[0] = (Button)v.findViewById(R.id.p06_item01_text);
        InputTextButton[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputPortSelect(InputTextButton[0], 0);
            }
        });
        InputTextButton[1] = (Button)v.findViewById(R.id.p06_item02_text);
        InputTextButton[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputPortSelect(InputTextButton[1], 1);
            }
        });
        InputTextButton[2] = (Button)v.findViewById(R.id.p06_item03_text);
        InputTextButton[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputPortSelect(InputTextButton[2], 2);
            }
        });
        InputTextButton[3] = (Button)v.findViewById(R.id.p06_item04_text);
        InputTextButton[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputPortSelect(InputTextButton[3], 3);
            }
        });
        InputTextButton[4] = (Button)v.findViewById(R.id.p06_item05_text);
        InputTextButton[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputPortSelect(InputTextButton[4], 4);
            }
        });
        InputTextButton[5] = (Button)v.findViewById(R.id.p06_item06_text);
        InputTextButton[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputPortSelect(InputTextButton[5], 5);
            }
        });
        InputTextButton[6] = (Button)v.findViewById(R.id.p06_item07_text);
        InputTextButton[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputPortSelect(InputTextButton[6], 6);
            }
        });
        InputTextButton[7] =(Button) v.findViewById(R.id.p06_item08_text);
        InputTextButton[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputPortSelect(InputTextButton[7], 7);
            }
        });

        // Coils start with empty port labels, so LadderOutput sends an empty label until a port is
        // picked.
        OutputTextButton[0] = (TextView)v.findViewById(R.id.p06_item09_text);
        OutputTextButton[1] = (TextView)v.findViewById(R.id.p06_item10_text);
        OutputTextButton[0].setText("");
        OutputTextButton[1].setText("");
        // Labels use text size 20 on screens reported as larger than 9 inches and 13 on smaller
        // ones; output labels are sized first, then input labels.
        if (((MainActivity)getActivity()).ScreenInches > 9.0) {
            for (int idx = 0; idx < OutputTextButton.length; idx++) {
                OutputTextButton[idx].setTextSize(20);
            }
        }else{
            for (int idx = 0; idx < OutputTextButton.length; idx++) {
                OutputTextButton[idx].setTextSize(13);
            }
        }

        if (((MainActivity)getActivity()).ScreenInches > 9.0) {
            for (int idx = 0; idx < InputTextButton.length; idx++) {
                InputTextButton[idx].setTextSize(20);
            }
        }else{
            for (int idx = 0; idx < InputTextButton.length; idx++) {
                InputTextButton[idx].setTextSize(13);
            }
        }


        // A coil click opens the output-port dialog for coil 0 or 1; it has no effect while the
        // ladder runs.
        OutputButton[0] = (Button)v.findViewById(R.id.p06_item09);
        OutputButton[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               setOutputPortSelect(0);
            }
        });
        OutputButton[1] = (Button)v.findViewById(R.id.p06_item10);
        OutputButton[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOutputPortSelect(1);
            }
        });

        // A single button toggles run and stop. QReset is called before either branch, so it runs
        // on both start and stop.
        final Button Start = (Button)v.findViewById(R.id.p06_btnControl);
        Start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).QReset();
                if (LadderStart == false){
                    LadderStart = true;
                    // A fresh TimerTask is built on every start, because a TimerTask that has been
                    // scheduled or cancelled cannot be scheduled again.
                    LadderTimerTask = LadderTaskMaker();
                    Start.setBackgroundDrawable(getResources().getDrawable(R.mipmap.stop_button));
                    // A new Timer is created on each start and cancelled with its task on stop.
                    // The scan runs immediately and then every 1000 ms.
                    LadderTimer = new Timer();
                    LadderTimer.schedule(LadderTimerTask, 0, 1000);
                }else {
                    LadderStart = false;
                    Start.setBackgroundDrawable(getResources().getDrawable(R.mipmap.run_button));
                    // The task and its Timer are both cancelled, and UIDefault then redraws every
                    // contact and coil with its idle icon for its current type.
                    LadderTimerTask.cancel();
                    LadderTimer.cancel();
                    UIDefault();
                }
            }
        });

        // Works only while stopped: every contact goes back to type 0 with no port, and every coil
        // loses its port and shows the de-energized icon.
        final Button Reset = (Button)v.findViewById(R.id.p06_btnReset);
        Reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LadderStart == false){
                for(int idx = 0; idx < InputButton.length ; idx++){
                    InputTextButton[idx].setText("");
                    InputButton[idx].setBackgroundDrawable(getResources().getDrawable(ladderIconSelected[0]));
                    InputButtonStatus[idx] = 0;
                }
                    for(int idx = 0; idx < OutputTextButton.length ; idx++){
                        OutputTextButton[idx].setText("");
                        OutputButton[idx].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                    }
                }
            }
        });


        return v;
    }
    /**
     * Wraps LadderProcess in a new TimerTask, so the scan runs on the Timer's background thread.
     */
    public TimerTask LadderTaskMaker (){
        return new TimerTask() {
            @Override
            public void run() {
                LadderProcess();
            }
        };
    }
    /**
     * Runs on the Timer thread and skips the scan while the socket client is not running. All
     * reading of labels and drawing of icons happens in a runnable posted to the main looper. Any
     * exception is swallowed, so a failed scan is simply dropped and the next tick tries again.
     */
    private void LadderProcess(){
        try {
            if (((MainActivity) getActivity()).socketClient.isRunning) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // All eight results are cleared first, so a contact whose label matches no
                        // port ends the scan false.
                        OutputStatus[0] = false;
                        OutputStatus[1] = false;
                        OutputStatus[2] = false;
                        OutputStatus[3] = false;
                        OutputStatus[4] = false;
                        OutputStatus[5] = false;
                        OutputStatus[6] = false;
                        OutputStatus[7] = false;
                        try {
                            // A contact without an assigned port passes on the result of the contact before it
                            for (int idx = 0; idx < 16; idx++) {
                                // The first contact of rung 1 is set only on the pass whose port
                                // name equals its label; with no label it stays false and its icon
                                // is not redrawn.
                                if (inputPortItem[idx + 1].equals(InputTextButton[0].getText())) {
                                    OutputStatus[0] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[idx], InputButtonStatus[0], InputButton[0]);
                                }
                                // With no port, contact 1 runs contact 0's result through its own
                                // type. This is recomputed on every pass, and the value that
                                // survives comes from pass 15, after contact 0 has had all sixteen
                                // passes to match. For example, contact 0 on I02 with type 1 and
                                // IReceiveData[2] true, plus contact 1 with type 2, gives false.
                                if (InputTextButton[1].getText().toString().isEmpty()) {
                                    OutputStatus[1] = LadderStart(OutputStatus[0], InputButtonStatus[1], InputButton[1]);
                                } else {
                                    if (inputPortItem[idx + 1].equals(InputTextButton[1].getText())) {
                                        OutputStatus[1] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[idx], InputButtonStatus[1], InputButton[1]);
                                    }
                                }


                                // Rung 2 repeats rung 1 with contacts 2 and 3: contact 2 reads its
                                // port, and contact 3 reads its own port or passes contact 2 on.
                                if (inputPortItem[idx + 1].equals(InputTextButton[2].getText())) {
                                    OutputStatus[2] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[idx], InputButtonStatus[2], InputButton[2]);
                                }

                                if (InputTextButton[3].getText().toString().isEmpty()) {
                                    OutputStatus[3] = LadderStart(OutputStatus[2], InputButtonStatus[3], InputButton[3]);
                                } else {
                                    if (inputPortItem[idx + 1].equals(InputTextButton[3].getText())) {
                                        OutputStatus[3] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[idx], InputButtonStatus[3], InputButton[3]);
                                    }
                                }
                                // Contacts 4 and 6 form a parallel pair and are evaluated before 5
                                // and 7 on each pass, so the pass-through cases below see this
                                // pass's value of 4 || 6.
                                if (inputPortItem[idx + 1].equals(InputTextButton[4].getText())) {
                                    OutputStatus[4] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[idx], InputButtonStatus[4], InputButton[4]);
                                }
                                if (inputPortItem[idx + 1].equals(InputTextButton[6].getText())) {
                                    OutputStatus[6] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[idx], InputButtonStatus[6], InputButton[6]);
                                }
                                if (InputTextButton[5].getText().toString().isEmpty()) {
                                    // With no port, contact 5 runs the OR of branches 4 and 6
                                    // through its type. For example, 4 false, 6 true and type 1
                                    // give true.
                                    OutputStatus[5] = LadderStart(OutputStatus[4] || OutputStatus[6], InputButtonStatus[5], InputButton[5]);
                                } else {
                                    if (inputPortItem[idx + 1].equals(InputTextButton[5].getText())) {
                                        OutputStatus[5] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[idx], InputButtonStatus[5], InputButton[5]);
                                    }
                                }
                                if (InputTextButton[7].getText().toString().isEmpty()) {
                                    OutputStatus[7] = LadderStart(OutputStatus[4] || OutputStatus[6], InputButtonStatus[7], InputButton[7]);
                                } else {
                                    if (inputPortItem[idx + 1].equals(InputTextButton[7].getText())) {
                                        OutputStatus[7] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[idx], InputButtonStatus[7], InputButton[7]);
                                    }
                                }

                            }
                            // A contact with a port of its own is in series with the contacts before it that have one.
                            if (InputTextButton[0].length() > 0 && InputTextButton[1].length() > 0) OutputStatus[1] = OutputStatus[0] && OutputStatus[1];
                            // For example, contact 2 on I01 with type 1 and input true, and
                            // contact 3 on I05 with type 2 and input true: contact 3's own result
                            // is false, so the rung result is true && false = false.
                            if (InputTextButton[2].length() > 0 && InputTextButton[3].length() > 0) OutputStatus[3] = OutputStatus[2] && OutputStatus[3];
                            // Contacts 5 and 7 each sit in series after the parallel pair 4/6; the
                            // series is applied only when contact 5 or 7 has a port and 4 or 6 has
                            // one too.
                            if ((InputTextButton[4].length() > 0 || InputTextButton[6].length() > 0) && InputTextButton[5].length() > 0) OutputStatus[5] = (OutputStatus[4] || OutputStatus[6]) && OutputStatus[5];
                            if ((InputTextButton[4].length() > 0 || InputTextButton[6].length() > 0) && InputTextButton[7].length() > 0) OutputStatus[7] = (OutputStatus[4] || OutputStatus[6]) && OutputStatus[7];
                            // Coil 0 is energized when either rung ending at contact 1 or contact
                            // 3 conducts; coil 1 uses the rungs ending at contacts 5 and 7. Each
                            // coil is written on every scan, whether it is on or off.
                            if (OutputStatus[1] || OutputStatus[3]) {
                                LadderOutput(0,true);
                                OutputButton[0].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                            } else {
                                LadderOutput(0,false);
                                OutputButton[0].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                            }

                            if (OutputStatus[5] || OutputStatus[7]) {
                                LadderOutput(1,true);
                                OutputButton[1].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                            } else {
                                LadderOutput(1,false);
                                OutputButton[1].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                            }
                        } catch (NullPointerException e) {

                        }
                    }
                });
            }
        }catch (Exception e){

        }
    }

    /**
     * The channel, 0 or 1, selects which coil's port label is sent.
     */
    private void LadderOutput(int channel, Boolean status) {
        // Energized is written as false and off as true; once LadderStart is false every write is
        // off. The write and its 200 ms pause run in turn on the activity's output writer.
        ((MainActivity) getActivity()).writeOutput(OutputTextButton[channel].getText(), !(LadderStart && status), 200);
    }
    /**
     * Turns an input bit into a contact result according to the contact's type and draws the
     * matching icon. Type 0 passes the bit, type 1 returns it, and type 2 returns its inverse, so
     * a type 2 contact with input false shows b_sw_2 and yields true.
     */
    private Boolean LadderStart(Boolean status,int type,Button btnIn){
        Boolean value = false;
        switch (type){
            case 0:
                if (status) {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_2));
                    value = true;
                }
                else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_1));
                }
                break;
            case 1:
                if (status) {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_2));
                    value = true;
                }
                else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_1));
                }
                break;
            case 2:
                if (status) {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_1));
                }
                else {
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_2));
                    value = true;
                }
                break;
        }
        // Any type other than 0, 1 or 2 yields false and leaves the icon unchanged.
        return value;
    }
    /**
     * Advances a contact one type per click while stopped: 0 → 1 → 2, and any other value goes
     * back to 0. The idle icon for the new type comes from ladderIconSelected.
     */
    private void InputButtonStatus(Button btn,int index,int type){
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
    /**
     * Opens a single-choice dialog of the input ports that are still free, but only while stopped
     * and with controlFlag false; the choice is written straight into the contact's label.
     */
    protected void setInputPortSelect(final Button btn, final int index) {
        if(!LadderStart) {
            if(!controlFlag) {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
                alt_bld.setTitle("입력포트 선택");
                String str = "선택없음";
                boolean selectPort = false;
                // The list keeps only the ports that no contact label shows, and that includes
                // this contact's own port. For example, with I00 and I03 in use, the list is the
                // no-port entry followed by I01, I02, I04 … I15.
                for (int i = 1; i < inputPortItem.length; i++) {
                    for (int j = 0; j < InputTextButton.length; j++) {
                        if(InputTextButton[j].getText().equals(inputPortItem[i].toString())) {
                            selectPort = true;
                        }
                    }
                    if (!selectPort) {
                        str += "," + inputPortItem[i].toString();
                    }
                    selectPort = false;
                }
                // The list is joined with commas and split again; port names contain no commas, so
                // each name becomes exactly one item.
                final CharSequence[] inputItem = str.split(",");
                tempIoString = inputItem[0].toString();
                // Item 0 starts checked. Tapping any item applies it at once and closes the
                // dialog, and the first item clears the label.
                alt_bld.setSingleChoiceItems(inputItem, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        tempIoString = inputItem[item].toString();
                        if (tempIoString.equals("선택없음")){
                            InputTextButton[index].setText("");
                        }else{
                            InputTextButton[index].setText(tempIoString);
                        }
                        dialog.dismiss();
                    }

                });
                // Cancel leaves the label as it was and only resets tempIoString.
                alt_bld.setNegativeButton("취소", new DialogInterface.OnClickListener() {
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
     * Works like setInputPortSelect but for a coil: it lists the output ports not already shown on
     * either coil label and writes the choice into that coil's label.
     */
    protected void setOutputPortSelect(final int index) {
        if(!LadderStart) {
            if(!controlFlag) {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
                alt_bld.setTitle("출력포트 선택");
                String str = "선택없음";
                boolean selectPort = false;
                for (int i = 1; i < outputPortItem.length; i++) {
                    // The inner loop is bounded by OutputText's length, which, like
                    // OutputTextButton's, is 2; the two arrays must keep the same length.
                    for (int j = 0; j < OutputText.length; j++) {
                        if(OutputTextButton[j].getText().equals(outputPortItem[i].toString())) {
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
                alt_bld.setSingleChoiceItems(inputItem, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        tempIoString = inputItem[item].toString();
                        if (tempIoString.equals("선택없음")){
                            OutputTextButton[index].setText("");
                        }else{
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
                AlertDialog alert = alt_bld.create();
                alert.show();
            }
        }
    }

    /**
     * Posts to the main looper and redraws each contact with the idle icon for its current type
     * and each coil as de-energized; ports and types stay as they are.
     */
    private void UIDefault() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (int idx = 0; idx < InputButton.length; idx++) {
                    switch (InputButtonStatus[idx]) {
                        case 0:
                            InputButton[idx].setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_1));
                            break;
                        case 1:
                            InputButton[idx].setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_1));
                            break;
                        case 2:
                            InputButton[idx].setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_2));
                            break;
                    }
                }
                for (int idx = 0; idx < OutputButton.length; idx++) {
                    OutputButton[idx].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        // Leaving the page while the ladder runs stops it as Stop does: no more scans, outputs off.
        if (LadderStart) {
            LadderStart = false;
            // Cancelling the Timer also discards its scheduled task. UIDefault is not called here
            // because the views are being torn down.
            LadderTimer.cancel();
            ((MainActivity) getActivity()).QReset();
        }
        super.onDestroyView();
    }
}
