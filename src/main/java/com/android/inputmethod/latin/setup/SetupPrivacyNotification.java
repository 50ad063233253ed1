/*
 * Plays a short looping demo of a toggle control beside a description, then closes on its button
 * with fade transitions. The step comes from an intent extra, both on create and on each new
 * intent. Step 0 shows a switch with description text; any other step shows a radio button. Each
 * demo flips its control on a timer and stops after the control has turned on six times.
 */
package com.android.inputmethod.latin.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.ethiopic.amharic.keyboard.ime.R;

public class SetupPrivacyNotification extends AppCompatActivity
{

    /**
     * Number of times the demo control has turned on; the repeating runnable stops at 6.
     */
    int toggleCount = 0;
    int step = 0;


    private void readStep(Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        // A missing extra gives step 0, the switch demo.
        step = intent.getIntExtra("extra.ethiopic.activation.step", 0);
    }

    private void closeActivity()
    {
        finish();
    }

    private void showStep(int step)
    {
        final Switch demoSwitch = findViewById(R.id.demo_switch);
        final RadioButton button = findViewById(R.id.radioButton);
        // Each step's demo counts its own toggles.
        toggleCount = 0;
        findViewById(R.id.button4).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                closeActivity();
            }
        });

        if (step == 0)
        {
            button.setVisibility(View.GONE);
            demoSwitch.setVisibility(View.VISIBLE);

            // After 1 s the switch flips, then stays on for 2 s and off for 0.4 s. The count rises
            // on each turn-on, so after the sixth the loop stops with the switch on.
            demoSwitch.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    demoSwitch.setChecked(!demoSwitch.isChecked());

                    if (demoSwitch.isChecked())
                    {
                        toggleCount++;
                    }

                    if (toggleCount < 6)
                    {
                        demoSwitch.postDelayed(
                                this, demoSwitch.isChecked() ? 2000L : 400L);
                    }
                }
            }, 1000L);

            final TextView descriptionTV = findViewById(R.id.description_tv);

            // The description string resource is parsed as HTML, with paragraphs separated by line
            // breaks.
            descriptionTV.setText(HtmlCompat.fromHtml(getString(R.string.privacy_info_description),
                    HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
        }
        else
        {
            demoSwitch.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            // Same timing and stop rule as the switch demo, applied to the radio button.
            button.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    button.setChecked(!button.isChecked());
                    if (button.isChecked())
                    {
                        toggleCount++;
                    }

                    if (toggleCount < 6)
                    {
                        button.postDelayed(this, button.isChecked() ? 2000L : 400L);
                    }
                }
            }, 1000L);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fades in on entry; finish fades out to match.
        overridePendingTransition(android.R.anim.fade_in, 0);
        setContentView(R.layout.activity_setup_privacy_notification);
        readStep(getIntent());
        showStep(step);
    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current with the newest launch before the demo is rebuilt for
        // its step.
        setIntent(intent);
        readStep(intent);
        showStep(step);
    }


    @Override
    public void finish()
    {
        super.finish();

        // Has to follow finish to replace the default exit animation.
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
