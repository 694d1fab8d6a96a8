/*
 * Edits and runs one page of a four-rung ladder program. Each rung has an input contact and an
 * output coil. Tapping a contact cycles its type, and dialogs pick its port, I00 to I15, and the
 * coil's port, Q00 to Q15. Editing is possible only while stopped. Start schedules a task on a
 * Timer every second. Each tick, if the activity's socket client is running, posts a scan to the
 * main thread. The scan evaluates each contact against the received input data, paints its icon,
 * and drives every coil through the activity's writeOutput. Start, Stop, Reset, the scan and
 * onDestroyView all share the LadderStart flag and the per-slot contact types.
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

/**
 * Page 3 of seven: the page buttons replace it in R.id.content with page 2 or 4 and set the
 * matching title.
 */
public class LadderFragment_3 extends Fragment {

    protected Button btnControl,btnNext,btnPre,btnReset,btnHome;
    Button NextPage,PreviousPage;
    Fragment fragment;
    protected int msg;
    private GestureDetector gestureScanner; // 제스쳐 리스너

    protected int[] ladderIconValue, ladderIconSelectedIndex;
    protected boolean[] ladderIconSelectedFlag;
    /**
     * Index 0 is the no-selection entry, so port Ik sits at index k+1; the scan relies on this
     * offset to pair a label with IReceiveData[k], and both dialogs start listing at index 1.
     */
    protected CharSequence[] inputPortItem = {"선택없음","I00","I01","I02","I03","I04","I05","I06","I07","I08","I09","I10","I11","I12","I13","I14","I15",};
    protected CharSequence[] outputPortItem = {"선택없음","Q00","Q01","Q02","Q03","Q04","Q05","Q06","Q07","Q08","Q09","Q10","Q11","Q12","Q13","Q14","Q15",};
    protected String[] outputPortSelectedIndex;
    protected String tempIoString = "선택없음";
    protected boolean controlFlag;
    /**
     * Indexed by contact type: the icon each type shows while stopped, 0 plain line, 1 A contact,
     * 2 B contact; UIDefault paints the same three.
     */
    protected int[] ladderIconSelected = {
            R.mipmap.line_1,R.mipmap.a_sw_1,R.mipmap.b_sw_2,
    };

    private int selectIndex = 0;

    // 입력 접점 종류 (0: 선, 1: A접점, 2: B접점)
    private int[] InputButtonStatus = {0,0,0,0};

    private Button[] InputButton = new Button[4];
    private Button[] OutputButton = new Button[4];

    private String[] InputText = {"","","",""};
    private String[] OutputText = {"","","",""};

    private Button[] InputTextButton = new Button[4];
    private TextView[] OutputTextButton = new TextView[4];

    /**
     * True from a Start press until the next Stop or onDestroyView; while true, contact taps, both
     * port dialogs and Reset do nothing.
     */
    private boolean LadderStart = false;
    /**
     * Per-rung contact results for one scan; the elements start as null but are set to false at
     * the top of every scan before being read, so the OR test never unboxes a null.
     */
    private Boolean[] OutputStatus = new Boolean[4];

    /**
     * Static, so it is shared by every instance of this page; Start stores a fresh task here each
     * run because a TimerTask that was scheduled or cancelled cannot be scheduled again.
     */
    private static TimerTask LadderTimerTask;
    /** The Timer that runs this page's ladder task; stopping cancels it with its thread. */
    private Timer LadderTimer;

