/*
 * Speaks the typed text in US or UK English through a TtsSpeaker and shows numbered results from
 * the system speech recognizer. Before speaking, the text is reshaped: a "word, prefix" pair is
 * reordered, and some symbols are spelled out. The engine is built in onCreate, and speech is
 * stopped in onPause, on each play or record click, and before shutdown in onDestroy. Leaving the
 * screen takes two back presses within eight seconds.
 */
package org.zalmezo.evolve1demo;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.TtsInitListener;
import app.ui.TtsSpeaker;

import java.util.ArrayList;
import java.util.Locale;

public class SpeechActivity extends AppCompatActivity {

    /**
     * True when the next back press counts as a first press; the timer's onFinish sets it back
     * eight seconds after the first press.
     */
    public boolean exitArmed = true;
    public CountDownTimer exitTimer = null;

    // Owns the TtsSpeaker — a fresh activity always gets its own TTS engine.
    public final TtsSpeaker ttsHelper = new TtsSpeaker();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech);

        final EditText editText = findViewById(R.id.speech_editText);

        // context must be set before the engine is built from it, and the init listener is handed
        // the helper itself.
        ttsHelper.context = this;
        ttsHelper.tts = new TextToSpeech(ttsHelper.context, new TtsInitListener(ttsHelper));

        findViewById(R.id.speech_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any speech in progress is stopped before new text is spoken; the UK radio button
                // switches the locale from the US default.
                ttsHelper.stop();
                Locale locale = Locale.US;
                if (((RadioButton) findViewById(R.id.speech_rb_uk)).isChecked()) {
                    locale = Locale.UK;
                }
                String text = editText.getText().toString();
                if (text != null) {
                    try {
                        // Blank or whitespace-only input speaks nothing.
                        String spoken = text.trim();
                        if (spoken.length() >= 1) {
                            // "word, prefix" is read as "prefix word".
                            if (spoken.contains(",")) {
                                // Only the first comma splits, because the limit is 2; "apple,an"
                                // becomes "an apple", and the part after the comma keeps any
                                // leading space.
                                String[] parts = spoken.split(",", 2);
                                spoken = parts[1] + " " + parts[0];
                            }
                            // Symbols are spelled out, and a leading "a " becomes "a. ", so "a
                            // b/c" is spoken as "a. b slash c".
                            String normalized = spoken.replace("/", " slash ").replace("*", " star ").replace("&", " and ");
                            ttsHelper.speak(normalized.startsWith("a ") ? "a. " + normalized.substring(2) : normalized, locale);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        });

        findViewById(R.id.speech_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ttsHelper.stop();
                    // Asks the system recognizer for up to five free-form English results under
                    // request code 1; if no recognizer is installed, the launch throws and the
                    // error toast appears.
                    Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    i.putExtra(RecognizerIntent.EXTRA_PROMPT, "Please start speaking");
                    i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
                    i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en");
                    i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
                    i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
                    startActivityForResult(i, 1);
                } catch (Exception ex) {
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.recognition_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public final void onDestroy() {
        try {
            // Stops and shuts down the engine, then nulls the reference so no later code uses a
            // shut-down engine.
            TextToSpeech tts = ttsHelper.tts;
            if (tts != null) {
                tts.stop();
                ttsHelper.tts.shutdown();
                ttsHelper.tts = null;
            }
            super.onDestroy();
        } catch (Exception ex) {
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            TextView recogTv = findViewById(R.id.speech_recog_textview);
            // Only request code 1 with RESULT_OK shows results; a cancelled or failed recognition
            // clears the text and shows the error toast.
            if (requestCode == 1 && resultCode == RESULT_OK) {
                StringBuilder result = new StringBuilder();
                ArrayList<String> resultItems = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // With no results the error is shown and result stays empty, which clears the text
                // view below.
                if (resultItems == null || resultItems.isEmpty()) {
                    Toast.makeText(SpeechActivity.this, getResources().getText(R.string.recognition_error), Toast.LENGTH_SHORT).show();
                } else {
                    int resultIndex = 0;
                    while (resultIndex < resultItems.size()) {
                        // The post-increment numbers lines from 1 while get reads the same item;
                        // ["hi", "high"] gives "1. hi \n2. high \n".
                        result.append(1 + resultIndex++).append(". ").append(resultItems.get(resultIndex - 1)).append(" \n");
                    }
                }
                recogTv.setText(result.toString());
            } else {
                Toast.makeText(SpeechActivity.this, getResources().getText(R.string.recognition_error), Toast.LENGTH_SHORT).show();
                recogTv.setText("");
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
        }
    }

    @Override
    public final void onBackPressed() {
        // Double-tap to exit: first press arms exit + shows toast; second cancels + exits.
        final Toast toast = Toast.makeText(getBaseContext(), getResources().getText(R.string.toast_exit), Toast.LENGTH_SHORT);
        // Same double-press pattern as the main screen, but with an eight-second window and no
        // drawer check.
        if (exitArmed) {
            toast.show();
            exitTimer = new CountDownTimer(8000L, 8000L) {
                @Override
                public void onFinish() {
                    exitArmed = true;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    toast.show();
                }
            };
            exitTimer.start();
            exitArmed = false;
        } else {
            if (exitTimer != null) {
                exitTimer.cancel();
                toast.cancel();
                exitTimer = null;
            }
            super.onBackPressed();
        }
    }

    @Override
    public final void onPause() {
        // Speech stops whenever the activity leaves the foreground, while the engine itself lives
        // until onDestroy.
        ttsHelper.stop();
        super.onPause();
    }
}
