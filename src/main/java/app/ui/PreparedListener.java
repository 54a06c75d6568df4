/*
 * Once a track is prepared, sets the auto-advance delay to a fifth of its length, never below 1500
 * ms, and starts playback. For example, 10000 ms gives 2000 and 5000 ms gives 1500.
 */
package app.ui;

import android.media.MediaPlayer;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {

    public PreparedListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        player.advanceDelay = Math.max(1500, player.mediaPlayer.getDuration() / 5);
        player.mediaPlayer.start();
    }

    public final AudioPlayer player;
}
