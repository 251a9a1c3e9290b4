/*
 * Edits the student number, server IP and seat, and stores the accepted values in Common. onResume
 * copies Common's current values into the three fields each time the screen shows. The enter
 * button validates them in the order id, IP, seat. A failed check shows a toast with vibration and
 * keeps the screen open; passing all three finishes with RESULT_OK, while cancel or back finishes
 * with RESULT_CANCELED.
 */
package mqs.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class SettingsActivity extends Activity{

	Vibrator vibrator;
	Toast toast;

	EditText _id,_ip,_seat;
	/**
	 * Holds the raw text from the last enter press, stored whether or not it passed validation.
	 */
	public static String id,ip,seat;
	Button enterBtn,cancelBtn;
	
	static final String Tag = "Settings";
	
	Intent intent;
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{

			
			 Intent intent = getIntent();
			 setResult(RESULT_CANCELED, intent);
			 finish();
		
		}
		return true;
	}
	void print(String msg) {
		Log.d(Tag, msg);
		shortToast(msg);
	}
	void print_vr(String msg) {
		print(msg);
		vibrator.vibrate(1000);

	}
	public void shortToast(String message){
		toast=Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}
	/**
	 * The fields are refilled on every resume, so unsaved edits are replaced by Common's values.
	 */
	public void onResume(){
		super.onResume();
		_id.setText(Common.id);
		_seat.setText(Common.seat);
		_ip.setText(Common.ip);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		enterBtn=(Button)findViewById(R.id.enterBtn);
		cancelBtn=(Button)findViewById(R.id.cancelBtn);
		_id=(EditText)findViewById(R.id.student_num);
		_ip=(EditText)findViewById(R.id.ipT);
		_seat=(EditText)findViewById(R.id.seat_num);
		
		
		
		enterBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				id=_id.getText().toString();
				ip=_ip.getText().toString();
				seat=_seat.getText().toString();
				// Each valid value is written to Common before the next check runs, so if the seat
				// fails, the new id and IP are already saved.
				if(Common.checkId(id))
				{
					Common.id=id;
					if(Common.checkIp(ip))
					{
						Common.ip=ip;
						
				
					if(Common.checkSeat(seat))
					{
						Common.seat=seat;
						intent = getIntent();
						setResult(RESULT_OK, intent);
						finish();
					}
					else
					{
						print_vr("좌석 확인 요망");
					}
					}
					else
					{
						print_vr("IP 확인 요망");
					}
				}
				else
				{
					print_vr("학번 확인 요망");
				}
					
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				 intent = getIntent();
				 setResult(RESULT_CANCELED, intent);
				 finish();
			}
		});

	}
}
