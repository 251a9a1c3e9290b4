/*
 * Tests the two quiz screens opened from MainActivity. Quiz1Activity sends a tapped choice as q_N,
 * and Quiz2Activity sends typed text as p_TEXT, each to a one-shot Peer. A fail reply finishes
 * either screen, and MainActivity then opens the other quiz.
 */
package mqs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuizTest extends ClientHarness {
    static final String HEAD = "20231234,0305,";

    Quiz1Activity openQuiz1() {
        MainActivity a = startMain("20231234", "0305", "127.0.0.1");
        a.findViewById(R.id.quiz1_Btn).performClick();
        return follow(a, Quiz1Activity.class, Common.REQUEST_CODE_QUIZ1);
    }

    @Test
    public void multipleChoiceAnswerIsSent() throws Exception {
        Quiz1Activity q = openQuiz1();
        Peer peer = new Peer(HEAD + DEVICE + ",q_ok");
        // View id 7 is an answer button whose id is given in code, so the request ends in q_7 and
        // chiNumOut shows 7.
        clickAndWait(q, 7);
        assertEquals(HEAD + Common.phoneNum + ",q_7", peer.request);
        assertEquals("답 제출완료", ShadowToast.getTextOfLatestToast());
        assertEquals("7", ((TextView) q.findViewById(R.id.chiNumOut)).getText().toString());

        new Peer(HEAD + DEVICE + ",q_num");
        clickAndWait(q, R.id.answer_num10);
        assertEquals("보기 문항 확인 요망", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writtenAnswerAndSwitchingBetweenQuizzes() throws Exception {
        Quiz1Activity q = openQuiz1();
        new Peer(HEAD + DEVICE + ",q_fail");
        // A q_fail reply finishes the choice screen, and after the hand-back MainActivity starts
        // the written quiz, which follow() checks by class and request code.
        clickAndWait(q, 3);
        handBack(q);
        Quiz2Activity w = follow(main.get(), Quiz2Activity.class, Common.REQUEST_CODE_QUIZ2);

        // With the answer field empty, the click gives a toast and starts no request thread, so
        // client stays null.
        w.findViewById(R.id.sendBtn).performClick();
        assertEquals("답 확인 요망", ShadowToast.getTextOfLatestToast());
        assertEquals(null, w.client);

        Peer peer = new Peer(HEAD + DEVICE + ",p_ok");
        ((EditText) w.findViewById(R.id.msgT)).setText("광합성");
        clickAndWait(w, R.id.sendBtn);
        assertEquals(HEAD + Common.phoneNum + ",p_광합성", peer.request);
        assertEquals("답 제출완료", ShadowToast.getTextOfLatestToast());
        // A p_ok reply leaves the written quiz open.
        assertFalse(w.isFinishing());

        // A p_fail reply finishes the written quiz, and MainActivity goes back to the choice quiz.
        new Peer(HEAD + DEVICE + ",p_fail");
        clickAndWait(w, R.id.sendBtn);
        handBack(w);
        follow(main.get(), Quiz1Activity.class, Common.REQUEST_CODE_QUIZ1);
    }
}
