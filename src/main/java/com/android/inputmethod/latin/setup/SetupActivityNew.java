/*
 * Walks the user through enabling this package's input method and making it the default, then
 * links to its settings screens. refreshState is the hub: it reads the enabled list and the
 * default id, then sets button state, step instructions and visibility. It also starts or stops a
 * pulse that grows whichever button is the next step. It runs on create, on resume and on
 * regaining focus, so choices made in system screens show on return. After Activate opens system
 * settings, a nested handler polls every 200 ms until the method is enabled, then brings this
 * activity back; it also posts a privacy notice after 400 ms.
 */
package com.android.inputmethod.latin.setup;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.inputmethod.latin.settings.AboutActivity;
import com.android.inputmethod.latin.settings.LanguageActivity;
import com.android.inputmethod.latin.settings.SettingsActivity;
import com.android.inputmethod.latin.utils.LeakGuardHandlerWrapper;
import com.android.inputmethod.latin.utils.UncachedInputMethodManagerUtils;
import com.ethiopic.amharic.keyboard.ime.R;
import com.raltetra.ThemeSetting;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.safedk.android.utils.Logger;

import javax.annotation.Nonnull;

public class SetupActivityNew extends AppCompatActivity implements View.OnClickListener
{
    Button activateButton;
    Button setDefaultButton;
    private ValueAnimator pulseAnimator;
    private InputMethodManager inputMethodManager;
    private SettingsPoolingHandler settingsHandler;
    BottomNavigationView bottomNavigation;
    private EditText testEditText;
    /**
     * Both flags are recomputed by refreshState and read by setButtonScale on every animation
     * frame.
     */
    private boolean isImeDefault;
    /**
     * Id of this package's input method, from the last refreshState that found it.
     */
    private String imeId;
    private boolean isImeEnabled;


    /**
     * Called per animation frame with a value from 0 to 0.2, so the button scales between 1 and
     * 1.2; e.g. 0.1 gives 1.1. Only the button for the current step pulses. Once both steps are
     * done, the animator is cancelled from inside its own update.
     */
    private void setButtonScale(float scale)
    {
        //only activate button is active
        if (!isImeEnabled)
        {
            activateButton.setScaleX(1 + scale);
            activateButton.setScaleY(1 + scale);
        }
        else if (!isImeDefault)
        {
            setDefaultButton.setScaleX(1 + scale);
            setDefaultButton.setScaleY(1 + scale);
        }
        else
        {
            pulseAnimator.cancel();
        }
    }


    private void openLanguageSettings()
    {
        Intent intent = new Intent();
        intent.setClass(SetupActivityNew.this, LanguageActivity.class);
        logAndStartActivity(this, intent);
    }

    private void openThemeSettings ()
    {
        // CLEAR_TOP removes activities above an existing theme screen in the task, so the back
        // stack does not grow.
        Intent intent = new Intent(SetupActivityNew.this, ThemeSetting.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        logAndStartActivity(this, intent);
    }


    /**
     * Returns true for the four known items so the navigation view marks them selected; a null or
     * unknown item returns false.
     */
    private boolean onNavItemSelected(MenuItem item)
    {
        if (item == null)
        {
            return false;
        }

        switch (item.getItemId())
        {
            case R.id.menu_languages:
            {
                openLanguageSettings();
                return true;
            }
            case R.id.menu_settings:
            {
                openSettings("app_icon");
                return true;
            }
            case R.id.menu_themes:
            {
                openThemeSettings();
                return true;
            }
            case R.id.menu_about:
            {
                Intent intent = new Intent(SetupActivityNew.this, AboutActivity.class);
                logAndStartActivity(this, intent);
                return true;
            }
            default:
            {
                return false;
            }
        }
    }

    private void resetButtonScale(Button button)
    {
        button.setScaleX(1);
        button.setScaleY(1);
    }


    /**
     * The picker is a system dialog shown on top, so this immediate refresh may still see the old
     * default. The refresh in onWindowFocusChanged, after the dialog closes, picks up the choice.
     */
    private void showInputMethodPicker()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        imm.showInputMethodPicker();
        refreshState();
    }


    /**
     * Starts the system input method settings plus both the enable poll and the delayed privacy
     * notice. Each call starts another poll chain.
     */
    private void openInputMethodSettings()
    {
        logAndStartActivity(this, new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
        settingsHandler.scheduleImeCheck();
        settingsHandler.schedulePrivacyCheck();
    }


    /**
     * The step extra is read by SetupPrivacyNotification to choose its demo; the handler here
     * always sends 0.
     */
    private void openPrivacyNotification(int step)
    {
        Intent intent = new Intent(SetupActivityNew.this, SetupPrivacyNotification.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("extra.ethiopic.activation.step", step);
        logAndStartActivity(this, intent);
    }


    /**
     * Touches the buttons, navigation, test field and animator, so it may only run after onCreate
     * has set all of them.
     */
    protected void refreshState()
    {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The first entry of this package sets both flags and ends the loop. If none matches, each
        // other entry leaves the flags false; an empty list leaves them as they were.
        for (final InputMethodInfo imi : inputMethodManager.getEnabledInputMethodList())
        {
            if (!imi.getPackageName().equals(this.getPackageName()))
            {
                isImeEnabled = false;
                isImeDefault = false;
                continue;
            }
            isImeEnabled = true;
            imeId = imi.getId();
            final String defaultId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);
            // A null secure setting compares unequal, so the method counts as not default.
            isImeDefault = imeId.equals(defaultId);

            if (isImeEnabled)
            {
                activateButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_done), null, null, null);
                resetButtonScale(activateButton);
            }
            else
            {
                activateButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null
                        , null, null);
            }

