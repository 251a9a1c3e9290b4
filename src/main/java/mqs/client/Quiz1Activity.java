/*
 * Lets a student answer a multiple-choice quiz by tapping one of nine buttons built in a 3-by-3
 * grid, or a separate tenth button. A tap passes the id, seat and server IP checks in Common,
 * stores a "q_" command in Common.sendMsg, shows a spinner and starts a daemon TCPClient thread
 * that is handed quizHandler. quizHandler dismisses the spinner and turns the reply code and the
 * server's "q_" reply into a toast, a vibration, new text in _chiNumOut and Common.chiNumOut, or
 * the end of the activity. Because Common.chiNumOut is static, onCreate shows the last stored
 * answer or error again when the screen reopens.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.StringTokenizer;

public class Quiz1Activity extends Activity {
	String Tag = "객관식퀴즈";
	String sendMsg;
	int i, j;
	public TextView _chiNumOut;
	StringTokenizer st;
	static final int PROGRESS_DIALOG = 2000;
	Vibrator vibrator;
	/**
	 * The loops in onCreate build rowSize rows of colSize buttons, nine in all.
	 */
	final int rowSize = 3, colSize = 3;
	Button[][] answerBtn = new Button[rowSize][colSize];
	LinearLayout[] row_answer = new LinearLayout[rowSize];
	LinearLayout answerBtn_canvas;
	Button answer_num10;
	/**
	 * The choice number of the last tap, as text from "1" to "10", which quizHandler reads when a
	 * reply arrives.
	 */
	String answer_col_num;
	TCPClient client;
	ProgressDialog progressDialog;
	Toast toast;
	public void shortToast(String str) {
		toast = Toast.makeText(getApplicationContext(), str,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	
	/**
	 * Back closes the screen with RESULT_CANCELED, and every key, back or not, returns true and is
	 * consumed here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			this.setResult(RESULT_CANCELED, intent);
			finish();
		}
		return true;
	}
	/**
	 * Does nothing when no spinner was ever created or it is already hidden.
	 */
	public void cancelDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Runs on the first showDialog(PROGRESS_DIALOG), and the Activity keeps the returned dialog,
	 * so progressDialog is the one cancelDialog later dismisses; any other id returns null.
	 */
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(Quiz1Activity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("잠시 기다려주세요");
			dialog = progressDialog;
			break;
		}
		return dialog;
	}
	void print(String msg) {
		Log.d(Tag,msg);
		shortToast(msg);
	}
	/**
	 * Relies on vibrator being set in onCreate, and vibrates for 1000 ms after the toast.
	 */
	void print_vr(String msg) {
		print(msg);
		vibrator.vibrate(1000);
	}	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz1_layout);
		answer_num10 = (Button) findViewById(R.id.answer_num10);
		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		answerBtn_canvas = (LinearLayout) findViewById(R.id.answerBtn_canvas);
		_chiNumOut = (TextView) findViewById(R.id.chiNumOut);

		_chiNumOut.setText(Common.chiNumOut);

		// One params object with weight 1 is shared by every row and button, so they split the
		// space evenly.
		LinearLayout.LayoutParams answerBtnAttr = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		answerBtnAttr.gravity = Gravity.CENTER;

		row_answer = new LinearLayout[rowSize];
		vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		for (i = 0; i < rowSize; i++) {
			row_answer[i] = new LinearLayout(this);
			row_answer[i].setLayoutParams(answerBtnAttr);
			answerBtn_canvas.addView(row_answer[i]);
			
			for (j = 0; j < colSize; j++) {
				answerBtn[i][j] = new Button(this);
				answerBtn[i][j].setLayoutParams(answerBtnAttr);
				row_answer[i].addView(answerBtn[i][j]);
				// Buttons are numbered 1..9 row by row
				answerBtn[i][j].setId(i * rowSize + j + 1);
				// The label is the id, so row 1, column 2 gets 1*3 + 2 + 1 = 6.
				answerBtn[i][j].setText("" + answerBtn[i][j].getId());
				answerBtn[i][j].setTextSize(20);

				answerBtn[i][j].setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Checks run in the order id, seat, IP; the first that fails gives its own
						// vibrating warning and nothing is sent.
						if (Common.checkId(Common.id)) {
							if(Common.checkSeat(Common.seat)){
							if (Common.checkIp(Common.ip)) {
								// For the button labelled 6 this builds "q_6" before
								// Common.setCommand wraps it.
								Common.sendMsg = Common.setCommand("q_"+ v.getId());
								// Kept until the reply, so that only an accepted answer is shown
								// in _chiNumOut.
								answer_col_num = String.valueOf(v.getId());
								showDialog(PROGRESS_DIALOG);
					            // A fresh thread is started for each tap, and its result comes
					            // back only through quizHandler.
					            client = new TCPClient(quizHandler);
					            client.setDaemon(true);
					            client.start();
							} else
								print_vr("서버IP 확인 요망");
							} else
							print_vr("좌석 확인 요망");
						} else
							print_vr("학번 확인 요망");
					}
				});
			}
		}
		// The tenth choice comes from the layout rather than the grid, so it sends a fixed "q_10".
		answer_num10.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Common.checkId(Common.id)) {
					if(Common.checkSeat(Common.seat)){
					if (Common.checkIp(Common.ip)) {
						Common.sendMsg = Common.setCommand("q_10");
						answer_col_num = "10";
						showDialog(PROGRESS_DIALOG);
			            client = new TCPClient(quizHandler);
			            client.setDaemon(true);
			            client.start();
					} else
						print_vr("서버IP 확인 요망");
					} else
					print_vr("좌석 확인 요망");
				} else
					print_vr("학번 확인 요망");
				
			}
		});
		sendMsgT = (EditText)findViewById(R.id.msgT);
		sendBtn = (Button)findViewById(R.id.sendBtn);
		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		
		vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		cancelBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Log.d(Tag, "취소");
				Intent intent = getIntent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		
		
	}
	public EditText sendMsgT;
	public Button sendBtn;
	public Button cancelBtn;
	public Button submitBtn;
	Handler quizHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancelDialog();
			// Codes 0 and 3 store the error in Common.chiNumOut without updating _chiNumOut, while
			// code 2 only warns.
			if(msg.what ==0){
				print_vr("서버 연결 실패");
				Common.chiNumOut = "서버 연결 실패";
			} else if(msg.what == 1){
				if (Common.checkCommand((String) msg.obj)) {
					// Common.command must hold at least two parts split by "_"; for example,
					// "q_ok" gives com1 "q" and com2 "ok". A reply whose com1 is not "q", or whose
					// com2 matches no branch, changes nothing.
					st = new StringTokenizer(Common.command, "_");
					Common.com1 = st.nextToken();
					Common.com2 = st.nextToken();
					if (Common.com1.equals("q")) {
						// The ok, edit and done replies all copy answer_col_num into the shared
						// and shown answer, and done also vibrates.
						if (Common.com2.equals("ok")) {
							print("답 제출완료");
							Common.chiNumOut = answer_col_num;
							_chiNumOut.setText(Common.chiNumOut);
						} else if (Common.com2.equals("edit")) {
							print("답 수정완료");
							Common.chiNumOut = answer_col_num;
							_chiNumOut.setText(Common.chiNumOut);
						} else if (Common.com2.equals("done")) {
							print_vr("이미 제출");
							Common.chiNumOut = answer_col_num;
							_chiNumOut.setText(Common.chiNumOut);
						} else if (Common.com2.equals("num")) {
							print_vr("보기 문항 확인 요망");
							Common.chiNumOut = "보기 문항 확인 요망";
							_chiNumOut.setText(Common.chiNumOut);
						} else if (Common.com2.equals("book")) {
							print_vr("출석부 읽기 전");
							finish();
							Common.chiNumOut = "출석부 읽기 전";
							_chiNumOut.setText(Common.chiNumOut);
						} else if (Common.com2.equals("check")) {
							print_vr("출석 체크 전");
							finish();
							Common.chiNumOut = "출석 체크 전";
							_chiNumOut.setText(Common.chiNumOut);
						} else if (Common.com2.equals("id")) {
							print_vr("출석부에 없는 학번");
							Common.chiNumOut = "출석부에 없는 학번";
							_chiNumOut.setText(Common.chiNumOut);
							finish();
						} else if (Common.com2.equals("no")) {
							print_vr("퀴즈 시작 전");
							Common.chiNumOut = "퀴즈 시작 전";
							_chiNumOut.setText(Common.chiNumOut);
						} else if (Common.com2.equals("fail")) {
							print("주관식 진행 중");
							Intent intent = getIntent();
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				} else {
					Log.d(Tag, "해더 정보 확인 필요");
				}
			} else if(msg.what == 2){
				print_vr("다시 시도해주세요.");
			} else if(msg.what ==3){
				print_vr("서버 IP 확인 요망");
				Common.chiNumOut = "서버 IP 확인 요망";
			}
		}
	};
}
