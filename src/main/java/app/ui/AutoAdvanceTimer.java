package app.ui;

import android.os.CountDownTimer;

import org.zalmezo.evolve1demo.AlbumActivity;
import org.zalmezo.evolve1demo.ConvActivity;

/**
 * One-shot timer that, after the recording pause, advances to the next track or ends the session.
 */
public final class AutoAdvanceTimer extends CountDownTimer {

    public AutoAdvanceTimer(AudioPlayer player, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.player = player;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        AudioPlayer audioPlayer = player;
        int nextIndex = audioPlayer.index + 1;
        if (nextIndex < audioPlayer.count) {
            // Each step toggles between listen and speak phases while recording.
            audioPlayer.speakMode = !audioPlayer.speakMode;
            audioPlayer.index = nextIndex;
            audioPlayer.prepareTrack(nextIndex);
        } else {
            // After the last track recording stops, and -1 prepares the recorded file for
            // playback.
            audioPlayer.stopRecording();
            audioPlayer.prepareTrack(-1);
            int mode = audioPlayer.mode;
            if (mode == 3) {
                ConvActivity conv = audioPlayer.conv;
                // 8 is GONE and 0 is VISIBLE; stop stays shown while the recording plays back.
                conv.playButton.setVisibility(8);
                conv.stopButton.setVisibility(0);
            } else if (mode == 1) {
                AlbumActivity album = audioPlayer.album;
                album.playButton.setVisibility(8);
                album.stopButton.setVisibility(0);
            }
        }
    }

    public final AudioPlayer player;
}
