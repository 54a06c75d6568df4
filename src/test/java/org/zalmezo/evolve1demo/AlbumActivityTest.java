/*
 * Drives AlbumActivity as opened from lesson 0's card link, with every media file reported as 10 s
 * long and microphone permission granted. In card mode, Forward and Back step through four labeled
 * cards with audio, and a card can be recorded over. Stepping past the last card enters quiz mode,
 * where each label is hidden behind three choices. The last two tests finish the activity and read
 * back what QuestionStore holds for lesson 0, part 0.
 */
package org.zalmezo.evolve1demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import app.ui.QuestionStore;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Before
    public void setUp() {
        // Every data source reports a 10 000 ms duration, which the recording test's timing relies
        // on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Granted up front so the record button can start recording without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Opens the sample album from its lesson page, as the page's link does. */
    static Intent link(String url) {
        // Builds the lesson screen and feeds the URL to its WebViewClient, as a tapped link would.
        // The intent the lesson then starts is returned so the caller can build its own activity
        // from it.
        BookViewActivity book = BookViewActivityTest.lesson(0);
        BookViewActivityTest.tap(book, url);
        return shadowOf(book).getNextStartedActivity();
    }

    static ActivityController<AlbumActivity> album() {
        // setup runs create, start and resume; the following idle runs anything posted to the main
        // looper during startup, before assertions look at the screen.
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class, link("zalmezo://play/u1_cards.m3x")).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static String title(AlbumActivity album) {
        return album.titleView.getText().toString();
    }

    @Test
    public void cardsShowLabelImageAndPlayAudio() {
        AlbumActivity album = album().get();
        assertEquals("[1/4]  Hello", title(album));
        assertNotNull(album.albumImage.getDrawable());
        assertTrue(album.player.mediaPlayer.isPlaying());
        album.findViewById(R.id.AlbumForward).performClick();
        assertEquals("[2/4]  Goodbye", title(album));
        album.findViewById(R.id.AlbumBack).performClick();
        // A second Back on the first card leaves it on card 1. Compare the quiz test, where Back
        // on the first quiz card leaves the quiz.
        album.findViewById(R.id.AlbumBack).performClick();
        assertEquals("[1/4]  Hello", title(album));
    }

    @Test
    public void micRecordsOverCardThenPlaysRecording() {
        AlbumActivity album = album().get();
        album.recordButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(album.player.recording);
        assertEquals(new File(album.getFilesDir(), "card1_Rec.mp3").getAbsolutePath(), album.player.recordPath);
        // The card's audio runs 10 s, then the pause of a fifth of it, then the recording plays.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(2000, album.player.advanceDelay);
        // Running out that pause ends recording and loads the recording file into the same
        // MediaPlayer.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(album.player.recording);
        assertEquals(DataSource.toDataSource(album.player.recordPath), shadowOf(album.player.mediaPlayer).getDataSource());
        assertEquals(View.VISIBLE, album.stopButton.getVisibility());
        // Stop halts playback and swaps the stop button for the play button.
        album.stopButton.performClick();
        assertFalse(album.player.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, album.playButton.getVisibility());
    }

    static void toQuiz(AlbumActivity album) {
        // From card 1, three Forwards reach card 4 and the fourth enters the quiz at its first
        // card.
        for (int i = 0; i < 4; i++) {
            album.findViewById(R.id.AlbumForward).performClick();
        }
    }

    /**
     * Returns the first of the three choices whose text equals the current card's label, or, with
     * right false, the first whose text does not. Returns null if none qualifies.
     */
    static RadioButton choice(AlbumActivity album, boolean right) {
        for (RadioButton b : new RadioButton[]{album.choice1, album.choice2, album.choice3}) {
            if (b.getText().equals(album.labels.get(album.currentIndex)) == right) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void quizHidesLabelOffersThreeChoicesAndMarksThem() {
        AlbumActivity album = album().get();
        toQuiz(album);
        assertEquals("[1/4]  ?", title(album));
        assertEquals(View.VISIBLE, album.radioGroup.getVisibility());
        for (int card = 0; card < 4; card++) {
            HashSet<CharSequence> texts = new HashSet<>();
            for (RadioButton b : new RadioButton[]{album.choice1, album.choice2, album.choice3}) {
                texts.add(b.getText());
            }
            // Three distinct texts, one of them the card's real label.
            assertEquals(3, texts.size());
            assertTrue(texts.contains(album.labels.get(card)));
            album.findViewById(R.id.AlbumForward).performClick();
        }
        // The loop's last Forward leaves the quiz on its last card, so three Backs return to quiz
        // card 1, index 0.
        album.findViewById(R.id.AlbumBack).performClick();
        album.findViewById(R.id.AlbumBack).performClick();
        album.findViewById(R.id.AlbumBack).performClick();
        RadioButton right = choice(album, true);
        right.performClick();
        // Choosing colors the button and records the outcome in results. The later wrong choice
        // then overwrites the earlier right one.
        assertEquals(0xFF689F38, ((ColorDrawable) right.getBackground()).getColor());
        assertTrue(album.results.get(0));
        RadioButton wrong = choice(album, false);
        wrong.performClick();
        assertEquals(0xFFE64A19, ((ColorDrawable) wrong.getBackground()).getColor());
        assertFalse(album.results.get(0));
        // Back from the first quiz card leaves the quiz and shows the last card again.
        album.findViewById(R.id.AlbumBack).performClick();
        assertEquals("[4/4]  Thank you", title(album));
        assertFalse(album.quizMode);
    }

    static String stored(int part) {
        // Returns the stored record for lesson 0 and the given part as its list's toString, so an
        // absent record reads [].
        return new QuestionStore(RuntimeEnvironment.getApplication()).loadQuestion(0, part).toString();
    }

    @Test
    public void leavingAsksTwiceAndStoresScoreAboveQuarter() {
        ActivityController<AlbumActivity> controller = album();
        AlbumActivity album = controller.get();
        toQuiz(album);
        // Two right answers out of four quiz cards; the other two stay unanswered.
        choice(album, true).performClick();
        album.findViewById(R.id.AlbumForward).performClick();
        choice(album, true).performClick();
        // The first Back only warns; the second finishes.
        album.onBackPressed();
        assertFalse(album.isFinishing());
        album.onBackPressed();
        assertTrue(album.isFinishing());
        controller.pause().stop().destroy();
        // The expected record is a fixed title, a weekday with a yyyy/MM/dd date and a number,
        // ending in 2, 2 after two right answers of four. Two of four is above a quarter.
        assertTrue(stored(0).matches("\\[\u0641\u0644\u0634 \u06a9\u0627\u0631\u062a, \\S+ \\d{4}/\\d\\d/\\d\\d, \\d+, 2, 2\\]"));
    }

    @Test
    public void quarterOrLessIsNotStored() {
        ActivityController<AlbumActivity> controller = album();
        toQuiz(controller.get());
        // One right answer of four is exactly a quarter, so nothing is stored.
        choice(controller.get(), true).performClick();
        controller.pause().stop().destroy();
        assertEquals("[]", stored(0));
    }
}
