/*
 * Robolectric tests of the speech practice screen, which they reach through the main screen's
 * drawer item and then build from the intent that main started. speech() completes the
 * text-to-speech engine's init by hand, so the play button is live. say() clears what was last
 * spoken, types the text, presses play and returns what reached the engine, or null if nothing
 * did. The tests cover how text is rewritten before it is spoken, the choice of accent, the case
 * where no English voice is available, the recognizer request and its results, the back-press exit
 * window, and stopping the engine when the activity is torn down.
 */
package org.zalmezo.evolve1demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SpeechActivityTest {

    /** Opens speech practice from the drawer, with the engine ready. */
    static ActivityController<SpeechActivity> speech() {
        MainActivity main = MainActivityTest.main();
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_speech, 0);
        ShadowLooper.idleMainLooper();
        // Building the activity from main's intent gives it the same extras as a real launch.
        ActivityController<SpeechActivity> controller = Robolectric.buildActivity(SpeechActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Calls the engine's stored init listener with SUCCESS, which marks the engine as ready.
        shadowOf(controller.get().ttsHelper.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return controller;
    }

    static String say(SpeechActivity speech, String text) {
        ShadowTextToSpeech tts = shadowOf(speech.ttsHelper.tts);
        // Clearing first means a press that speaks nothing reads as null rather than as the
        // previous text.
        tts.clearLastSpokenText();
        ((EditText) speech.findViewById(R.id.speech_editText)).setText(text);
        speech.findViewById(R.id.speech_play).performClick();
        return tts.getLastSpokenText();
    }

    @Test
    public void playSpeaksTextAfterItsRules() {
        // Registering US English as available to the shadow engine; a test that registers no
        // language gets the speech error instead.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        SpeechActivity speech = speech().get();
        // Worked examples of the rewrite: "cat, the" is spoken as " the cat", keeping the leading
        // space; "&", "/" and "*" become " and ", " slash " and " star "; a lone "a" becomes "a.";
        // text that is only spaces speaks nothing.
        assertEquals(" the cat", say(speech, "cat, the"));
        assertEquals("rock  and  roll  slash  pop  star ", say(speech, "rock & roll / pop *"));
        assertEquals("a. book", say(speech, "a book"));
        assertEquals(null, say(speech, "   "));
        assertEquals(Locale.US, shadowOf(speech.ttsHelper.tts).getCurrentLanguage());
    }

    @Test
    public void ukAccentWhenChosen() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        SpeechActivity speech = speech().get();
        // Choosing the UK radio button switches the engine's language to Locale.UK.
        speech.findViewById(R.id.speech_rb_uk).performClick();
        assertEquals("hello", say(speech, "hello"));
        assertEquals(Locale.UK, shadowOf(speech.ttsHelper.tts).getCurrentLanguage());
    }

    @Test
    public void noEnglishVoiceShowsSpeechError() {
        // No language is registered, so nothing is spoken and speech_error is shown.
        SpeechActivity speech = speech().get();
        assertEquals(null, say(speech, "hello"));
        assertEquals(speech.getString(R.string.speech_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordListsNumberedResultsOrShowsError() {
        SpeechActivity speech = speech().get();
        speech.findViewById(R.id.speech_record).performClick();
        Intent asked = shadowOf(speech).getNextStartedActivityForResult().intent;
        // The recognizer is asked for at most 5 results in "en".
        assertEquals(5, asked.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        assertEquals("en", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(speech).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hello", "hallo"))));
        TextView results = speech.findViewById(R.id.speech_recog_textview);
        // Each result is numbered from 1 and followed by a space and a newline.
        assertEquals("1. hello \n2. hallo \n", results.getText().toString());
        // A cancelled result clears the list and shows recognition_error.
        shadowOf(speech).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals("", results.getText().toString());
        assertEquals(speech.getString(R.string.recognition_error), ShadowToast.getTextOfLatestToast());
        shadowOf(speech).receiveResult(asked, Activity.RESULT_OK, new Intent());
        // An OK result with no results extra also shows the error, so the count is 2: one toast
        // from the cancel and one from this result.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void backTwiceWithinEightSecondsLeavesAndLeavingStopsSpeech() {
        ActivityController<SpeechActivity> controller = speech();
        SpeechActivity speech = controller.get();
        speech.onBackPressed();
        // 7 s is still inside the 8 s window, so the second press finishes the activity.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        speech.onBackPressed();
        assertTrue(speech.isFinishing());
        // The shadow is taken before destroy, because teardown stops and shuts down the engine and
        // sets the field to null.
        ShadowTextToSpeech tts = shadowOf(speech.ttsHelper.tts);
        controller.pause().stop().destroy();
        assertTrue(tts.isStopped() && tts.isShutdown());
        assertEquals(null, speech.ttsHelper.tts);
    }

    @Test
    public void backAfterEightSecondsOnlyHintsAgain() {
        SpeechActivity speech = speech().get();
        speech.onBackPressed();
        // 9 s is past the window, so the second press is treated as a first one again.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        speech.onBackPressed();
        assertFalse(speech.isFinishing());
    }
}
