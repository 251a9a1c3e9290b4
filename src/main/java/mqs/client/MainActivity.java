/*
 * Runs the main attendance screen. onCreate binds the views and stores the wlan0 MAC address in
 * Common.phoneNum, and onResume reloads the saved id, seat, ip and code into Common and shows
 * them. The check button validates these, puts an "a_check" command in Common.sendMsg, shows a
 * spinner and starts a TCPClient thread that reports back through registerHandler. The handler
 * splits the reply and updates Common, the saved seat and the screen. The other buttons open the
 * settings and quiz screens, and onActivityResult saves their changes or switches between the two
 * quiz screens. Exiting or destroying the activity saves the current settings.
 */
package mqs.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class MainActivity extends Activity implements View.OnClickListener {
    private static final int SET_ID = 1;
    /**
     * Dialog id passed to showDialog and built in onCreateDialog.
     */
    static final int PROGRESS_DIALOG = 2000;
    public TextView _a1,_a2,_a3,_a4;
    Toast toast;
    public ImageButton setting_Btn, check_Btn, quiz1_Btn, exit_Btn;
    public TextView seatNum_view, seat_num_output;
    public TextView studentNum_view, student_num_output;
    ProgressDialog progressDialog;
    Intent intent;
    SharedPreferences settings;
    StringBuffer sb;
    StringTokenizer st;
    Vibrator vibrator;
    SharedPreferences.Editor editor;
    private TCPClient client = null;
    /**
     * Holds the wlan0 MAC address, which onCreate copies into Common.phoneNum for the phone field
     * of messages.
     */
    String phoneNum = "";
    String Tag = "MainActivity";
    BackPressCloseHandler backPressCloseHandler = new BackPressCloseHandler(this);
    int index=0;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so the
     * UI updates below run on that thread. msg.what carries the outcome: 0 is a failed connection,
     * 1 is a reply string in msg.obj, and 2 and 3 show retry and check-IP messages.
     */
    Handler registerHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Done before looking at the outcome, so every result, including failures, removes the
            // spinner and unlocks the check button.
            cancelDialog();

            check_Btn.setEnabled(true);

            if(msg.what == 0) {
                print("서버연결 실패 - 공유기 접속 확인 혹은 IP 주소를 바르게 기입하세요.");
            }
            else if (msg.what == 1) {
                if (Common.checkCommand((String) msg.obj)) {
                    // The command field is split on "_". "a_ok_1_2_3_4" gives com1 "a", com2 "ok"
                    // and a1 to a4 "1" to "4". The reply needs at least two tokens, and six for
                    // ok, late and done, because nextToken throws NoSuchElementException when none
                    // are left.
                    StringTokenizer st = new StringTokenizer(Common.command, "_");

                    Common.com1 = st.nextToken();
                    Common.com2 = st.nextToken();
                    // Only replies of kind "a" are acted on; other kinds pass without any message.
                    if (Common.com1.equals("a")) {
                        if (Common.com2.equals("ok")) {
                            print("출석이 확인되었습니다.");
                            Common.a1 = st.nextToken();
                            Common.a2 = st.nextToken();
                            Common.a3 = st.nextToken();
                            Common.a4 = st.nextToken();
                            _a1.setText(Common.a1);
                            _a2.setText(Common.a2);
                            _a3.setText(Common.a3);
                            _a4.setText(Common.a4);
                            // Shows the id and seat echoed by the server, which checkCommand
                            // stored, not the locally saved ones.
                            student_num_output.setText(Common._id);
                            seat_num_output.setText(Common._seat);
                            // Set true for ok, late and done; it is cleared in onCreate, onDestroy
                            // and the exit dialog.
                            Common.attendenceFlag=true;
                        } else if (Common.com2.equals("late")) {
                             print("지각하셨습니다.");
                            Common.a1 = st.nextToken();
                            Common.a2 = st.nextToken();
                            Common.a3 = st.nextToken();
                            Common.a4 = st.nextToken();
                            _a1.setText(Common.a1);
                            _a2.setText(Common.a2);
                            _a3.setText(Common.a3);
                            _a4.setText(Common.a4);
                            student_num_output.setText(Common._id);
                            seat_num_output.setText(Common._seat);
                            Common.attendenceFlag=true;
                        } else if (Common.com2.equals("done")) {
                            print(Common._seat+" 좌석으로 이미 출석하였습니다.");
                            Common.a1 = st.nextToken();
                            Common.a2 = st.nextToken();
                            Common.a3 = st.nextToken();
                            Common.a4 = st.nextToken();
                            _a1.setText(Common.a1);
                            _a2.setText(Common.a2);
                            _a3.setText(Common.a3);
                            _a4.setText(Common.a4);
                            student_num_output.setText(Common._id);
                            seat_num_output.setText(Common._seat);
                            // On "done" the server's seat takes over: when it differs from the
                            // local one, Common.seat, the saved preference and the seat view are
                            // all updated.
                            if (!Common.seat.equals(Common._seat)) {
                                Common.seat=Common._seat;
                                setSettingSeat(Common.seat);
                                seatNum_view.setText(Common.seat);
                            }
                            Common.attendenceFlag=true;
                        } else if(Common.com2.equals("seat")) {
                            print("좌석번호: "+Common.seat+" 사용 중 다른 좌석을 선택하세요");
                            // The seat is taken, so SeatActivity opens; its result returns under
                            // REQUEST_CODE_SEAT in onActivityResult.
                            intent = new Intent(getBaseContext(), SeatActivity.class);
                            startActivityForResult(intent, Common.REQUEST_CODE_SEAT);
                        } else if(Common.com2.equals("id")){
                            print("출석부에 없는 학번");
                        } else if(Common.com2.equals("book")){
                            print("출석부 읽기 전");
                        } else if(Common.com2.equals("phone")){
                            print(Common._phoneNum+"기기 중복입니다.");
                        }
                    }
                }
                else {
                    // Reached when the reply does not split into exactly four comma fields.
                    Log.d(Tag, "핸더 정보 확인 필요");
                }
            }
            else if (msg.what == 2) {
                print("다시 시도해주세요.");
            }
            else if (msg.what == 3) {
                print("서버 IP 확인해 주세요");
            }

        }
    };

    @Override
    public void onBackPressed() {
        // The exit dialog is shown only when the back-press handler returns true.
        if (backPressCloseHandler.onBackPressed()) {
            showExitDialog(0);
        }
    }
    /**
     * Builds and shows the dialog itself and always returns null; only id 0 does anything.
     */
    Dialog showExitDialog(int id){
        switch(id){
            case 0:
                new AlertDialog.Builder(this)
                        .setTitle("종료 ")
                        .setMessage("프로그램을 종료 하겠습니까?")
                        .setCancelable(true)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick (DialogInterface dialog,
                                    int whichButton){
                                // Saves before finish and killProcess, so keeping id, seat and ip
                                // does not depend on onDestroy getting to run once the process is
                                // killed.
                                Common.attendenceFlag=false;
                                setSetting(Common.id, Common.seat, Common.ip);

                                moveTaskToBack(true);
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                        .setNegativeButton("취소",new DialogInterface.OnClickListener(){
                            @Override
                                    public void onClick (DialogInterface dialog,
                                    int whichButton){

                            }
                        })
                        .show();
                break;
        }
        return null;
    }
    /**
     * commit writes synchronously, and all three keys are written together under PREF_NAME.
     */
    public void setSetting(String id, String seat, String ip) {
        settings = getSharedPreferences(Common.PREF_NAME, Activity.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("id", id);
        editor.putString("seat", seat);
        editor.putString("ip", ip);
        editor.commit();
        Log.d(Tag,"저장:학번"+id+"/좌석"+seat+"/IP"+ip);
    }
    /**
     * Rewrites only the seat key and leaves id, ip and code as they are.
     */
    public void setSettingSeat(String seat) {
        settings = getSharedPreferences(Common.PREF_NAME, Activity.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("seat", seat);
        editor.commit();
        Log.d(Tag,"좌석변경:"+seat);
    }
    public void setSettingCode(String code) {
        settings = getSharedPreferences(Common.PREF_NAME, Activity.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("code", code);
        editor.commit();
        Log.d(Tag,"코드변경:"+code);
    }

    /**
     * Called from every onResume, so Common always reflects what was last committed, with the
     * defaults used for missing keys.
     */
    public void getSettings() {
        settings = getSharedPreferences(Common.PREF_NAME, Activity.MODE_PRIVATE);
        Common.id = settings.getString("id", Common.defaultId);
        Common.seat = settings.getString("seat", Common.defaultSeat);
        Common.ip = settings.getString("ip", Common.defaultIp);
        Common.code = settings.getString("code", Common.defaultCode);
        Log.d(Tag,"읽기:학번"+Common.id+"/좌석"+Common.seat+"/IP"+Common.ip+"/코드"+Common.code);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(Tag, "Destory");

        Common.attendenceFlag=false;
        setSetting(Common.id, Common.seat, Common.ip);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any failure while loading or showing the settings is only logged, and the screen keeps
        // its earlier values.
        try {
            getSettings();
            studentNum_view.setText(Common.id);
            studentNum_view.setTextSize(20);
            seatNum_view.setText(Common.seat);
            seatNum_view.setTextSize(20);
        } catch (Exception e) {
            Log.e(Tag, e.toString());
        }
    }

    public void shortToast(String str) {
            toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
            toast.show();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case PROGRESS_DIALOG:
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("잠시 기다려주세요");
                return progressDialog;
            default:
                return null;
        }

    }

    public void cancelDialog() {
        // The checks make this harmless to call before the spinner exists or after it has closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    void print(String str) {
        Log.d(Tag, str);
        shortToast(str);
    }

    void print_vr(String str) {
        print(str);
        // Vibrates for 1000 ms after the log entry and the toast.
        vibrator.vibrate(1000);
    }
    /**
     * Returns the first interface whose name matches, ignoring case, or simply the first interface
     * when the name is null. The bytes are written as uppercase hex joined by colons, so {0x0A,
     * 0x1B} gives "0A:1B". It returns "" when nothing matches, when the matching interface has no
     * hardware address, or on any exception.
     */
    public static String getMACAddress(String interfaceName) {

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface inif : interfaces) {
                if (interfaceName != null) {
                    if (!inif.getName().equalsIgnoreCase(interfaceName)) continue;
                }

                // 맥 주소 가져오기
                byte[] mac = inif.getHardwareAddress();

                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx=0; idx<mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                // Drops the trailing colon; the length check covers a zero-length address.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);

                return buf.toString();
            }
        } catch (Exception ex) { }
        return "";
    }
   public void checkPhoneNumber() {
       phoneNum = getMACAddress("wlan0");
       Log.d(Tag, "폰번호: " + phoneNum);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        setting_Btn = (ImageButton) findViewById(R.id.setting_Btn);
        check_Btn = (ImageButton) findViewById(R.id.check_Btn);
        quiz1_Btn = (ImageButton) findViewById(R.id.quiz1_Btn);
        exit_Btn = (ImageButton) findViewById(R.id.exit_Btn);

        seat_num_output = (TextView) findViewById(R.id.seat_num_output);
        student_num_output = (TextView) findViewById(R.id.student_num_output);
        studentNum_view = (TextView) findViewById(R.id.student_num);
        seatNum_view = (TextView) findViewById(R.id.seat_num);

        setting_Btn.setOnClickListener(this);
        check_Btn.setOnClickListener(this);
        quiz1_Btn.setOnClickListener(this);
        exit_Btn.setOnClickListener(this);

        _a1 = (TextView) findViewById(R.id.a1);
        _a2 = (TextView) findViewById(R.id.a2);
        _a3 = (TextView) findViewById(R.id.a3);
        _a4 = (TextView) findViewById(R.id.a4);

        try {
            checkPhoneNumber();
        } catch (Exception e) {
            Log.e(Tag, e.toString());
            print("예외발생:핸드폰 번호인식중");
            phoneNum = "";
        }
        // Copied into Common so that setCommand puts it in the phone field; it is "" if reading
        // failed.
        Common.phoneNum = phoneNum;
        Common.attendenceFlag=false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(Tag, "resultCode:" + requestCode);

        if (requestCode == Common.REQUEST_CODE_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                // onActivityResult runs before onResume, so saving here keeps getSettings from
                // replacing the values SettingsActivity put in Common with the older saved ones.
                setSetting(Common.id, Common.seat, Common.ip);
                print("저장 완료");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                print("저장 취소");
            }
        }
        else if (requestCode == Common.REQUEST_CODE_SEAT) {
            // SeatActivity put the chosen seat in Common; saved here as the done reply does.
            if (resultCode == Activity.RESULT_OK) {
                setSettingSeat(Common.seat);
            }
        }
        else if(requestCode == Common.REQUEST_CODE_QUIZ1){
            // Each quiz returns OK when the server says the other kind of quiz is on, and the
            // other quiz screen opens under its own request code.
            if (resultCode == Activity.RESULT_OK) {
                intent= new Intent(getBaseContext(),Quiz2Activity.class);
                startActivityForResult(intent, Common.REQUEST_CODE_QUIZ2);
            }
        }
        else if(requestCode == Common.REQUEST_CODE_QUIZ2){
            if (resultCode == Activity.RESULT_OK) {
                intent= new Intent(getBaseContext(),Quiz1Activity.class);
                startActivityForResult(intent, Common.REQUEST_CODE_QUIZ1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_Btn:

                // Checks run in the order id, seat, IP; the first one that fails prints its
                // message and nothing is sent.
                if (Common.checkId(Common.id)){
                     if (Common.checkSeat(Common.seat)) {
                         if (Common.checkIp(Common.ip))  {
                             // Stays disabled until registerHandler handles the outcome, which
                             // stops a second client from starting while one is running.
                             check_Btn.setEnabled(false);

                             // Stored in the shared Common.sendMsg rather than passed to
                             // TCPClient, for example "id,seat,mac,a_check".
                             Common.sendMsg=Common.setCommand("a_check");
                             showDialog(PROGRESS_DIALOG);

                             client=new TCPClient(registerHandler);
                             // As a daemon thread, the client does not keep the JVM alive on its
                             // own.
                             client.setDaemon(true);
                             client.start();
                         }
                         else {
                             print("서버IP 확인 요망");
                         }
                     }
                     else{
                         print("좌석 확인 요망");
                     }
                }
                else {
                    print("학번 확인 요망");
                }

                break;
            case R.id.setting_Btn:
                intent = new Intent(getBaseContext(), SettingsActivity.class);
                startActivityForResult(intent, Common.REQUEST_CODE_SETTINGS);
                break;
            case R.id.quiz1_Btn:
                intent= new Intent(getBaseContext(),Quiz1Activity.class);
                startActivityForResult(intent, Common.REQUEST_CODE_QUIZ1);
                break;
            case R.id.exit_Btn:
                // The dialog does not block, so the resets below run at once, whether the user
                // then confirms or cancels.
                showExitDialog(0);
                Common.a1="0";
                Common.a2="0";
                Common.a3="0";
                Common.a4="0";
                Common._id="";
                Common._seat="";
                Common.chiNumOut="0";
                break;
        }
    }
}
