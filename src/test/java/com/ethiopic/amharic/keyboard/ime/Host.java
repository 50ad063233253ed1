package com.ethiopic.amharic.keyboard.ime;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyboardView;
import com.android.inputmethod.latin.KeyboardService;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Collections;

/** The system's part, as the tests and the start command play it. */
final class Host {
    /** The input methods of this package that the manifest declares, as the system reads them. */
    static InputMethodInfo keyboardInfo(Context context) throws Exception {
        // Finds services in this package that answer the input method action; get(0) throws if the
        // manifest declares none.
        Intent intent = new Intent("android.view.InputMethod").setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA).get(0);
        // Built from the resolved service and its metadata.
        return new InputMethodInfo(context, service);
    }

    /** The system settings enable this app's keyboard. */
    static void enable(Context context) throws Exception {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Replaces the enabled list with this keyboard alone.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(keyboardInfo(context)));
    }

    /** This app's keyboard becomes the default one. */
    static void makeDefault(Context context) throws Exception {
        // Stores this keyboard's id as the default input method in secure settings.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                keyboardInfo(context).getId());
    }

    /** Starts the keyboard service on the field and returns the keyboard view it shows. */
    static KeyboardView startInput(EditText field, EditorInfo info) throws Exception {
        KeyboardService service = Robolectric.buildService(KeyboardService.class).create().get();
        InputConnection ic = field.onCreateInputConnection(info);
        // doStartInput is not public, so reflection drives it; this attaches the connection and
        // editor info before any input view exists.
        Method doStartInput = InputMethodService.class.getDeclaredMethod("doStartInput",
                InputConnection.class, EditorInfo.class, boolean.class);
        doStartInput.setAccessible(true);
        // false starts fresh rather than restarting.
        doStartInput.invoke(service, ic, info, false);
        // The input view is created and set before onStartInputView.
        KeyboardView view = (KeyboardView) service.onCreateInputView();
        service.setInputView(view);
        service.onStartInputView(info, false);
        // A measure spec of 0 is UNSPECIFIED, so the view takes its own size; layout then gives
        // keys the positions that taps hit.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    /** A finger taps the key: down and up at its centre. */
    static void tap(KeyboardView view, Key key) {
        // The key's centre in view coordinates.
        float x = key.x + key.getWidth() / 2f, y = key.y + key.height / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down, well short of a hold.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The key with that label, or else with that code. */
    static Key key(KeyboardView view, String labelOrCode) {
        for (Key key : view.getKeyboard().keys) {
            if (labelOrCode.equals(key.label)) return key;
        }
        // Labels are searched first, so "10" matches a key labelled 10 before the key whose code
        // is 10.
        for (Key key : view.getKeyboard().keys) {
            if (labelOrCode.equals(String.valueOf(key.code))) return key;
        }
        throw new IllegalArgumentException("no key " + labelOrCode);
    }
}
