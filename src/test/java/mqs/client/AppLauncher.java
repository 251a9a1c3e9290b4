/*
 * Runs the app from a terminal. run() restores the kept preferences, opens the launcher activity,
 * and then reads standard input one line at a time. Each ';'-separated action on a line is run
 * with act() and then settle(), and show() prints the top screen once the line is done. The stack
 * of Screen objects plays the part of Android's back stack, top first. settle() pushes screens
 * started for a result, pops finished ones and hands their results down, and waits for each
 * screen's request thread, which it finds through ClientHarness.client. When the loop ends, the
 * preferences are copied back out.
 */
package mqs.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Plays the phone's part, which Robolectric has no launcher for: starts the manifest's launcher
 * activity and runs one action a line from standard input on the current screen. Not a test;
 * start.sh runs it with JUnitCore, since surefire keeps standard input from tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * Printed once at start, and again by act() for any unknown action, including the empty word
     * that a blank line or segment gives.
     */
    static final String HELP = "actions: tap NAME | type NAME TEXT | back | ok | cancel | quit,"
            + " several split by ';' (NAME: a view's id name or its text; (x): disabled)";

    /** An open screen, with the intent it was started with. */
    static class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        Activity activity() {
            return controller.get();
        }
    }

    /**
     * The head of the deque is the screen shown. An empty stack means the app has closed, which
     * ends both run()'s loop and settle().
     */
    final Deque<Screen> stack = new ArrayDeque<>();
    /**
     * Writes to the process's own standard output descriptor rather than System.out, in UTF-8 with
     * autoflush, so each line, Korean text included, appears before the next input line is read.
     */
    final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true,
            StandardCharsets.UTF_8);
    /**
     * The number of toasts already reported, compared with ShadowToast.shownToastCount() so that
     * each toast is printed once.
     */
    int toasts;

    @Test
    public void run() throws Exception {
        // A phone keeps the app's settings from one start to the next.
        File kept = new File("target/phone/shared_prefs");
        File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
        // Copied before the launcher opens, so the app starts with the kept settings. On a first
        // start the kept folder is missing, listFiles() returns null, and copy() copies nothing.
        copy(kept, prefs);
        open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        out.println(HELP);
        show();
        // Actions on one line, split by ';', run one after another (back twice within two seconds).
        read: for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            out.println("> " + line.trim());
            for (String action : line.split(";")) {
                // The limit of 3 keeps the rest of the action as one word, so "type msgT two
                // words" gives ["type", "msgT", "two words"].
                String[] word = action.trim().split("\\s+", 3);
                // The labelled break leaves both loops at once. It skips show() and any later
                // actions on that line, but the preferences are still copied back.
                if (word[0].equals("quit")) break read;
                act(word);
                // Settling after each action, not once per line, lets the next action on the same
                // line find a screen or dialog that the previous one opened.
                settle();
            }
            show();
        }
        copy(prefs, kept);
    }

    static void copy(File from, File to) throws Exception {
        to.mkdirs();
        File[] files = from.listFiles();
        for (File file : files == null ? new File[0] : files) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Loads the activity class named by the intent's explicit component and runs setup() (create,
     * start, resume, visible). It then pushes the screen and settles, so a request or screen that
     * the new activity starts at once is handled before returning.
     */
    void open(Intent intent) throws Exception {
        Screen screen = new Screen();
        screen.intent = intent;
        screen.controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        screen.controller.setup();
        stack.push(screen);
        settle();
    }

    void act(String[] word) {
        Activity activity = stack.peek().activity();
        // ShadowAlertDialog gives the last dialog built anywhere, which may already be dismissed,
        // hence the isShowing() check before ok or cancel use it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        boolean dialogOpen = dialog != null && dialog.isShowing();
        switch (word[0]) {
            case "tap":
            case "type":
                View view = word.length > 1 ? find(activity.findViewById(android.R.id.content), word[1]) : null;
                if (view == null) {
                    out.println("no such view");
                } else if (!view.isEnabled()) {
                    out.println("that view is disabled");
                } else if (word[0].equals("tap")) {
                    view.performClick();
                } else {
                    ((TextView) view).setText(word.length > 2 ? word[2] : "");
                }
                break;
            case "back":
                // Sends a down event and then an up event, as a key on a phone does, so the
                // activity's own key handling decides what back does.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "ok":
            case "cancel":
                if (!dialogOpen) {
                    out.println("no dialog open");
                } else {
                    dialog.getButton(word[0].equals("ok") ? DialogInterface.BUTTON_POSITIVE
                            : DialogInterface.BUTTON_NEGATIVE).performClick();
                }
                break;
            default:
                out.println(HELP);
        }
    }

    /** Finds a view by its id name, or by its text or description. */
    View find(View view, String name) {
        // Checks the id name first, then a button's text, then the content description, and
        // searches children depth first in layout order, so among duplicates the first match wins.
        // For example, "tap 7" finds an answer button by its text, because that button's id has no
        // name.
        if (name.equals(idName(view))) return view;
        if (view instanceof Button && name.equals(((Button) view).getText().toString())) return view;
        if (name.equals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Waits for the requests that screens started, opens the screens started for a result and
     * hands the results of finished screens back, until nothing changes.
     */
    void settle() throws Exception {
        // Repeats passes until one changes nothing, so an answered request, an opened screen and a
        // returned result can each lead to the next. An empty stack also stops it.
        for (boolean changed = true; changed && !stack.isEmpty(); ) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            for (Screen screen : stack) {
                Thread client = ClientHarness.client(screen.activity());
                if (client != null && client.isAlive()) {
                    // Waits up to ten seconds for each screen's request thread and marks the pass
                    // as changed. The idle() below then runs whatever the answer posted, and the
                    // loop looks again.
                    client.join(10000);
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Screen top = stack.peek();
            ShadowActivity.IntentForResult next = shadowOf(top.activity()).getNextStartedActivityForResult();
            if (next != null) {
                top.controller.pause();
                open(next.intent);
                changed = true;
            } else if (top.activity().isFinishing()) {
                stack.pop();
                top.controller.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    Screen back = stack.peek();
                    shadowOf(back.activity()).receiveResult(top.intent,
                            shadowOf(top.activity()).getResultCode(), shadowOf(top.activity()).getResultIntent());
                    back.controller.resume();
                }
                changed = true;
            }
        }
    }

    void show() {
        if (stack.isEmpty()) {
            out.println("== the app has closed");
        } else {
            Activity activity = stack.peek().activity();
            out.println("== " + activity.getClass().getSimpleName());
            print(activity.findViewById(android.R.id.content));
        }
        // Only a change in the count prints anything, and then just the latest text, so two toasts
        // shown during one line print as one.
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
                    + "  (ok: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                    + ", cancel: " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + ")");
        }
    }

    /** One line a view with an id; buttons without one, like the seat grid, one line a row. */
    void print(View view) {
        // Within each group, buttons without an id name are gathered into one "buttons:" line,
        // with disabled ones in parentheses. That line is printed after the group's other
        // children.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof Button && idName(child) == null) {
                    String text = ((Button) child).getText().toString();
                    row.append(child.isEnabled() ? " " + text : " (" + text + ")");
                } else {
                    print(child);
                }
            }
            if (row.length() > 0) out.println("  buttons:" + row);
        } else if (idName(view) != null) {
            String text = view instanceof TextView ? ((TextView) view).getText().toString()
                    : "[" + view.getContentDescription() + "]";
            String hint = view instanceof EditText && text.isEmpty() && ((EditText) view).getHint() != null
                    ? "  hint: " + ((EditText) view).getHint() : "";
            out.println("  " + view.getClass().getSimpleName() + " " + idName(view) + ": " + text
                    + (view.isEnabled() ? "" : "  (disabled)") + hint);
        }
    }

    /**
     * Resource ids carry the package in their top eight bits, such as 0x7f in 0x7f0a0012. An id
     * set in code, such as 7, gives 7 >>> 24 = 0.
     */
    static String idName(View view) {
        try {
            // Ids that code gives, like the answer buttons' 1..9, have no name.
            return view.getId() == View.NO_ID || (view.getId() >>> 24) == 0 ? null
                    : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
