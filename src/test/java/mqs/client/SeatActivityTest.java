package mqs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeatActivityTest extends ClientHarness {
    /** Free: row 01 column 01 and row 06 column 12; every other seat taken. */
    static final String MAP = "0" + "1".repeat(70) + "0";

    SeatActivity openFromTakenSeat() throws Exception {
        MainActivity a = startMain("20231234", "0305", "127.0.0.1");
        new Peer("20231234,0305," + DEVICE + ",a_seat");
        clickAndWait(a, R.id.check_Btn);
        Peer seatPeer = new Peer("00000000,0000," + DEVICE + ",b_" + MAP);
        SeatActivity s = follow(a, SeatActivity.class, Common.REQUEST_CODE_SEAT);
        waitFor(s);
        assertEquals("00000000,0000," + Common.phoneNum + ",b_seat", seatPeer.request);
        return s;
    }

    @Test
    public void takenSeatLeadsToAFreeOne() throws Exception {
        SeatActivity s = openFromTakenSeat();
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 12; j++) {
                assertEquals(i * 12 + j == 0 || i * 12 + j == 71, s.seatB[i][j].isEnabled());
            }
        }
        assertEquals("0612", s.seatB[5][11].getText().toString());
        s.seatB[5][11].performClick();
        handBack(s);
        assertEquals("0612", saved("seat"));
        assertEquals("0612", ((TextView) main.get().findViewById(R.id.seat_num)).getText().toString());
    }

    @Test
    public void mapOfAnotherLengthKeepsTheSeats() throws Exception {
        SeatActivity s = openFromTakenSeat();
        s.seatHandler.obtainMessage(1, "00000000,0000," + DEVICE + ",b_" + "0".repeat(71))
                .sendToTarget();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("좌석정보 수신실패", ShadowToast.getTextOfLatestToast());
        assertTrue(s.seatB[0][0].isEnabled());
        assertFalse(s.seatB[0][1].isEnabled());
    }
}
