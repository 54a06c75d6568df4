/*
 * Completes TtsSpeaker setup once the engine reports its status. On success it marks the speaker
 * ready and sets the speech rate to 0.8; on error ready stays false and speak does nothing.
 */
package app.ui;

import android.speech.tts.TextToSpeech;

public final class TtsInitListener implements TextToSpeech.OnInitListener {

    public TtsInitListener(TtsSpeaker speaker) {
        this.speaker = speaker;
    }

    @Override
    public final void onInit(int status) {
        // status can be TextToSpeech.SUCCESS or TextToSpeech.ERROR
        if (status == TextToSpeech.SUCCESS) {
            speaker.ready = true;
            speaker.tts.setSpeechRate(0.8f);
        }
    }

    public final TtsSpeaker speaker;
}
