/*
 * Tests SeatActivity. A check answered with a_seat makes MainActivity open it, and it asks for the
 * seat map with a b_seat request. It enables only the free seats of the 6 by 12 grid and hands the
 * picked seat back to be saved. The tests also cover a map of the wrong length and two TCPClient
 * requests whose connections overlap.
 */
package mqs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeatActivityTest extends ClientHarness {
    /** Free: row 01 column 01 and row 06 column 12; every other seat taken. */
    static final String MAP = "0" + "1".repeat(70) + "0";

    SeatActivity openFromTakenSeat() throws Exception {
        MainActivity a = startMain("20231234", "0305", "127.0.0.1");
        new Peer("20231234,0305," + DEVICE + ",a_seat");
        clickAndWait(a, R.id.check_Btn);
        // The seat peer is started before follow() builds SeatActivity, so the request the screen
        // sends as it opens finds it listening.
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
                // Seat [i][j] reads character i*12+j of MAP, so only indexes 0 and 71, the two
                // '0's, leave a button enabled. [5][11] is 5*12+11 = 71.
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
        // Posts a reply straight to the handler with a 71-character map, one short of 72. The
        // toast appears, and the buttons keep the state the first map gave them.
        s.seatHandler.obtainMessage(1, "00000000,0000," + DEVICE + ",b_" + "0".repeat(71))
                .sendToTarget();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("좌석정보 수신실패", ShadowToast.getTextOfLatestToast());
        assertTrue(s.seatB[0][0].isEnabled());
        assertFalse(s.seatB[0][1].isEnabled());
    }

    @Test
    public void overlappingRequestsKeepTheirOwnSockets() throws Exception {
        // The seat screen's request may start while the check's request is still closing.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            Common.port = server.getLocalPort();
            Common.ip = "127.0.0.1";
            Common.sendMsg = "00000000,0000," + DEVICE + ",b_seat";
            List<Integer> outcomes = new ArrayList<>();
            Handler handler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    outcomes.add(msg.what);
                }
            };
            // The first connection is accepted and its request read before the second client
            // starts, so both sockets are open together. They are answered a then b, and each
            // thread is joined in turn.
            TCPClient first = new TCPClient(handler);
            first.start();
            Socket a = server.accept();
            a.getInputStream().read(new byte[1024]);
            TCPClient second = new TCPClient(handler);
            second.start();
            Socket b = server.accept();
            b.getInputStream().read(new byte[1024]);
            a.getOutputStream().write("a\n".getBytes());
            first.join(10000);
            b.getOutputStream().write("b\n".getBytes());
            second.join(10000);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The test expects both threads to post a message with what 1.
            assertEquals(List.of(1, 1), outcomes);
        }
    }
}
