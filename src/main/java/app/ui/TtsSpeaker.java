/*
 * Speaks text through a TextToSpeech engine, with tts and context assigned from outside. Nothing
 * is spoken until TtsInitListener sets ready. speak then picks a language with fallbacks and
 * replaces anything still queued, and stop silences current speech.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

import org.zalmezo.evolve1demo.R;

public final class TtsSpeaker {

    public final void speak(String text, Locale locale) {

        if (!ready) {
            return;
        }

        try {
            int status = tts.setLanguage(locale);

            // The requested locale is tried first, then UK if US was asked for or US otherwise,
            // then generic English. For example, an unsupported Locale.FRANCE tries US, then
            // ENGLISH, and only if all three fail does it show an error toast and return.
            if (status == TextToSpeech.LANG_MISSING_DATA || status == TextToSpeech.LANG_NOT_SUPPORTED) {
                Locale baseLocale;
                if (locale.equals(Locale.US)) {
                    baseLocale = Locale.UK;
                } else {
                    baseLocale = Locale.US;
                }
                status = tts.setLanguage(baseLocale);
                if (status == TextToSpeech.LANG_MISSING_DATA || status == TextToSpeech.LANG_NOT_SUPPORTED) {
                    status = tts.setLanguage(Locale.ENGLISH);
                    if (status == TextToSpeech.LANG_MISSING_DATA || status == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(context, context.getResources().getText(R.string.speech_error), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }

            // API 21 and later take an utterance id string, here the speaker's hash code; older
            // versions pass the id in a parameter map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String id = "" + hashCode();
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, id);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                //noinspection deprecation
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
            }
        } catch (Exception ex) {
            Toast.makeText(context, context.getResources().getText(R.string.speech_error) + "\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing before initialisation or when the engine is idle.
     */
    public final void stop() {
        if (tts == null) {
            return;
        }
        if (!ready) {
            return;
        }
        if (tts.isSpeaking()) {
            tts.stop();
        }
    }

    public Context context;
    public boolean ready = false;
    public TextToSpeech tts = null;
}
