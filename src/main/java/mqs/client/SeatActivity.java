/*
 * Shows a grid of seats, fetches from the server which seats are taken, and returns the seat the
 * user taps. onCreate builds the buttons with every seat marked taken, stores the "b_seat" request
 * in Common.sendMsg, shows a progress spinner and starts a TCPClient thread. The thread's reply
 * arrives on seatHandler. seatHandler dismisses the spinner, parses the map into seatArray through
 * checkSeat and enables the free buttons through setSeat. A tap writes the seat label into
 * Common.seat and finishes with RESULT_OK, while the back key finishes with RESULT_CANCELED.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.StringTokenizer;

public class SeatActivity extends Activity{
	Vibrator vibrator;
	Toast toast;
	
	/**
	 * These loop counters are fields shared by onCreate, setSeat and checkSeat, so the click
	 * listeners copy them into locals instead of reading them later.
	 */
	int i, j;
	final int rowSize = 6, colSize = 12;
	Button seatB[][]= new Button[rowSize][colSize];
	/**
	 * An entry is true when the seat is taken; checkSeat fills it from the server reply in
	 * row-major order.
	 */
	Boolean seatArray[][]=new Boolean[rowSize][colSize];
	String seat_row_num[] = { "01", "02", "03", "04", "05", "06" };
	String seat_col_num;
	String seatNum;
	LinearLayout page_row_seat;
	LinearLayout row_seat[] = new LinearLayout[rowSize];
	int _r,_c;
	
	
	static final String Tag = "SeatSelect";
	public void shortToast(String message){
		toast=Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	// 소켓에서 사용
	TCPClient client;
	Intent intent;
	
	// ProgressDialog
	@SuppressWarnings("deprecation")
	ProgressDialog progressDialog;
	final static int PROGRESS_DIALOG = 2000;
	
	/**
	 * Runs on the UI thread with msg.what set to TCPClient's state and msg.obj set to its reply
	 * text or error string; every branch first dismisses the spinner.
	 */
	Handler seatHandler = new Handler() {
		public void handleMessage(Message msg) {
			cancelDialog();
			
			// 에러처리
			if (msg.what == 0) {
				print_vr("서버 연결 실패");
				return;
			} else if (msg.what == 1) { // 성공
				// 프로토콜 부분 작업
				if (Common.checkCommand((String) msg.obj)) {
					// The reply is split on underscores: the first token picks the reply type and
					// the second carries the payload, so a seat reply yields com1 "b" and com2 the
					// 72-character map.
					StringTokenizer st = new StringTokenizer(Common.command, "_");
					Common.com1 = st.nextToken();
					Common.com2 = st.nextToken();
					if (Common.com1.equals("b")) {
						Log.d(Tag,Common.com2);
						// Buttons change only when the map parses; on failure they keep their
						// previous enabled states.
						if(checkSeat(Common.com2)){
							setSeat();
							print("좌석정보 수신완료");
						}
						else{
							print_vr("좌석정보 수신실패");
						}
					}
						
				} else {
					// 헤더 정보 확인 필요
					Log.d(Tag,"해더 정보 확인 필요");
					return;
				}
			} else if (msg.what == 2) {// 수신 실패
				print_vr("다시 시도해주세요.");
				return;
			} else if (msg.what == 3) {
				print_vr("서버 IP 확인 요망");
				return;
			}
		}
	};
	
	/**
	 * Back finishes with RESULT_CANCELED and leaves Common.seat as it was; the method returns true
	 * for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{

			
			 Intent intent = getIntent();
			 setResult(RESULT_CANCELED, intent);
			 finish();
		
		}
		return true;
	}
	
	/**
	 * A false entry marks a free seat and enables its button. onCreate marks every seat taken
	 * until the server's map arrives.
	 */
	public void setSeat(){
		for(i=0;i<rowSize;i++){
			for(j=0;j<colSize;j++){
				if((seatArray[i][j]==false)){
					seatB[i][j].setEnabled(true);
				}
				else{
					seatB[i][j].setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Reads the map one character per seat in row-major order, so seat 0203 (row index 1, column
	 * index 2) is character 1*12+2 = 14. A '0' means free and any other character means taken. A
	 * string of any length other than 72 leaves seatArray untouched and count at 0, so the result
	 * is false.
	 */
	public boolean checkSeat(String seat){
		int count=0;
		
		if(seat.length()==72){
			
			for(i=0;i<rowSize;i++){
				for(j=0;j<colSize;j++){
					if(seat.charAt(count++)=='0'){
						seatArray[i][j]=false;
					}
					else{
						seatArray[i][j]=true;
					}
				}
			}
		}
		if(count!=72){
			return false;
		}
		else{
			return true;
		}
	}
	
	public void cancelDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("잠시 기다려주세요");
			return progressDialog;
		}
		return null;
	}
	
	void print(String msg) {
		Log.d(Tag, msg);
		shortToast(msg);
	}

	void print_vr(String msg) {
		print(msg);
		vibrator.vibrate(1000);

	}
	
	/**
	 * Builds the 6 by 12 grid of seat buttons, labelled 0101 to 0612, then asks the server for
	 * the seat map. A click on a seat makes it the saved seat and returns RESULT_OK.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seat_layout);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		page_row_seat = (LinearLayout) findViewById(R.id.page_row_seat);

		LinearLayout.LayoutParams seatBtnAttr = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		for (i = 0; i < rowSize; i++) {
			row_seat[i] = new LinearLayout(this);
			page_row_seat.addView(row_seat[i]);
			for (j = 0; j < colSize; j++) {
				// These are copies of the loop fields, because the listener runs after the loops,
				// when i and j would read 6 and 12.
				final int r = i, c = j;
				seatB[i][j] = new Button(this);
				seatB[i][j].setLayoutParams(seatBtnAttr);
				// The label is the two-digit row plus the two-digit column: i=1, j=2 gives "02" +
				// "03" = "0203".
				seatB[i][j].setText(seat_row_num[i] + String.format("%02d", j + 1));
				seatB[i][j].setTextSize(10);
				row_seat[i].addView(seatB[i][j]);
				// Every seat starts taken, so the setSeat call in onResume disables all buttons
				// until the map arrives.
				seatArray[i][j] = true;
				seatB[i][j].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						_r = r;
						_c = c;
						seat_col_num = String.format("%02d", c + 1);
						seatNum = seat_row_num[r] + seat_col_num;
						Common.seat = seatNum;
						intent = getIntent();
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
		}

		// Common.sendMsg must be set before the thread starts, since TCPClient.run writes whatever
		// it holds at that moment.
		Common.sendMsg = Common.setCommandNull("b_seat");
		// showDialog builds progressDialog through onCreateDialog, and the handler's cancelDialog
		// later dismisses it.
		showDialog(PROGRESS_DIALOG);
		client = new TCPClient(seatHandler);
		client.setDaemon(true);
		client.start();
	}

	public void onResume(){
		super.onResume();
		setSeat();
	}
}