    String[] qdata = DataFormat.qdata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_ladder_fragment_3, container, false);
        ((MainActivity)getActivity()).LadderStatus = true;

        NextPage = (Button) v.findViewById(R.id.p03_btnPageNext);
        // Replacing this fragment destroys its view, so onDestroyView stops a running ladder
        // before the next page appears.
        NextPage.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                fragment = new LadderFragment_4();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content, fragment);
                ft.commit();
                ((MainActivity)getActivity()).setTitle("Ladder 4/7 Page");
            }
        });

        PreviousPage = (Button) v.findViewById(R.id.p03_btnPagePre);
        PreviousPage.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                fragment = new LadderFragment_2();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content, fragment);
                ft.commit();
                ((MainActivity)getActivity()).setTitle("Ladder 2/7 Page");
            }
        });

        // 접점 1번부터 4번 추가
        InputButton[0] = (Button) v.findViewById(R.id.p03_item01);
        // Each contact button passes its slot index and its current type; InputButtonStatus then
        // stores and paints the next type.
        InputButton[0].setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {

                InputButtonStatus(InputButton[0],0,InputButtonStatus[0]);
            }
        });
        InputButton[1] = (Button) v.findViewById(R.id.p03_item02);
        InputButton[1].setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                InputButtonStatus(InputButton[1],1,InputButtonStatus[1]);
            }
        });
        InputButton[2] = (Button) v.findViewById(R.id.p03_item03);
        InputButton[2].setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                InputButtonStatus(InputButton[2],2,InputButtonStatus[2]);
            }
        });
        InputButton[3] = (Button) v.findViewById(R.id.p03_item04);
        InputButton[3].setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                InputButtonStatus(InputButton[3],3,InputButtonStatus[3]);
            }
        });

        // Tapping a label opens the input port dialog for that slot; the chosen port name becomes
        // the label text that each scan compares against.
        InputTextButton[0] = (Button) v.findViewById(R.id.p03_item01_text);
        InputTextButton[0].setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                setInputPortSelect(InputTextButton[0],0);
            }
        });
        InputTextButton[1] = (Button) v.findViewById(R.id.p03_item02_text);
        InputTextButton[1].setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                setInputPortSelect(InputTextButton[1],1);
            }
        });
        InputTextButton[2] = (Button) v.findViewById(R.id.p03_item03_text);
        InputTextButton[2].setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                setInputPortSelect(InputTextButton[2],2);
            }
        });
        InputTextButton[3] = (Button) v.findViewById(R.id.p03_item04_text);
        InputTextButton[3].setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                setInputPortSelect(InputTextButton[3],3);
            }
        });



        // Output labels are plain text views chosen by tapping the coil buttons below; their text
        // is the port name LadderOutput passes to writeOutput.
        OutputTextButton[0] = (TextView)v.findViewById(R.id.p03_item05_text);
        OutputTextButton[1] = (TextView)v.findViewById(R.id.p03_item06_text);
        OutputTextButton[2] = (TextView)v.findViewById(R.id.p03_item07_text);
        OutputTextButton[3] = (TextView)v.findViewById(R.id.p03_item08_text);

        OutputTextButton[0].setText("");
        OutputTextButton[1].setText("");
        OutputTextButton[2].setText("");
        OutputTextButton[3].setText("");

        // Screens the activity reports as larger than 9 inches get 20 sp labels, others 13 sp; the
        // one-argument setTextSize uses sp units.
        if(((MainActivity)getActivity()).ScreenInches > 9){

            for(int i=0;i<OutputTextButton.length;i++){
                OutputTextButton[i].setTextSize(20);
            }

        }else{

            for(int i=0;i<OutputTextButton.length;i++){
                OutputTextButton[i].setTextSize(13);
            }
        }

        if(((MainActivity)getActivity()).ScreenInches > 9){

            for(int i=0;i<InputTextButton.length;i++){
                InputTextButton[i].setTextSize(20);
            }

        }else{

            for(int i=0;i<InputTextButton.length;i++){
                InputTextButton[i].setTextSize(13);
            }
        }

        // Tapping a coil opens the output port dialog for that slot.
        OutputButton[0] = (Button) v.findViewById(R.id.p03_item05);
        OutputButton[0].setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                setOutputPortSelect(0);
            }
        });
        OutputButton[1] = (Button) v.findViewById(R.id.p03_item06);
        OutputButton[1].setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                setOutputPortSelect(1);
            }
        });
        OutputButton[2] = (Button) v.findViewById(R.id.p03_item07);
        OutputButton[2].setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                setOutputPortSelect(2);
            }
        });
        OutputButton[3] = (Button) v.findViewById(R.id.p03_item08);
        OutputButton[3].setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                setOutputPortSelect(3);
            }
        });


        // Every press calls QReset first, on both start and stop. Start schedules a new task on a
        // new Timer with no delay and a 1000 ms period. Stop cancels both and repaints the
        // idle icons.
        final Button Start = (Button) v.findViewById(R.id.p03_btnControl);
        Start.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                ((MainActivity)getActivity()).QReset();
                if(!LadderStart){
                    LadderStart = true;

                    // A fresh Timer is also needed, since a cancelled Timer cannot schedule again.
                    LadderTimerTask = LadderTaskMaker();
                    Start.setBackgroundDrawable(getResources().getDrawable(R.mipmap.stop_button));
                    LadderTimer = new Timer();
                    // Delay 0 runs the first scan at once on the Timer thread; later scans follow
                    // every 1000 ms.
                    LadderTimer.schedule(LadderTimerTask, 0, 1000);
                }else{
                    LadderStart = false;
                    Start.setBackgroundDrawable(getResources().getDrawable(R.mipmap.run_button));
                    // Cancelling stops later ticks, but a scan already posted to the main thread
                    // may still run; its writes go out as off because LadderStart is already
                    // false, and UIDefault posts after it on the same queue, so the idle icons are
                    // painted last.
                    LadderTimerTask.cancel();
                    LadderTimer.cancel();
                    UIDefault();
                }
            }
        });

        Button Reset = (Button) v.findViewById(R.id.p03_btnReset);
        Reset.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {

                // Reset only works while stopped. It clears the port labels and turns every
                // contact back to the plain line icon, with the contact type set to 0, and every
                // coil to the idle coil icon.
                if(!LadderStart){
                    for(int i = 0;i<InputButton.length;i++){
                        InputTextButton[i].setText("");
                        InputButton[i].setBackgroundDrawable(getResources().getDrawable(ladderIconSelected[0]));
                        InputButtonStatus[i] = 0;
                    }

                    for(int i = 0;i<OutputTextButton.length;i++){
                        OutputTextButton[i].setText("");
                        OutputButton[i].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                    }
                }
            }
        });

        return v;
    }

    /**
     * Wraps LadderProcess in a new TimerTask on each call, as Start needs one per run.
     */
    public TimerTask LadderTaskMaker(){

        return new TimerTask() {
            @Override
            public void run() {
                // UI 변경은 LadderProcess 에서 메인 스레드 핸들러로 처리한다.
                LadderProcess();
            }
        };
    }

    // 여기가 래더 다이렉트 알고리즘 처리하는 곳이이다.~ ///////////////////////////////////////////////////////////////////
    private void LadderProcess(){
        // Runs on the Timer thread; the outer catch swallows any exception, such as one from
        // getActivity() returning null after the fragment detaches, so a failing tick does not
        // escape into the Timer thread.
        try {
            // Scans only while the activity's socket client reports running; otherwise the tick
            // leaves icons and outputs unchanged.
            if (((MainActivity) getActivity()).socketClient.isRunning) {

                // The scan runs on the main thread because it reads label text and sets view
                // backgrounds.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        OutputStatus[0] = false;
                        OutputStatus[1] = false;
                        OutputStatus[2] = false;
                        OutputStatus[3] = false;

                        try {
                            // For each input index i, a slot whose label equals inputPortItem[i+1]
                            // takes its result from IReceiveData[i]; a slot labelled I05 reads
                            // IReceiveData[5]. Port names are distinct, so at most one i matches a
                            // label; an empty label matches none, so its result stays false and
                            // its icon is left as is.
                            for(int i = 0;i<16;i++){

                                if(inputPortItem[i+1].equals(InputTextButton[0].getText())){
                                    OutputStatus[0] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i],InputButtonStatus[0],InputButton[0]);
                                }
                                if(inputPortItem[i+1].equals(InputTextButton[1].getText())){
                                    OutputStatus[1] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i],InputButtonStatus[1],InputButton[1]);
                                }
                                if(inputPortItem[i+1].equals(InputTextButton[2].getText())){
                                    OutputStatus[2] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i],InputButtonStatus[2],InputButton[2]);
                                }
                                if(inputPortItem[i+1].equals(InputTextButton[3].getText())){
                                    OutputStatus[3] = LadderStart(((MainActivity) getActivity()).socketClient.IReceiveData[i],InputButtonStatus[3],InputButton[3]);
                                }
                            }

                            // Every coil follows the same value, the OR of all four rung results:
                            // with slots 0 and 2 false and slot 1 true, all four coils are written
                            // on and shown as coil_2; with all four false, each is written off and
                            // shown as coil_1.
                            for(int j=0;j<OutputButton.length;j++){

                                if(OutputStatus[0] || OutputStatus[1] || OutputStatus[2] || OutputStatus[3]){
                                    LadderOutput(j,true);
                                    OutputButton[j].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_2));
                                }else{
                                    LadderOutput(j,false);
                                    OutputButton[j].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                                }
                            }
                        }catch (NullPointerException e){}

                    }

                });
            }
        }catch (Exception e){}
    }

    /**
     * The slot's label text is sent as the port name, so a slot with no chosen port sends an empty
     * label.
     */
    private void LadderOutput(int index, Boolean status) {
        // Energized is written as false and off as true; once LadderStart is false every write is
        // off. The write and its 200 ms pause run in turn on the activity's output writer.
        ((MainActivity) getActivity()).writeOutput(OutputTextButton[index].getText(), !(LadderStart && status), 200);
    }

    /**
     * Evaluates one contact, paints its icon and returns whether it conducts: types 0 and 1
     * conduct when the input is true, type 2 when it is false; any other type paints nothing and
     * returns false. A null status throws NullPointerException on unboxing, which the scan
     * catches.
     */
    private Boolean LadderStart(Boolean status,int type,Button btnIn){

        Boolean value = false;

        switch (type){
            case 0:
                if(status){
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_2));
                    value = true;
                }else{
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_1));
                }
                break;
            case 1:
                if(status){
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_2));
                    value = true;
                }else{
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_1));
                }
                break;
            case 2:
                if(status){
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_1));
                }else{
                    btnIn.setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_2));
                    value = true;
                }
                break;
        }
        return value;
    }

    /**
     * Each tap while stopped cycles the contact type 0 → 1 → 2 → 0 and shows the matching icon.
     * type is the current type passed in by the caller.
     */
    private void InputButtonStatus(Button btn,int index,int type){

        // Ignored while running so contact types stay fixed between scans; type 2 or any other
        // value wraps back to 0.
        if(!LadderStart){

            if(type == 0){
                btn.setBackgroundDrawable(getResources().getDrawable(ladderIconSelected[1]));
                InputButtonStatus[index] = 1;
            }else if(type == 1){
                btn.setBackgroundDrawable(getResources().getDrawable(ladderIconSelected[2]));
                InputButtonStatus[index] = 2;
            }else{
                btn.setBackgroundDrawable(getResources().getDrawable(ladderIconSelected[0]));
                InputButtonStatus[index] = 0;
            }
        }
    }

    protected void setInputPortSelect(final Button btn,final int index){

        // Opens only while stopped and while controlFlag is false.
        if((!LadderStart && !controlFlag)){

            AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
            alt_bld.setTitle("입력포트 선택");
            String str = "선택없음";
            boolean selectPort = false;

            // Builds a comma-joined list of the no-selection entry plus every input port not on
            // any of the four labels, this slot's own included, so no port is used twice on the
            // page; with I00 and I03 taken the list is 선택없음,I01,I02,I04 and on through I15.
            for(int i = 1;i<inputPortItem.length;i++){

                    for(int j=0;j<InputTextButton.length;j++){
                        if(InputTextButton[j].getText().equals(inputPortItem[i].toString())){
                            selectPort = true;
                        }
                    }

                    if(!selectPort){
                        str += "," + inputPortItem[i].toString();
                    }

                selectPort = false;
            }

            // Split back into dialog items; index 0 is always the no-selection entry and is the
            // one preselected.
            final CharSequence[] inputItem = str.split(",");
            tempIoString = inputItem[0].toString();

            alt_bld.setSingleChoiceItems(inputItem, 0, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int item) {

                    // Picking the no-selection entry clears the label, which detaches the slot
                    // from every input.
                    tempIoString = inputItem[item].toString();

                    if(tempIoString.equals("선택없음")){
                        InputTextButton[index].setText("");
                    }else{
                        InputTextButton[index].setText(tempIoString);
                    }
                    dialog.dismiss();// 누르면 바로 닫히는 형태
                }
            });

            alt_bld.setNegativeButton("취소", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog,int which) {

                    // Cancelling leaves the label as it was.
                    tempIoString = "";
                    dialog.dismiss(); // 누르면 팝업창 종료
                }
            });

            AlertDialog alert = alt_bld.create();
            alert.show();
        }
    }


    protected void setOutputPortSelect(final int index){

        // Same pattern as the input dialog, listing output ports not on any output label; the
        // inner loop bound OutputText.length equals OutputTextButton.length, both 4.
        if((!LadderStart && !controlFlag)){

            AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
            alt_bld.setTitle("출력포트 선택");
            String str = "선택없음";
            boolean selectPort = false;

            for(int i = 1;i<outputPortItem.length;i++){

                for(int j=0;j<OutputText.length;j++){
                    if(OutputTextButton[j].getText().equals(outputPortItem[i].toString())){
                        selectPort = true;
                    }
                }

                if(!selectPort){
                    str += "," + outputPortItem[i].toString();
                }

                selectPort = false;
            }

            final CharSequence[] inputItem = str.split(",");
            tempIoString = inputItem[0].toString();

            alt_bld.setSingleChoiceItems(inputItem, 0, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int item) {

                    tempIoString = inputItem[item].toString();

                    // Choosing the no-selection entry clears the label, so LadderOutput then sends
                    // an empty name for this slot.
                    if(tempIoString.equals("선택없음")){
                        OutputTextButton[index].setText("");
                    }else{
                        OutputTextButton[index].setText(tempIoString);
                    }

                    dialog.dismiss();// 누르면 바로 닫히는 형태
                }
            });

            alt_bld.setNegativeButton("취소", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog,int which) {

                    tempIoString = "";
                    dialog.dismiss(); // 누르면 팝업창 종료
                }
            });

            AlertDialog alert = alt_bld.create();
            alert.show();
        }
    }

    /**
     * Posts to the main thread so Stop can call it regardless of thread; repaints each contact
     * with the idle icon for its stored type and every coil as coil_1, leaving labels and types
     * untouched.
     */
    private void UIDefault(){

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for(int n = 0;n<InputButton.length;n++){
                    switch (InputButtonStatus[n]){
                        case 0:
                            InputButton[n].setBackgroundDrawable(getResources().getDrawable(R.mipmap.line_1));
                            break;
                        case 1:
                            InputButton[n].setBackgroundDrawable(getResources().getDrawable(R.mipmap.a_sw_1));
                            break;
                        case 2:
                            InputButton[n].setBackgroundDrawable(getResources().getDrawable(R.mipmap.b_sw_2));
                            break;
                    }
                }

                for(int n = 0;n<OutputButton.length;n++){
                    OutputButton[n].setBackgroundDrawable(getResources().getDrawable(R.mipmap.coil_1));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Leaving the page while the ladder runs stops it as Stop does: no more scans, outputs off.
        if (LadderStart) {
            // Clearing the flag before cancelling means any scan still queued sends its writes as
            // off.
            LadderStart = false;
            LadderTimer.cancel();
            ((MainActivity) getActivity()).QReset();
        }
        super.onDestroyView();
    }
}
