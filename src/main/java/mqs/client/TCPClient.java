/*
 * Sends one request to the server and reports the first reply line to a Handler, from a thread
 * that runs once. The constructor fixes the address from Common.ip and Common.port. run connects,
 * writes Common.sendMsg and reads one line. Its finally block sends exactly one Message, whose
 * what is state and whose obj is result. State 1 carries the line, 2 means the stream closed
 * before a line arrived, and 0 covers failures, with the exception text when one was thrown.
 */
package mqs.client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class TCPClient extends Thread {
	Handler mHandler;

	String line;
	StringBuffer sb;
	SocketAddress socketAddress;
	InputStreamReader inputStreamReader;
	/**
	 * Each instance has its own socket, so a request never closes another's.
	 */
	Socket socket=null;
	private BufferedReader bufferedReader = null;
	private BufferedWriter bufferedWriter = null;
	final private int connection_timeout = 3000;
	Message msg;

	Boolean loop;
	int state = 0;
	String result;
	
	String Tag="TCPClient";

	public TCPClient(Handler h) {
		mHandler = h;
		state = 0;
		// The address is resolved here, so later changes to Common.ip affect only new clients.
		socketAddress = new InetSocketAddress(Common.ip, Common.port);
	}

	public void run() {
		
		try {
			socket = new Socket();
			// 각종 속성 설정
			socket.setSoTimeout(this.connection_timeout);
			socket.setSoLinger(true, this.connection_timeout);
			socket.connect(this.socketAddress, this.connection_timeout);
			bufferedWriter = new BufferedWriter(new OutputStreamWriter(
					socket.getOutputStream(), "EUC-KR"));
			// Requests are encoded as EUC-KR, while replies are decoded with the platform default
			// charset.
			inputStreamReader = new InputStreamReader(socket.getInputStream());
			bufferedReader = new BufferedReader(inputStreamReader);

			if (socket.isConnected()) {
				if (bufferedWriter != null) {
					bufferedWriter.write(Common.sendMsg);
					bufferedWriter.flush();
					Log.wtf(Tag, "전송 : sendMsg");
					
					line=bufferedReader.readLine();
					
					if (line != null){
						Log.wtf(Tag, "수신:" + line);
						state = 1;
						result = line;
					}
					else {
						state = 2;
						result = "수신 실패";
					} 
					
				}
			} else {
				Log.e(Tag, "서버연결 안됨");
			}
		} catch (Exception e) {
			state = 0;
			result = e.toString();
			Log.e(Tag, result);
		} finally {
			
			// The message is sent before the streams close, so the handler may run while cleanup
			// is still in progress.
			msg = Message.obtain(mHandler, state, result);
			mHandler.sendMessage(msg);
			try {
				if (bufferedWriter != null) {
					bufferedWriter.close();
					bufferedWriter = null;
				}
				if (bufferedReader != null) {
					bufferedReader.close();
					bufferedReader = null;
				}
				if (socket != null) {
					socket.close();
					socket = null;
				}
				
			} catch (Exception e) {
				Log.e(Tag, e.toString());
			}
		}
	}

}
