/*
 * Plays a list of lesson tracks from the app's assets, can record the microphone over them, and
 * keeps the play, stop and record buttons of an AlbumActivity or ConvActivity in step. play and
 * startRecording set a start index and an end bound count, then prepareTrack loads the track.
 * PreparedListener starts it, and CompletionListener advances to the next track or, while
 * recording, defers to AutoAdvanceTimer. Those classes read and write this object's public fields
 * directly, so they share index, count, recording, speakMode and recordPath.
 */
package app.ui;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

import org.zalmezo.evolve1demo.AlbumActivity;
import org.zalmezo.evolve1demo.ConvActivity;
import org.zalmezo.evolve1demo.R;

public final class AudioPlayer {

    public AudioPlayer(AlbumActivity activity, ArrayList<String> list) {
        // Mode 1 selects the album screen's views; the other constructor uses mode 3 for the
        // conversation screen.
        mode = 1;
        this.album = activity;
        this.context = activity;
        this.list = list;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new PreparedListener(this));
        mediaPlayer.setOnCompletionListener(new CompletionListener(this));
    }

    public AudioPlayer(ConvActivity activity, ArrayList<String> list) {
        mode = 3;
        conv = activity;
        context = activity;
        this.list = list;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new PreparedListener(this));
        mediaPlayer.setOnCompletionListener(new CompletionListener(this));
    }

    /**
     * A negative position plays the whole list from index 0, with count set to its size. A
     * position p plays only track p, since count becomes p + 1; for example, play(2) on a list of
     * four gives index 2 and count 3. A position at or past the size, or an empty entry, does
     * nothing.
     */
    public final void play(int position) {
        int playCount;
        if (position >= list.size()) {
            return;
        }
        if (position < 0) {
            index = 0;
            playCount = list.size();
        } else {
            index = position;
            playCount = position + 1;
        }
        count = playCount;
        if (list.get(index).equals("")) {
            return;
        }
        // Clearing recordPath leaves nothing for prepareTrack(-1) to replay.
        speakMode = false;
        recordPath = "";
        prepareTrack(index);
        if (mode == 3) {
            conv.playButton.setVisibility(View.GONE);
            conv.stopButton.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            album.playButton.setVisibility(View.GONE);
            album.stopButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Index and count are set as in play, but a non-negative position forces speak mode, so that
     * single track plays muted while the user speaks. For a full run the caller's flag sets the
     * first track's mode, which AutoAdvanceTimer then flips after each track.
     */
    public final void startRecording(int position, boolean enableSpeakMode) {
        int playCount;
        if (position >= list.size()) {
            return;
        }
        if (position < 0) {
            index = 0;
            playCount = list.size();
        } else {
            index = position;
            playCount = position + 1;
            enableSpeakMode = true;  // Position >= 0 forces enableSpeakMode
        }
        count = playCount;
        if (list.get(index).equals("")) {
            Toast.makeText(context, "\u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc \u062c\u0647\u062a \u0636\u0628\u0637 \u0645\u0648\u062c\u0648\u062f \u0646\u06cc\u0633\u062a.", Toast.LENGTH_LONG).show();
            return;
        }
        boolean isRecording = false;
        try {
            // A recorder left from an earlier run is stopped and released with errors ignored, as
            // stop can throw for a recorder that never recorded.
            if (recorder != null) {
                try { recorder.stop(); } catch (Exception ex) {}
                try { recorder.release(); } catch (Exception ex) {}
                recorder = null;
            }
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            String fileName;
            // Names are lowercased before the replace, so "Unit1.MP3" becomes "unit1_Full_Rec.mp3"
            // on a full run and "unit1_Rec.mp3" otherwise. A one-item list with position 0 also
            // counts as a full run.
            if (index == 0 && count == list.size()) {
                fileName = list.get(index).toLowerCase().replace(".mp3", "_Full_Rec.mp3");
            } else {
                fileName = list.get(index).toLowerCase().replace(".mp3", "_Rec.mp3");
            }
            recordPath = new File(context.getFilesDir(), fileName).getAbsolutePath();
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
            recording = true;
            isRecording = true;
        } catch (Exception ex) {
            Toast.makeText(context, "\u062e\u0637\u0627 \u062f\u0631 \u0636\u0628\u0637 \u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        if (!isRecording) {
            return;
        }
        speakMode = enableSpeakMode;
        prepareTrack(index);
        if (mode == 3) {
            conv.recordButton.setImageResource(R.drawable.baseline_mic_black_48);
            conv.playButton.setVisibility(View.GONE);
            conv.stopButton.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            album.recordButton.setImageResource(R.drawable.baseline_mic_black_48);
            album.playButton.setVisibility(View.GONE);
            album.stopButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Errors from stop or reset are ignored, so the buttons are still reset; the conversation list
     * also loses its checked row.
     */
    public final void stopPlayback() {
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
        } catch (Exception ex) {
        }
        if (mode == 3) {
            conv.playButton.setVisibility(View.VISIBLE);
            conv.stopButton.setVisibility(View.GONE);
            conv.conversationList.clearChoices();
        } else if (mode == 1) {
            album.playButton.setVisibility(View.VISIBLE);
            album.stopButton.setVisibility(View.GONE);
        }
    }

    /**
     * With no recorder active, only the flag and buttons change; the mic icon returns to its white
     * version.
     */
    public final void stopRecording() {
        if (recorder != null) {
            try { recorder.stop(); } catch (Exception ex) {}
            try { recorder.release(); } catch (Exception ex) {}
            recorder = null;
        }
        recording = false;
        if (mode == 3) {
            conv.recordButton.setImageResource(R.drawable.baseline_mic_white_48);
            conv.stopButton.setVisibility(View.GONE);
            conv.playButton.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            album.recordButton.setImageResource(R.drawable.baseline_mic_white_48);
            album.stopButton.setVisibility(View.GONE);
            album.playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads and prepares one track without starting it. A negative position replays recordPath, or
     * leaves the player reset and silent if recordPath is empty. Otherwise the asset under
     * Classroom/ named at the index field is loaded, so callers set index first. While recording,
     * speak mode mutes the track and listen mode plays it at full volume.
     */
    public final void prepareTrack(int position) {
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
            if (position < 0) {
                // A negative position plays back the last recording, if any
                if (!recordPath.equals("")) {
                    mediaPlayer.setDataSource(recordPath);
                    mediaPlayer.setVolume(1, 1);
                    mediaPlayer.prepare();
                }
            } else {
                AssetFileDescriptor afd = context.getAssets().openFd("Classroom/" + list.get(index));
                long offset = afd.getStartOffset();
                long length = afd.getLength();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), offset, length);
                afd.close();
                if (recording) {
                    if (speakMode) {
                        Toast.makeText(context, "Speak Now...", Toast.LENGTH_SHORT).show();
                        mediaPlayer.setVolume(0, 0);
                    } else {
                        Toast.makeText(context, "Listen Now...", Toast.LENGTH_SHORT).show();
                        mediaPlayer.setVolume(1, 1);
                    }
                } else {
                    mediaPlayer.setVolume(1, 1);
                }
                mediaPlayer.prepare();
            }
            if (mode == 3 && position >= 0) {
                conv.conversationList.setItemChecked(position, true);
                conv.conversationList.setSelection(position);
            }
        } catch (Exception ex) {
            Toast.makeText(context, "\u062e\u0637\u0627 \u062f\u0631 \u067e\u062e\u0634 \u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Setting index to count + 1 sends any later completion or timer callback down its finishing
     * branch instead of advancing.
     */
    public final void skipToNext() {
        index = count + 1;
        stopRecording();
        stopPlayback();
    }

    public final int mode;
    public int index = 0;
    /**
     * Exclusive end bound for index: tracks advance while index + 1 < count.
     */
    public int count = 0;
    public boolean recording = false;
    public boolean speakMode = false;
    /**
     * An empty string means there is no recording to replay.
     */
    public String recordPath = "";
    public MediaPlayer mediaPlayer = null;
    public MediaRecorder recorder = null;
    public ConvActivity conv = null;
    public AlbumActivity album = null;
    public final AppCompatActivity context;
    public List<String> list;
    /**
     * Milliseconds AutoAdvanceTimer waits after a track ends while recording; PreparedListener
     * recomputes it for each track.
     */
    public int advanceDelay = 1500;
}
