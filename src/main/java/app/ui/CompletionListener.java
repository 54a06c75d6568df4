/*
 * Reacts to the end of each track. While recording it starts an AutoAdvanceTimer of advanceDelay
 * ms; otherwise it advances to the next track until index reaches count - 1, then stops playback.
 */
package app.ui;

import android.media.MediaPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {

    public CompletionListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (player.recording) {
            long advanceDelay = player.advanceDelay;
            new AutoAdvanceTimer(player, advanceDelay, advanceDelay).start();
        } else {
            int index = player.index;
            if (index < player.count - 1) {
                index++;
                player.index = index;
                player.prepareTrack(index);
            } else {
                player.stopPlayback();
            }
        }
    }

    public final AudioPlayer player;
}
