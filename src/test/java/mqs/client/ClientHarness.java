package mqs.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Shared test helpers: saved settings, a one-shot socket peer in place of the classroom server,
 * and the hand-over between activities that Android does on a phone.
 */
abstract class ClientHarness {
    /** The device field that the peer's replies carry. */
    static final String DEVICE = "02:00:00:00:00:01";

    ActivityController<MainActivity> main;
    Intent started;

    @Before
    public void resetCommon() {
        // Common keeps static state, so each test starts again from port 9005 and "0".
        Common.port = 9005;
        Common.chiNumOut = "0";
    }

    /** Accepts one connection on 127.0.0.1, keeps the request and answers with one line. */
    static class Peer extends Thread {
        final ServerSocket server;
        final String reply;
        volatile String request;

        Peer(String reply) throws IOException {
            this.reply = reply;
            // Port 0 takes any free port. Setting Common.port sends the app's next request here.
            server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            Common.port = server.getLocalPort();
            // A daemon, so a peer that never gets a connection doesn't keep the JVM running.
            setDaemon(true);
            start();
        }

        public void run() {
            try (ServerSocket s = server; Socket c = s.accept()) {
                byte[] buf = new byte[1024];
                // Takes the request as a single read of at most 1024 bytes.
                int n = c.getInputStream().read(buf);
                // The request is set before the reply is written, so once the client has the reply
                // the test sees the request.
                request = new String(buf, 0, n, "EUC-KR");
                c.getOutputStream().write((reply + "\n").getBytes("EUC-KR"));
            } catch (IOException e) {
                request = e.toString();
            }
        }
    }

    static void save(String id, String seat, String ip) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Common.PREF_NAME, 0).edit()
                .putString("id", id).putString("seat", seat).putString("ip", ip).commit();
    }

    static String saved(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Common.PREF_NAME, 0)
                .getString(key, null);
    }

    MainActivity startMain(String id, String seat, String ip) {
        save(id, seat, ip);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** Clicks a view, then waits for the request that the click started and its answer. */
    static void clickAndWait(Activity activity, int viewId) throws Exception {
        activity.findViewById(viewId).performClick();
        waitFor(activity);
    }

    /** Waits for the activity's running request, then runs what its answer posted. */
    static void waitFor(Activity activity) throws Exception {
        Thread client = client(activity);
        // The 10-second limit keeps a hung request from stopping the test.
        if (client != null) client.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The request thread of a screen that sends, or null. */
    static Thread client(Activity activity) throws Exception {
        // Only the fields declared in the activity's own class are searched.
        for (Field field : activity.getClass().getDeclaredFields()) {
            if (field.getName().equals("client")) {
                field.setAccessible(true);
                // null while the screen has not started a request.
                return (Thread) field.get(activity);
            }
        }
        return null;
    }

    /** Opens the activity that {@code from} started for a result, as Android would. */
    <T extends Activity> T follow(Activity from, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        // Kept so that handBack can return the result with the intent that started the screen.
        started = next.intent;
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    /** Hands the finished activity's result back to MainActivity, which then resumes. */
    void handBack(Activity finished) {
        assertEquals(true, finished.isFinishing());
        shadowOf(main.get()).receiveResult(started, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // Pausing and resuming runs onResume, as Android does after handing a result back.
        main.pause().resume();
    }
}
