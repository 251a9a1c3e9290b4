package mqs.client;

import android.app.Activity;
import android.widget.Toast;

/**
 * Asks for a second back press: the first shows a toast and returns false, a second one within
 * two seconds returns true so that the activity can confirm the exit.
 */
public class BackPressCloseHandler {
    private static final long INTERVAL = 2000;
    private long backKeyPressedTime = 0;
    private Activity activity;

    // Built in a field initializer, before onCreate, so it only keeps the activity here.
    public BackPressCloseHandler(Activity context) {
        this.activity = context;
    }

    public boolean onBackPressed() {
        long now = System.currentTimeMillis();
        // Within 2000 ms of the last toast, the limit included; the starting 0 keeps the first
        // press ever outside the window, so it always shows the toast.
        if (now <= backKeyPressedTime + INTERVAL) {
            return true;
        }
        backKeyPressedTime = now;
        Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
        return false;
    }
}
