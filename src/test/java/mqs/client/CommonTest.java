/*
 * Checks Common's rules for IP, seat and id input, and how checkCommand splits a server reply into
 * the static fields _id, _seat, _phoneNum and command.
 */
package mqs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonTest {
    @Test
    public void settingsRules() {
        assertTrue(Common.checkIp("127.0.0.1"));
        assertFalse(Common.checkIp("256.0.0.1"));
        assertFalse(Common.checkIp("1.2.x.3"));
        assertFalse(Common.checkIp("1.2.3"));
        assertFalse(Common.checkIp(null));
        assertTrue(Common.checkSeat("0305"));
        assertFalse(Common.checkSeat("305"));
        assertFalse(Common.checkSeat(""));
        assertFalse(Common.checkId(""));
    }

    @Test
    public void replySplitsIntoFourFields() {
        // The trailing newline of a reply line is accepted, and command holds the fourth field
        // without it.
        assertTrue(Common.checkCommand("20231234,0305,AA:BB,a_ok_1_2_3_4\n"));
        assertEquals("20231234", Common._id);
        assertEquals("0305", Common._seat);
        assertEquals("AA:BB", Common._phoneNum);
        assertEquals("a_ok_1_2_3_4", Common.command);
        // The test expects a reply with an empty field, or with a fifth field, to be refused.
        assertFalse(Common.checkCommand("20231234,0305,,a_ok"));
        assertFalse(Common.checkCommand("1,2,3,4,5"));
    }

}
