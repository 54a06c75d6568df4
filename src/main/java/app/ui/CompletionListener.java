package app.ui;

import android.media.MediaPlayer;

/**
 * Decides what follows a finished track: a timed pause when recording, otherwise the next track or
 * stop.
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {

    public CompletionListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        AudioPlayer audioPlayer = player;
        if (audioPlayer.recording) {
            long advanceDelay = audioPlayer.advanceDelay;
            new AutoAdvanceTimer(audioPlayer, advanceDelay, advanceDelay).start();
        } else {
            int index = audioPlayer.index;
            // index stops below count, so count bounds how far playback runs.
            if (index < audioPlayer.count - 1) {
                index++;
                audioPlayer.index = index;
                audioPlayer.prepareTrack(index);
            } else {
                audioPlayer.stopPlayback();
            }
        }
    }

    public final AudioPlayer player;
}
