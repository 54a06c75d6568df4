/*
 * One-shot delay started by CompletionListener while recording; when it finishes it either moves
 * the shared AudioPlayer on or ends the run.
 */
package app.ui;

import android.os.CountDownTimer;
import android.view.View;

public final class AutoAdvanceTimer extends CountDownTimer {

    public AutoAdvanceTimer(AudioPlayer player, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.player = player;
    }

    /**
     * Ticks are ignored; the interval equals the duration.
     */
    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        // While tracks remain, speak mode flips so listen and speak turns alternate. After the
        // last track, recording stops and the new file plays back through prepareTrack(-1).
        int nextIndex = player.index + 1;
        if (nextIndex < player.count) {
            player.speakMode = !player.speakMode;
            player.index = nextIndex;
            player.prepareTrack(nextIndex);
        } else {
            player.stopRecording();
            player.prepareTrack(-1);
            // Stop stays shown while the recording plays back.
            if (player.mode == 3) {
                player.conv.playButton.setVisibility(View.GONE);
                player.conv.stopButton.setVisibility(View.VISIBLE);
            } else if (player.mode == 1) {
                player.album.playButton.setVisibility(View.GONE);
                player.album.stopButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public final AudioPlayer player;
}
