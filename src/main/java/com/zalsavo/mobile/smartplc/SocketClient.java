/*
 * Keeps one TCP connection to a controller and mirrors its inputs, outputs and analog readings
 * into public arrays. connect starts a daemon thread that opens the socket with a three-second
 * timeout, creates the shared output stream, sets isRunning and then starts a receive thread. That
 * thread reads replies and, when a read returns 34 bytes, decodes bytes 32 and 33 into
 * IReceiveData, QReceiveData or MReceiveData according to byte 14. readData and writeData build
 * request frames and pass them to sendMessage, which writes each one from a new thread. disconnect
 * clears isRunning and releases the threads, the stream and the socket, so connect can be called
 * again.
 */
package com.zalsavo.mobile.smartplc;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketClient implements EventListener {

    public static String[] QData = new String[16];

    public Handler mHandler;
    /**
     * Target address and port, read by connect_thread on each attempt, so a change takes effect
     * only at the next connect.
     */
    String strIP = "192.168.16.100";
    int nPort = 2004;
    /**
     * Null until connect_thread creates it, and null again after a failed connect or a disconnect;
     * connect, readData and writeData test it to decide whether to act.
     */
    private Socket socket = null;
	/**
	 * Shared by every sendMessage call; it is set only after the socket connects, and disconnect
	 * sets it back to null.
	 */
	private BufferedOutputStream out = null;
    private connect_thread connect_thread = null;
    private receive_thread receive_thread = null;
    /**
     * Loop condition of receive_thread; it becomes true only after a successful connect, and
     * disconnect clears it.
     */
    public boolean isRunning = false;//연결이 되어있는지.

    /**
     * Sixteen input bits from the last input reply: index i holds bit i of byte 32 for i below 8,
     * and bit i-8 of byte 33 otherwise, where bit 0 is the least significant.
     */
    public Boolean[] IReceiveData = {false,false,false,false,false,false,false,false,false,false,false,false,false, false,false,false};
    /**
     * Sixteen output bits, laid out the same way as IReceiveData.
     */
    public Boolean[] QReceiveData = {false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false};
    /**
     * Analog readings formatted with two decimals, one slot each for reply kinds 48 to 51; each
     * slot holds "0" until its first reply arrives.
     */
    public String[] MReceiveData = {"0","0","0","0"};

    /**
     * Row 0 holds the last input bytes and row 1 the last output bytes, each as an eight-character
     * binary string.
     */
    public String[][] IOData = {{"00000000","00000000","00000000"},{"00000000","00000000","00000000"}};

    //연결 관련 메세지
    String ConnectStatusMessage = "Connection failed";

    private Runnable showUpdate = new Runnable(){
        public void run() {
            Log.w("AT250", "Handler 수신 데이터:");
        }
    };

    /**
     * Adds this instance to EventHandler's listeners, so that onEvent receives its events.
     */
    public SocketClient() {
        //현재 객체를 이벤트 리스너로 등록합니다.
        EventHandler.addListener(this);
    }

    //간단한 토스트 메세지용
    public void ConnectText(Context applicationContext){
        // Shows whatever text connect_thread stored last, so a call made right after connect can
        // still show the failure text while the attempt is under way.
        Toast.makeText(applicationContext, ConnectStatusMessage, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onEvent(String event) {
        // Only EVENT_A is recognised and every other string is ignored; a null event would throw
        // here.
        if(event.equals("EVENT_A")) {
            Log.w("AT250", "데이터 이벤트:");
        }
    }


    //연결 시도를 만들고 연결관련 스레드를 시작합니다.
    public void connect()
	{
		// Once connect_thread has created the socket, further calls do nothing; after a failure or
		// a disconnect the field is null again and a new attempt starts.
		if (socket == null) {
			Log.w("AT250", "초기연결");
	        connect_thread = new connect_thread();
	        // Marked as a daemon so a pending connect does not keep the JVM from exiting.
	        connect_thread.setDaemon(true);
	        connect_thread.start();
		} else {
			Log.w("AT250", "이미 연결됨");
		}
	}

    //바이트 값을 2진수 String로 반환합니다.
    public String byteToBinaryString(byte n) {
        // Bit k of n sets character 7-k, so the string reads from the most significant bit down:
        // 0x05 gives "00000101" and -128 gives "10000000", because only the low eight bits of the
        // promoted int are tested.
        StringBuilder sb = new StringBuilder("00000000");
        for (int bit = 0; bit < 8; bit++) {
            if (((n >> bit) & 1) > 0) {
                sb.setCharAt(7 - bit, '1');
            }
        }
        return sb.toString();
    }

    //Q 상태 리턴용. 타입과 관계없이 Q 상태를 돌려준다.
    public boolean DataValue(String MType,int position){

        // position must be between 0 and 15, otherwise the array access throws
        // ArrayIndexOutOfBoundsException.
        return QReceiveData[position];

    }


    private class connect_thread extends Thread
	{
		@Override
		public void run() {
			Log.w("AT250", "Connect 시작됨");
			int timeout = 3000; //3초안에 응답이 없으면 소켓을 버린다.
            SocketAddress socketAddress = new InetSocketAddress(strIP, nPort);
            // Assigned before connecting, so that a call to connect() in the meantime sees a
            // non-null socket and does not start a second attempt.
            socket = new Socket();
			try {
                socket.connect(socketAddress,timeout);
                Log.w("AT250", "소켓 연결중");
			} catch (Exception e) {
                Log.w("AT250", "소켓 연결 실패");
                ConnectStatusMessage = "Connection failed";
                e.printStackTrace();
                if (socket != null) {
                    // Setting the field to null lets a later connect() start over; the unconnected
                    // Socket object is simply dropped.
                    socket = null;
                }
			}
            if(socket != null) {
                try {
                    // If this fails, out stays null and later sends are dropped.
                    out = new BufferedOutputStream( socket.getOutputStream() );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set before the receive thread starts, because its loop ends at once while this
                // flag is false.
                isRunning = true;

                receive_thread = new receive_thread();
                receive_thread.setDaemon(true);
                receive_thread.start();

                ConnectStatusMessage = "Connection complete";
                Log.w("AT250", "소켓 연결완료");
            }
		}
	}
	
	private class receive_thread extends Thread {
		InputStream is = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		/**
		 * Byte count of the latest read, or -1 at the end of the stream.
		 */
		int bufferSize = 0;

		@Override
		public void run() {
			try {
				is = socket.getInputStream();
				bis = new BufferedInputStream(is);
				baos = new ByteArrayOutputStream(); //수신 데이터 버퍼

				// A reply is decoded only when a single read returns exactly 34 bytes; reads of
				// any other length are logged and then cleared by the reset at the end of the
				// pass.
				byte[] data=new byte[4096];
				while(isRunning) {
					bufferSize = bis.read(data); //버퍼로 수신된 길이를 리턴
					Log.w("AT250", "수신 사이즈:"+ Integer.toString(bufferSize));
					// If read returns -1 at end of stream, write throws on the negative length and
					// the catch below ends the loop and drops the connection; that is how a closed
					// peer stops this thread.
					baos.write(data, 0, bufferSize); //버퍼에 붙임
                    Log.w("AT250", "ByteArrayOutputStream:"+Integer.toString(baos.toByteArray().length));
					Log.w("AT250", "수신 데이터:"+ DataTypeConversion.byteArrayToStringTypeHex(baos.toByteArray()));

                    if(bufferSize == 34){ //14번째 데이터 값으로 타입 구분.


                        byte[] bytedata = baos.toByteArray(); //데이터를 모으기 위해 잠시 받는다.

                        byteToBinaryString(bytedata[32]);
                        byteToBinaryString(bytedata[33]);

                        byte[] adcData = new byte[2];

                        // Byte 14 tells what the reply carries: 16 means input bits, 32 output
                        // bits, and 48 to 51 one analog channel each; any other value leaves every
                        // array unchanged.
                        switch (bytedata[14]) {
                            case 16://I


                                IOData[0][0] = byteToBinaryString(bytedata[32]);
                                IOData[0][1] = byteToBinaryString(bytedata[33]);

                                Log.w("AT250", "I:"+IOData[0][0] +" "+IOData[0][1]);

                                //상태는 7부터 0까지
                                for(int i =0; i< 8; i++) {
                                    // Character 7-i holds bit i, so byte 32 = 0x05 sets indices 0
                                    // and 2 to true and the other indices from 0 to 7 to false.
                                    if (IOData[0][0].charAt(7 - i) == '0') {
                                        IReceiveData[i] = false;
                                    } else {
                                        IReceiveData[i] = true;
                                    }
                                    if (IOData[0][1].charAt(7 - i) == '0') {
                                        IReceiveData[i+8] = false;
                                    } else {
                                        IReceiveData[i+8] = true;
                                    }
                                }

                                break;
                            case 32://Q

                                IOData[1][0] = byteToBinaryString(bytedata[32]);
                                IOData[1][1] = byteToBinaryString(bytedata[33]);

                                Log.w("AT250", "Q:"+IOData[1][0] +" "+IOData[1][1]);

                                // DataValue answers from these, in the same order as IReceiveData.
                                for(int i =0; i< 8; i++) {
                                    QReceiveData[i] = IOData[1][0].charAt(7 - i) != '0';
                                    QReceiveData[i+8] = IOData[1][1].charAt(7 - i) != '0';
                                }
                                break;
                            case 48://ADC 100



                                adcData[0] = bytedata[32];
                                adcData[1] = bytedata[33];




                                DataTypeConversion.byteArrayToHex(adcData);
                                // The two bytes are parsed as base-16 text and scaled by 0.0234: a
                                // value of 1000 gives 23.4, which is stored as "23.40", with the
                                // decimal separator taken from the default locale.
                                int adcint = Integer.parseInt(DataTypeConversion.byteArrayToHexString(adcData), 16);

                                float adcValue = adcint*0.0234F;

                                MReceiveData[0] = String.format("%.2f", adcValue);

                                Log.w("AT250", "ADC 100 수신 데이터:" + adcValue);
                                break;
                            case 49://ADC 200

                                adcData[0] = bytedata[32];
                                adcData[1] = bytedata[33];

                                DataTypeConversion.byteArrayToHex(adcData);
                                // Same conversion as for kind 48, stored in slot 1.
                                adcint = Integer.parseInt(DataTypeConversion.byteArrayToHexString(adcData), 16);

                                adcValue = adcint*0.0234F;

                                MReceiveData[1] = String.format("%.2f", adcValue);




                                Log.w("AT250", "ADC 200 수신 데이터:" + adcValue);
                                break;
                            case 50://ADC 300

                                adcData[0] = bytedata[32];
                                adcData[1] = bytedata[33];

                                DataTypeConversion.byteArrayToHex(adcData);
                                // Same conversion, stored in slot 2.
                                adcint = Integer.parseInt(DataTypeConversion.byteArrayToHexString(adcData), 16);

                                adcValue = adcint*0.0234F;

                                MReceiveData[2] = String.format("%.2f", adcValue);



                                Log.w("AT250", "ADC 300 수신 데이터:" + adcValue);
                                break;
                            case 51://ADC 400

                                adcData[0] = bytedata[32];
                                adcData[1] = bytedata[33];

                                DataTypeConversion.byteArrayToHex(adcData);
                                // Same conversion, stored in slot 3.
                                adcint = Integer.parseInt(DataTypeConversion.byteArrayToHexString(adcData), 16);

                                adcValue = adcint*0.0234F;

                                MReceiveData[3] = String.format("%.2f", adcValue);


                                Log.w("AT250", "ADC 400 수신 데이터:" + adcValue);
                                break;
                        }

                    }

					// Reset after every read, so nothing carries over and each decode sees only
					// the bytes of the current read.
					baos.reset(); //수신받은거 클리어
				}
			} catch (Exception e) {
                Log.w("AT250", "소켓 단절");
				e.printStackTrace();
				// The peer went away (disconnect() clears isRunning first): release the socket so
				// that isRunning is false and connect can try again.
				if (isRunning) disconnect();
			}
		}
	}

    //데이터 전송용
    byte InvokeIndex = 0x00;
    /**
     * Builds a read request for one address string and sends it asynchronously; slot goes at
     * offset 14, the same position the receive thread switches on. While connected, the 10 ms
     * sleeps before and after the send block the calling thread for at least 20 ms and space out
     * successive requests.
     */
    public void readData(byte slot, String sPLCAddr){

        if (socket != null) {
		
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}

        // APP에서 전송하는 메시지의 프레임번호이며, 1씩 증가하며 최대값인 0xFF 이후로는 0으로 초기화되는 값이다. 
            
            if(InvokeIndex == 0xFF)
                InvokeIndex = 0x00;
            
            // 32 fixed bytes plus the address text, so a five-character address gives a frame
            // length of 37.
            int data_length = 32+sPLCAddr.length();
            JByte frame = new JByte(data_length);

            frame.append(DataTypeConversion.stringToByteArray("LSIS-XGT"));     //0~7
            frame.append(DataFormat.company_id2);   //8~9
            frame.append(DataFormat.plc_info);      //10~11
            frame.append((byte) 0xA0);              //12
            frame.append((byte) 0x33);              //13


            frame.append(slot);                     //14
            frame.append(InvokeIndex);              //15
            frame.append(DataFormat.length);        //16~17

            frame.append((byte) 0x00);              //18
            frame.append((byte) 0x00);              //19

            frame.append(DataFormat.command_read);  //20~21
            frame.append(DataFormat.data_type);     //22~23
            frame.append(DataFormat.reserved);      //24~25
            frame.append(DataFormat.block_no);      //26~27
            // The address length goes in two bytes ahead of the address text.
            frame.append(DataTypeConversion.intToByteArray(sPLCAddr.length(),2));   //28~29
            frame.append(DataTypeConversion.stringToByteArray(sPLCAddr));      //30~ 가변데이터
            frame.append(DataFormat.data_count);    //var

            sendMessage(frame, data_length);
            // Advanced only after the frame has been handed to sendMessage, so this frame carries
            // the value from before the increment.
            InvokeIndex++; //아이디를 증가
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
    }

    /**
     * Sends a write of one boolean value to an address; byte 14 is fixed at 0x20, and the frame is
     * two bytes longer than a read frame to hold the value. The invoke index is placed in the
     * frame but not advanced here.
     */
    public void writeData(String sPLCAddr, Boolean Status){

        if (socket != null) {

            try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
            
            // APP에서 전송하는 메시지의 프레임번호이며, 1씩 증가하며 최대값인 0xFF 이후로는 0으로 초기화되는 값이다. 
            if(InvokeIndex == 0xFF)
                InvokeIndex = 0x00;

            // 고정 길이 32 + 주소값 길이 + 2
            int data_length = 32+sPLCAddr.length()+2;
            JByte frame = new JByte(data_length);

            frame.append(DataTypeConversion.stringToByteArray("LSIS-XGT"));     //0~7
            frame.append(DataFormat.company_id2);   //8~9
            frame.append(DataFormat.plc_info);      //10~11
            frame.append((byte) 0xA0);              //12
            frame.append((byte) 0x33);              //13
            frame.append((byte) 0x20);              //14
            frame.append(InvokeIndex);              //15
            frame.append(DataFormat.length);        //16~17

            frame.append((byte) 0x00);              //18
            frame.append((byte) 0x00);              //19

            frame.append(DataFormat.command_write);  //20~21
            frame.append(DataFormat.data_type);     //22~23
            frame.append(DataFormat.reserved);      //24~25
            frame.append(DataFormat.block_no);      //26~27
            frame.append(DataTypeConversion.intToByteArray(sPLCAddr.length(),2));   //28~29
            frame.append(DataTypeConversion.stringToByteArray(sPLCAddr));      //30~
            frame.append(DataFormat.data_count);    //var
            
            // write_data entry 0 is used for true and entry 1 for false; a null Status throws when
            // it is unboxed here.
            if(Status)
                frame.append(DataFormat.write_data[0]); //var
            else
                frame.append(DataFormat.write_data[1]); //var

            sendMessage(frame, data_length);

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}

        }
    }



	//별도 스레드에서 바이트 배열을 전송
    public void sendMessage(final JByte sData, final int length)
	{
        // The thread sends this call's own frame on the stream as it is now; with no stream yet (a
        // connect still under way) or any more (after disconnect) the frame is dropped.
        final BufferedOutputStream stream = out;
        if (stream == null) return;
        // Write failures are only printed, and the caller receives no result.
        Thread t = new Thread(new Runnable(){
            public void run() {
                try {
                    stream.write(sData.toByteArray( length ));
                    stream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
	}

    //소켓을 닫는다.
    public void disconnect() {
        Log.w("AT250", "스트림&소켓닫기");
        try
        {
            // Cleared first, so that the receive loop and its catch treat what follows as a
            // deliberate close and do not call disconnect again.
            isRunning = false;

            if (receive_thread != null && receive_thread.isAlive()) {
                // Interrupting a thread does not unblock a socket read; closing the socket below
                // is what makes the pending read throw and end the loop.
                receive_thread.interrupt();
                receive_thread = null;
            }
            if (connect_thread != null && connect_thread.isAlive()) {
                connect_thread.interrupt();
                connect_thread = null;
            }
            if (out != null) {
                // Flushes any buffered bytes before closing the stream, which also closes the
                // socket's output side.
                out.flush();
                out.close();
                out = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        }
        catch (IOException e) {
            // The socket reference is dropped even when closing fails, so a later connect can
            // still start over.
            socket = null;
            e.printStackTrace();
        }
    }
}
