/*
 * Sends a free-text quiz answer typed into msgT to the server and reports the reply. The send
 * button checks the id, seat, server IP and the text through Common, stores "p_" plus the text in
 * Common.sendMsg, shows a spinner and starts a daemon TCPClient thread that is handed
 * questionHandler. questionHandler dismisses the spinner and maps the reply code and the server's
 * "p_" reply to a toast, a vibration or the end of the activity. Unlike the multiple-choice
 * screen, it stores no answer text.
 */
package mqs.client;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.StringTokenizer;

public class Quiz2Activity extends Activity {
	String Tag = "QuestionActivity";
	String sendMsg;
	StringTokenizer st;
	static final int PROGRESS_DIALOG = 2000;
	Vibrator vibrator;
	
	TCPClient client;
	ProgressDialog progressDialog;
	Toast toast;
	public void shortToast(String str) {
		toast = Toast.makeText(getApplicationContext(), str,
				Toast.LENGTH_SHORT);
		toast.show();
	}
	/**
	 * Used only by onKeyDown, since the listeners and the handler declare their own local intent.
	 */
	Intent intent;
	
	/**
	 * Back closes the screen with RESULT_CANCELED, and every key returns true and is consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent = getIntent();
			this.setResult(RESULT_CANCELED, intent);
			finish();
		}
		return true;
	}
	public void cancelDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(Quiz2Activity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("잠시 기다려주세요");
			dialog = progressDialog;
			break;
		}
		return dialog;
	}
	void print(String msg){
		Log.d(Tag,msg);
		shortToast(msg);
	}
	void print_vr(String msg){
		print(msg);
		vibrator.vibrate(1000);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz2_layout);
		sendMsgT = (EditText)findViewById(R.id.msgT);
		sendBtn = (Button)findViewById(R.id.sendBtn);
		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		// This must be set before any print_vr call, which vibrates for 1000 ms.
		vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		sendBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
				// Any exception in this listener, including one thrown by the checks, is only
				// logged.
				sendMsg = sendMsgT.getText().toString();
				if (Common.checkId(Common.id)) {
					if(Common.checkSeat(Common.seat)){
						if (Common.checkIp(Common.ip)) {
							// The text is checked last, after id, seat and IP, and each failing
							// check gives its own vibrating warning.
							if (Common.checkString(sendMsg)) {
								// Typing "abc" builds "p_abc" before Common.setCommand wraps it.
								Common.sendMsg = Common.setCommand("p_" + sendMsg);
								showDialog(PROGRESS_DIALOG);
					            // A fresh thread is started for each send, and the reply comes
					            // back only through questionHandler.
					            client = new TCPClient(questionHandler);
					            client.setDaemon(true);
					            client.start();
							} else
								print_vr("답 확인 요망");
						} else
							print_vr("서버IP 확인 요망");
					} else 
						print_vr("좌석 확인 요망");
				} else
					print_vr("학번 확인 요망");
				} catch(Exception e) {
					Log.d(Tag, e.getMessage());
				}
			}
		});
		
		cancelBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent intent = getIntent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
	}
	public EditText sendMsgT;
	public Button sendBtn;
	public Button cancelBtn;
	
	Handler questionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancelDialog();
			if(msg.what ==0){
				print_vr("서버 연결 실패");
			}
			else if(msg.what == 1)
				if (Common.checkCommand((String) msg.obj)) {
					// Common.command must hold at least two parts split by "_"; for example,
					// "p_ok" gives com1 "p" and com2 "ok".
					st = new StringTokenizer(Common.command, "_");
					Common.com1 = st.nextToken();
					Common.com2 = st.nextToken();
					// A reply whose com1 is not "p", or whose com2 matches no branch, shows
					// nothing.
					if (Common.com1.equals("p")) {
						if (Common.com2.equals("ok")) {
							print("답 제출완료");
						} else if (Common.com2.equals("edit")) {
							print("답 수정완료");
						} else if (Common.com2.equals("done")) {
							print("이미 제출");
						} else if (Common.com2.equals("book")) {
							print_vr("출석부 읽기 전");
						} else if (Common.com2.equals("check")) {
							print_vr("출석 체크 전");
						} else if (Common.com2.equals("id")) {
							print_vr("출석부에 없는 학번");
						} else if (Common.com2.equals("no")) {
							print_vr("퀴즈 시작 전");
						} else if (Common.com2.equals("fail")) {
							print("객관식 진행 중");
							Intent intent = getIntent();
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				} else
					Log.d(Tag, "해더 정보 확인 필요");
			else if(msg.what == 2){
				print_vr("다시 시도해주세요.");
			} else if(msg.what ==3){
				print_vr("서버 IP 확인 요망");
			}
		}
	};
}
