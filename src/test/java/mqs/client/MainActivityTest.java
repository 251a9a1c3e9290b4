/*
 * Tests MainActivity through ClientHarness. Saved settings show on start, and the settings screen
 * refuses a bad IP and saves a good one. The check button sends an a_check request to a one-shot
 * Peer and shows the counts and seat from the reply, and an a_done reply replaces the saved seat.
 * A refused connection and an empty id each give a toast, and two back presses ask before exiting,
 * which saves the settings.
 */
package mqs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ClientHarness {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsSavedIdAndSeat() {
        MainActivity a = startMain("20231234", "0305", "127.0.0.1");
        assertEquals("20231234", text(a, R.id.student_num));
        assertEquals("0305", text(a, R.id.seat_num));
    }

    @Test
    public void settingsAreCheckedThenSaved() {
        // Starts with empty settings, so the values shown afterwards can only come from the
        // settings screen.
        MainActivity a = startMain("", "", "");
        a.findViewById(R.id.setting_Btn).performClick();
        SettingsActivity s = follow(a, SettingsActivity.class, Common.REQUEST_CODE_SETTINGS);
        ((EditText) s.findViewById(R.id.student_num)).setText("20231234");
        ((EditText) s.findViewById(R.id.ipT)).setText("300.0.0.1");
        ((EditText) s.findViewById(R.id.seat_num)).setText("0305");
        s.findViewById(R.id.enterBtn).performClick();
        assertEquals("IP 확인 요망", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());

        ((EditText) s.findViewById(R.id.ipT)).setText("127.0.0.1");
        s.findViewById(R.id.enterBtn).performClick();
        // handBack asserts that the settings screen is finishing, delivers its result, then pauses
        // and resumes MainActivity.
        handBack(s);
        assertEquals("저장 완료", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1", saved("ip"));
        assertEquals("20231234", text(a, R.id.student_num));
        assertEquals("0305", text(a, R.id.seat_num));
    }

    @Test
    public void checkSendsAndShowsTheCounts() throws Exception {
        MainActivity a = startMain("20231234", "0305", "127.0.0.1");
        Peer peer = new Peer("20231234,0305," + DEVICE + ",a_ok_1_2_3_4");
        clickAndWait(a, R.id.check_Btn);
        // The request carries the client's own Common.phoneNum, while the reply's device field is
        // DEVICE. The reply's 1_2_3_4 end up in a1 to a4.
        assertEquals("20231234,0305," + Common.phoneNum + ",a_check", peer.request);
        assertEquals("출석이 확인되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("1 2 3 4", text(a, R.id.a1) + " " + text(a, R.id.a2) + " "
                + text(a, R.id.a3) + " " + text(a, R.id.a4));
        assertEquals("20231234", text(a, R.id.student_num_output));
        assertEquals("0305", text(a, R.id.seat_num_output));
        assertTrue(a.findViewById(R.id.check_Btn).isEnabled());
    }

    @Test
    public void doneTakesTheServersSeat() throws Exception {
        MainActivity a = startMain("20231234", "0305", "127.0.0.1");
        // An a_done reply naming seat 0101 makes the client save and show the server's seat
        // instead of 0305.
        new Peer("20231234,0101," + DEVICE + ",a_done_1_0_3_4");
        clickAndWait(a, R.id.check_Btn);
        assertEquals("0101 좌석으로 이미 출석하였습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("0101", saved("seat"));
        assertEquals("0101", text(a, R.id.seat_num));
    }

    @Test
    public void checkFailures() throws Exception {
        MainActivity a = startMain("20231234", "0305", "127.0.0.1");
        // The socket is opened and closed at once, so its port is free and nothing listens there
        // when the check connects.
        try (ServerSocket closed = new ServerSocket(0)) {
            Common.port = closed.getLocalPort();
        }
        clickAndWait(a, R.id.check_Btn);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("서버연결 실패"));

        save("", "0305", "127.0.0.1");
        // The test relies on MainActivity reading the saved settings again on resume. The empty id
        // then fails before any request, so the toast appears without waiting.
        main.pause().resume();
        a.findViewById(R.id.check_Btn).performClick();
        assertEquals("학번 확인 요망", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.check_Btn).isEnabled());
    }

    @Test
    public void backTwiceAsksThenExitSaves() {
        MainActivity a = startMain("20231234", "0305", "127.0.0.1");
        // The first press only shows the BackPressCloseHandler toast. The second, within two
        // seconds, brings up the dialog.
        a.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("프로그램을 종료 하겠습니까?", shadowOf(dialog).getMessage());
        // Clearing the saved settings before confirming shows that the id read afterwards was
        // written by the exit itself.
        save("", "", "");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20231234", saved("id"));
        assertTrue(a.isFinishing());
    }
}
