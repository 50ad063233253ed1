/*
 * Drives the app in Robolectric from arguments passed one per line in the start.args system
 * property, and works in one of two ways. Either it builds a named activity and runs each step as
 * a host action or a click, or it starts the keyboard on a plain text field and taps keys. For
 * activities it keeps its own back stack, because Robolectric only records started intents:
 * settle() turns these into controllers or system-screen entries and pops finishing activities.
 * The text on screen is printed after each step, and the final screen is drawn to a PNG.
 */
package com.ethiopic.amharic.keyboard.ime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: {@code ./start.sh [Activity simple name | ime] [-e key=value]... [step]...}.
 * Runs the app in Robolectric, plays the host's part, prints the screen after each step and writes
 * target/start.png. Excluded from the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class Start {
    /**
     * The application context supplies the preferences, the package manager and the resources used
     * below.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /** The task's back stack: activity controllers, or the name of a system screen. */
    private final List<Object> stack = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // An empty property trims to "" and splits into [""], and the remove call drops that
        // entry, leaving no arguments.
        List<String> args = new ArrayList<>(List.of(System.getProperty("start.args", "").trim().split("\n")));
        args.remove("");
        // The first argument is taken as the target only if it is "ime" or starts with an
        // upper-case letter; otherwise it stays as a step and SetupActivityNew is opened.
        String target = !args.isEmpty() && (args.get(0).equals("ime") || Character.isUpperCase(args.get(0).charAt(0)))
                ? args.remove(0) : "SetupActivityNew";
        Intent intent = new Intent();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each -e takes two arguments, and a trailing lone -e is left as a step. A value such as
        // "-5" or "30007" is stored as an int, anything else as a string. For ime the pair goes
        // into the default preferences, otherwise into the intent extras. split with a limit of 2
        // keeps any later '=' in the value, and a pair without '=' makes kv[1] throw.
        while (args.size() > 1 && args.get(0).equals("-e")) {
            args.remove(0);
            String[] kv = args.remove(0).split("=", 2);
            boolean number = kv[1].matches("-?\\d+");
            if (target.equals("ime") && number) prefs.edit().putInt(kv[0], Integer.parseInt(kv[1])).commit();
            else if (target.equals("ime")) prefs.edit().putString(kv[0], kv[1]).commit();
            else if (number) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        if (target.equals("ime")) {
            ime(args);
            return;
        }
        // Turns the simple name into the full class name found in the manifest.
        intent.setClassName(app, activityClass(target));
        // This first controller is the bottom of the stack, and settle() then handles anything it
        // launched while being set up.
        stack.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
        settle();
        print("start " + target);
        for (String step : args) {
            // "enable" and "default" change the host's input method state; any other word is
            // resolved by click(). After each step, settle() runs queued work and launches before
            // the screen is printed.
            if (step.equals("enable")) Host.enable(app);
            else if (step.equals("default")) {
                Host.makeDefault(app);
                if (front() instanceof ActivityController) ((ActivityController<?>) front()).windowFocusChanged(true);
            } else click(step);
            settle();
            print(step);
        }
        // Draws a showing dialog's window in place of the front activity, and draws nothing when a
        // system screen is in front.
        Object top = front();
        if (top instanceof ActivityController) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                    : ((ActivityController<?>) top).get().getWindow().getDecorView();
            screenshot(root, null);
        }
    }

    /**
     * Puts an EditText as the only content of a bare activity and starts input on it through Host.
     * Each step names a key to tap; after 100 ms the keyboard view is measured and laid out again,
     * so its size and keys are current before they are printed and drawn.
     */
    private void ime(List<String> steps) throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        controller.start().resume().visible();
        field.requestFocus();
        KeyboardView view = Host.startInput(field, new EditorInfo());
        printKeys(view, field, "start ime");
        for (String step : steps) {
            Host.tap(view, Host.key(view, step));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            view.measure(0, 0);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            printKeys(view, field, step);
        }
        screenshot(activity.getWindow().getDecorView(), view);
    }

    private static void printKeys(KeyboardView view, EditText field, String step) {
        StringBuilder keys = new StringBuilder();
        for (com.android.inputmethod.keyboard.Key key : view.getKeyboard().keys) {
            // Each key is printed as its label, or as "#" plus its code, or as "_" when it has
            // neither.
            keys.append(key.label != null ? key.label : key.code != 0 ? "#" + key.code : "_").append(' ');
        }
        System.out.println("== after " + step + ": layout " + view.getKeyboard().geezLayoutId + " mode " + view.getKeyboard().id.mode
                + " " + view.getKeyboard().id.getLocale() + "\nkeys: " + keys + "\nfield: " + field.getText());
    }

    private String activityClass(String simpleName) throws Exception {
        // Matches "." plus the simple name against the end of each declared activity name; the
        // first match wins, and no match throws.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + simpleName)) return info.name;
        }
        throw new IllegalArgumentException("no activity " + simpleName);
    }

    private Object front() {
        // Throws if the stack is empty; in start() the first controller is pushed before any call
        // to this method.
        return stack.get(stack.size() - 1);
    }

    /** Runs the main thread for a moment and does what the system does with started or finished activities. */
    private void settle() throws Exception {
        // Runs at most 20 rounds of 500 ms each and stops after the first round that neither
        // launches nor pops anything.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // add(0) reverses the order in which getNextStartedActivity hands the intents
                // back, and they are started in that reversed order.
                started.add(0, next);
            }
            for (Intent intent : started) startActivity(intent);
            boolean changed = !started.isEmpty();
            Object top = front();
            // Only the top entry is checked, and it is popped only if something remains below it,
            // so the bottom activity stays even while finishing. The new front is then resumed.
            if (top instanceof ActivityController && ((ActivityController<?>) top).get().isFinishing() && stack.size() > 1) {
                ((ActivityController<?>) top).pause().stop().destroy();
                stack.remove(top);
                if (front() instanceof ActivityController) ((ActivityController<?>) front()).resume();
                changed = true;
            }
            if (!changed) return;
        }
    }

    private void startActivity(Intent intent) {
        // An intent without a component, such as a settings action, pushes a labelled
        // system-screen entry on top of the paused front.
        if (intent.getComponent() == null) {
            pauseFront();
            stack.add("system: " + intent.getAction());
            return;
        }
        String name = intent.getComponent().getClassName();
        // With CLEAR_TOP and a matching class already on the stack, every entry above it is
        // destroyed and the existing instance receives the intent and is resumed. Otherwise a new
        // instance is built and pushed.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                Object entry = stack.get(i);
                if (entry instanceof ActivityController && ((ActivityController<?>) entry).get().getClass().getName().equals(name)) {
                    while (stack.size() > i + 1) {
                        Object above = stack.remove(stack.size() - 1);
                        if (above instanceof ActivityController) ((ActivityController<?>) above).pause().stop().destroy();
                    }
                    ((ActivityController<?>) entry).newIntent(intent).resume();
                    return;
                }
            }
        }
        pauseFront();
        try {
            stack.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void pauseFront() {
        if (front() instanceof ActivityController) ((ActivityController<?>) front()).pause();
    }

    /** Clicks the view with that id name, or the row, item or control that shows that text (a list row as its list does). */
    private void click(String step) {
        View root = root();
        // getIdentifier returns 0 for an unknown id name, and the search then falls back to
        // matching shown text.
        int id = app.getResources().getIdentifier(step, "id", app.getPackageName());
        View view = id != 0 ? root.findViewById(id) : null;
        if (view == null) view = findText(root, step);
        if (view == null) throw new IllegalArgumentException("nothing on screen is " + step);
        // Walks up from the view that was found. At each level it clicks the first clickable view
        // in that level's subtree, so a clickable sibling of the text, for example a row's switch,
        // may receive the click. When nothing in the subtree is clickable and the parent is an
        // AdapterView, it clicks the list item instead. If the walk reaches the top, nothing is
        // clicked.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View target = v.isClickable() ? v : clickable(v);
            if (target == null && v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (target != null) {
                target.performClick();
                return;
            }
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog wins over the front activity. A system-screen entry in front makes the
        // cast throw.
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return ((ActivityController<?>) front()).get().getWindow().getDecorView();
    }

    private static View clickable(View view) {
        // Depth-first in child order; returns the first clickable view, or null.
        if (view.isClickable()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            // Matches the whole text or its first line, so "Title\nsubtitle" matches the step
            // "Title".
            if (shown.equals(text) || shown.startsWith(text + "\n")) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void print(String step) {
        Object top = front();
        System.out.println("== after " + step + ": in front " + (top instanceof ActivityController
                ? ((ActivityController<?>) top).get().getClass().getSimpleName() : top));
        if (top instanceof ActivityController) printTexts(root(), "");
    }

    private void printTexts(View view, String indent) {
        // GONE and INVISIBLE views, and everything under them, are skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Ids below 0x01000000, including View.NO_ID (-1), print no entry name.
            String id = view.getId() >= 0x01000000 ? app.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id)
                    + (view.isEnabled() ? "" : " (disabled)")
                    + (view instanceof android.widget.CompoundButton ? ((Checkable) view).isChecked() ? " [on]" : " [off]" : "")
                    + ": " + text.getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** Draws the screen (and the keyboard below it) into target/start.png. */
    private static void screenshot(View screen, KeyboardView keyboard) throws Exception {
        // The bitmap is tall enough for the screen plus the keyboard, which is drawn below the
        // screen after shifting by the screen's height and is clipped to its own size.
        int width = screen.getWidth(), height = screen.getHeight() + (keyboard == null ? 0 : keyboard.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (keyboard != null) {
            canvas.translate(0, screen.getHeight());
            canvas.clipRect(0, 0, keyboard.getWidth(), keyboard.getHeight());
            keyboard.draw(canvas);
        }
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect; the relative path depends on
            // the working directory, and opening the stream fails if target does not exist.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
