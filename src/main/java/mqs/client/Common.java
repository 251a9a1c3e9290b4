/*
 * Holds the static state that the client's screens share: saved settings (id, seat, ip, code), the
 * fields split out of the last server reply (_id, _seat, _phoneNum, command) and the four answer
 * strings a1 to a4. The check helpers decide whether MainActivity may send an attendance request.
 * setCommand and setCommandNull build outgoing comma-separated messages, and checkCommand splits a
 * reply into the same four fields. checkIp and checkCommand both replace the shared tokenizer st
 * on each call.
 */
package mqs.client;

import java.util.StringTokenizer;

public class Common {
    /**
     * Request codes passed to startActivityForResult and matched again in
     * MainActivity.onActivityResult.
     */
    public static final int REQUEST_CODE_SETTINGS = 1001;
    public static final int REQUEST_CODE_SEAT = 1002;
    public static final int REQUEST_CODE_QUIZ1 = 1003;
    public static final int REQUEST_CODE_QUIZ2 = 1004;

    /**
     * Only chiNumOut gets "0" in this declaration; the others start null until a reply or the exit
     * button sets them.
     */
    public static String a1,a2,a3,a4,_id,_seat,chiNumOut ="0";
    public static final String PREF_NAME = "SET";
    public static boolean attendenceFlag=false;

    public static int num1, num2;
    public static String _num1, _num2;
    public static String sendMsg, com1, com2;

    /**
     * Only ip starts as ""; id, seat and phoneNum stay null until MainActivity's getSettings and
     * onCreate fill them.
     */
    public static String id, seat, phoneNum, ip = "";
    public static String command, _phoneNum;
    public static StringTokenizer st;
    public static String defaultId = "";
    public static String defaultSeat = "";
    public static String defaultIp = "";
    public static int port = 9005;
    public static String seatInfo = "";
    public static String code;
    /**
     * Fallback that getSettings uses when no "code" key has been saved.
     */
    public static String defaultCode = "0000000000";

    /**
     * Rejects null and the default that getSettings falls back to when no id has been saved.
     */
    public static boolean checkId(String str_id) {
        if (str_id != null && !str_id.equals(defaultId)){
            return true;
        }
        else{
            return false;
        }
    }
    public static boolean checkSeat(String str_seat) {
        // The seat must also be exactly four characters, so "A012" passes and "12" fails.
        if (str_seat != null && !str_seat.equals(defaultSeat) && str_seat.length() == 4){
            return true;
        }
        else{
            return false;
        }
    }
    public static boolean checkIp(String ip) {
        int partCount=0;
        if (ip != null) {
            st = new StringTokenizer(ip, ".");
            while (st.hasMoreElements()) {
                String temp = st.nextToken();
                try {
                    if (Integer.parseInt(temp) <= 255){
                        partCount++;}
                    }catch(Exception e){
                }
            }
            if (partCount == 4) {
                return true;
            } else {
                return false;
            }
        }
        else{
            return false;
        }

    }

    public static boolean checkString(String str) {
        if (str != null && str.length() != 0){
            return true;
           }
        else {
            return false;
        }
    }

    /**
     * Joins id, seat, phoneNum and the message with commas, so id "20190001", seat "A012" and
     * "a_check" give "20190001,A012,<mac>,a_check"; a null field is written as "null" by
     * StringBuffer.append.
     */
    public static String setCommand(String sendMsg) {
        StringBuffer sb = new StringBuffer();
            sb.append(id);
            sb.append(",");
            sb.append(seat);
            sb.append(",");
            sb.append(phoneNum);
            sb.append(",");
            sb.append(sendMsg);
        return sb.toString();
    }

    /**
     * Same four-field layout, but with fixed all-zero id and seat fields in place of the stored
     * ones.
     */
    public static String setCommandNull(String sendMsg) {
        StringBuffer sb = new StringBuffer();
        sb.append("00000000");
        sb.append(",");
        sb.append("0000");
        sb.append(",");
        sb.append(phoneNum);
        sb.append(",");
        sb.append(sendMsg);
        return sb.toString();
    }

    // Splits "id,seat,phone,command" into the received fields; true when exactly four parts
    public static boolean checkCommand(String command) {
        // Tokens after the fourth are counted but not stored, so extra fields make the result
        // false; with fewer fields, the ones not reached keep their values from an earlier reply.
        int cnt = 0;
        st = new StringTokenizer(command, ",");
        while (st.hasMoreElements()) {
            String st_token = st.nextToken();
            switch (cnt) {
                case 0:
                    _id = st_token;
                    break;
                case 1:
                    _seat = st_token;
                    break;
                case 2:
                    _phoneNum = st_token;
                    break;
                case 3:
                    // Trimmed so that surrounding whitespace does not reach the later equals
                    // checks on the parts of the command.
                    Common.command = st_token.trim();
                    break;
                default:
                    break;
            }
            cnt++;
        }
        if (cnt == 4) {
            return true;
        } else{
            return false;
        }
    }
}