            if (isImeDefault)
            {
                setDefaultButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_done), null, null, null);
                resetButtonScale(setDefaultButton);
            }
            else
            {
                setDefaultButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null
                        , null, null);
            }
            break;
        }


        // Set Default is clickable only between the two steps; Activate only until the method is
        // enabled.
        setDefaultButton.setEnabled(!isImeDefault && isImeEnabled);
        activateButton.setEnabled(!isImeEnabled);
        TextView instructionsTV = findViewById(R.id.infoTextView);

        // The instruction text follows three stages: not enabled, enabled but not default, and
        // done.
        if (!isImeEnabled)
        {
            instructionsTV.setText(Html.fromHtml(
                    "<b><h2><font color='#d3213b'>STEP 1</h2></b></font>" +
                            "\u1260\u1218\u1300\u1218\u122d\u12eb  Ethiopic \u1218\u133b\u134a\u12eb\u1295 settings \u1260\u1218\u130d\u1263\u1275 \u121b\u1295\u1243\u1275 \u12eb\u1235\u1348\u120d\u130b\u1208\u1362 \u12ed\u1205\u1295 \u1208\u121b\u12f5\u1228\u130d  \"Activate\" \u12e8\u121a\u1208\u12cd\u1295 \u1241\u120d\u134d \u12ed\u132b\u1291\u1362"
                            + "<br/>First Ethiopic keyboard must activated in settings."));
            activateButton.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_done)
                    , null, null, null);
        }
        else if (!isImeDefault)
        {
            instructionsTV.setText(Html.fromHtml(
                    "<b><h2><font color='#d3213b'>STEP 2</font></h2></b>" +
                            "Ethiopic \u1218\u133b\u134a\u12eb\u1295 \u12a5\u1295\u12f0 \u12cb\u1293 \u1218\u133b\u134a\u12eb \u12ed\u121d\u1228\u1321\u1362" +
                            "\u12ed\u1205\u1295 \u1208\u121b\u12f5\u1228\u130d  \"SET DEFAULT\" \u12e8\u121a\u1208\u12cd\u1295 \u1241\u120d\u134d \u12ed\u132b\u1291\u1362"
                            + "<br/>Select Ethiopic as default keyboard."));
        }
        else
        {
            pulseAnimator.cancel();
            instructionsTV.setText(Html.fromHtml(
                    "<b><h2><font color='#d3213b'>SUCCESS</font></h2></b>" +
                            "Ethiopic \u1218\u133b\u134a\u12eb \u1208\u12a0\u1320\u1243\u1240\u121d \u12dd\u130d\u1301 \u1290\u12cd\u1362"
                            + "<br/>Ethiopic is ready to use!!<br/>"));
        }


        // The first time setup is complete, a stored flag records it and the language screen opens
        // once. On later visits, the navigation and test field appear after 300 ms.
        if (isImeEnabled && isImeDefault)
        {
            setDefaultButton.setVisibility(View.GONE);
            activateButton.setVisibility(View.GONE);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (!sharedPreferences.getBoolean("first_language_offered_", false))
            {
                sharedPreferences.edit().putBoolean("first_language_offered_",
                        true)
                                 .apply();
                openLanguageSettings();
            }
            else
            {
                bottomNavigation.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        bottomNavigation.setVisibility(View.VISIBLE);
                        testEditText.setVisibility(View.VISIBLE);
                    }
                }, 300);

            }
        }
        else
        {
            // Setup incomplete: the buttons are shown, the pulse keeps running, and the test field
            // is hidden together with any keyboard it had open.
            setDefaultButton.setVisibility(View.VISIBLE);
            activateButton.setVisibility(View.VISIBLE);

            if (!pulseAnimator.isRunning())
            {
                pulseAnimator.start();
            }
            bottomNavigation.setVisibility(View.GONE);
            testEditText.setVisibility(View.GONE);
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(testEditText.getWindowToken(),0);
        }

    }


    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing instance in the task is brought forward and given
     * the intent instead of being re-created; onResume then refreshes it. The poll calls this once
     * the method is enabled.
     */
    void restartActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, SetupActivityNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        logAndStartActivity(this, intent);
    }


    /**
     * Both extras are passed to SettingsActivity as given; the navigation menu uses the entry
     * "app_icon".
     */
    void openSettings(String entry)
    {
        Intent intent = new Intent();
        intent.setClass(this, SettingsActivity.class);
        intent.putExtra("show_home_as_up", false);
        intent.putExtra("entry", entry);
        logAndStartActivity(this, intent);
    }

    @Override
    public void onClick(View v)
    {
        // Only the two setup buttons use this listener; any other id is ignored.
        switch (v.getId())
        {
            case R.id.activate:
            {
                openInputMethodSettings();
                break;
            }
            case R.id.setDefault:
            {
                showInputMethodPicker();
                break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Views, handler and animator are all set up before the closing refreshState, which needs
        // each of them.
        setContentView(R.layout.content_setup_activity_new);

        activateButton = findViewById(R.id.activate);
        setDefaultButton = findViewById(R.id.setDefault);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        settingsHandler = new SettingsPoolingHandler(this, inputMethodManager);


        activateButton.setOnClickListener(this);
        setDefaultButton.setOnClickListener(this);

        // The pulse runs from 0 to 0.2 over 400 ms, reversing forever, until refreshState,
        // setButtonScale or onPause cancels it.
        pulseAnimator = ValueAnimator.ofFloat(0, 0.2f);
        pulseAnimator.setDuration(400);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float f = (float) animation.getAnimatedValue();
                setButtonScale(f);
            }
        });

        bottomNavigation = findViewById(R.id.bottom_navigation);
        // Set action to perform when any menu-item is selected.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item)
            {
                return onNavItemSelected(item);
            }
        });
        TextView emailTV = findViewById(R.id.textView16);
        emailTV.setText(Html.fromHtml("<b><h4><font color='#d3213b'>Ethiopic Keyboard</font><br/>" +
                "\u12a2\u1275\u12ee\u1352\u12ad \u1218\u133b\u134a\u12eb/\u12aa\u1266\u122d\u12f5</h4><small>v1.3.3</small>"));

        testEditText = findViewById(R.id.testET);

        findViewById(R.id.about_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logAndStartActivity(SetupActivityNew.this, new Intent(SetupActivityNew.this, AboutActivity.class));
            }
        });

        // The first pass sets the buttons and starts the pulse if setup is incomplete.
        refreshState();

    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Ends the enablement polling and a pending privacy notice.
        settingsHandler.removeCallbacksAndMessages(null);
        // Cancelling stops the update callbacks, which would otherwise keep scaling the buttons
        // released just below.
        if (pulseAnimator != null)
        {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }

        if (activateButton != null)
        {
            activateButton.setOnClickListener(null);
            activateButton = null;
        }

        if (setDefaultButton != null)
        {
            setDefaultButton.setOnClickListener(null);
            setDefaultButton = null;
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // onResume restarts the pulse through refreshState while setup is still incomplete.
        pulseAnimator.cancel();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        refreshState();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after the picker dialog closes, is when a newly chosen
        // default first becomes visible here.
        if (hasFocus)
        {
            refreshState();
        }
    }


    // Logs the call before starting the activity; a null intent is ignored.
    public static void logAndStartActivity(Activity activity, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
        {
            return;
        }
        activity.startActivity(intent);
    }


    /**
     * Messages call back into the owning activity and are dropped when getOwnerInstance returns
     * null. Code 0 is the enable poll and code 89 the privacy notice.
     */
    private static final class SettingsPoolingHandler extends
            LeakGuardHandlerWrapper<SetupActivityNew>
    {
        private final InputMethodManager inputMethodManager;


        public SettingsPoolingHandler(@Nonnull SetupActivityNew ownerInstance, InputMethodManager imm)
        {
            super(ownerInstance);
            inputMethodManager = imm;
        }


        @Override
        public void handleMessage(final Message msg)
        {
            SetupActivityNew activity = getOwnerInstance();
            if (activity == null)
            {
                return;
            }
            switch (msg.what)
            {
                // Privacy notice, posted once per schedulePrivacyCheck call, always with step 0.
                case 89:
                {
                    activity.openPrivacyNotification(0);
                    break;
                }
                case 0:
                {
                    // The check goes through UncachedInputMethodManagerUtils rather than the
                    // activity's flags. Until it reports enabled, the check re-posts itself every
                    // 200 ms; otherwise the chain ends only when onDestroy removes all messages.
                    if (UncachedInputMethodManagerUtils.isThisImeEnabled(activity, inputMethodManager))
                    {
                        activity.restartActivity();
                    }
                    else
                    {
                        scheduleImeCheck();
                    }
                    break;
                }
            }
        }


        public void schedulePrivacyCheck()
        {
            sendEmptyMessageDelayed(89, 400L);
        }


        public void scheduleImeCheck()
        {
            Message msg = obtainMessage(0);

            sendMessageDelayed(msg, 200);
        }
    }

}
