/*
 * Drives ConvActivity opened from lesson 0's conversation link, with each line's audio mocked at 2
 * 000 ms and microphone permission granted. Forward moves through stages: a list of all lines to
 * hear, one line at a time with recording over it, and a role-play stage that records the whole
 * dialogue. The last tests finish the activity and check what is stored for lesson 0, part 0,
 * through AlbumActivityTest.stored.
 */
package org.zalmezo.evolve1demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConvActivityTest {

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    static ActivityController<ConvActivity> conv() {
        // Reuses AlbumActivityTest.link, which taps the link on lesson 0 and returns the intent
        // the lesson starts.
        ActivityController<ConvActivity> controller = Robolectric.buildActivity(ConvActivity.class, AlbumActivityTest.link("zalmezo://play/u1_conv.txt")).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static void forward(ConvActivity conv, int times) {
        for (int i = 0; i < times; i++) {
            conv.findViewById(R.id.ConvForward).performClick();
        }
    }

    @Test
    public void stageOneListsLinesAndPlaysThemInTurn() {
        ConvActivity conv = conv().get();
        // Row 1 is built straight from the adapter; its three texts are the speaker, the English
        // line and the translation.
        View row = conv.conversationList.getAdapter().getView(1, null, conv.conversationList);
        assertEquals("Ali:", ((TextView) row.findViewById(R.id.conv_listview_text1)).getText().toString());
        assertEquals("Hi Sara, I am Ali.", ((TextView) row.findViewById(R.id.conv_listview_text2)).getText().toString());
        assertEquals("\u0633\u0644\u0627\u0645 \u0633\u0627\u0631\u0627\u060c \u0645\u0646 \u0639\u0644\u06cc \u0647\u0633\u062a\u0645.", ((TextView) row.findViewById(R.id.conv_listview_text3)).getText().toString());
        conv.playButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, conv.recorder.index);
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals(1, conv.recorder.index);
        assertTrue(conv.recorder.mediaPlayer.isPlaying());
        // Ten more seconds run out the rest, after which playback stops and Play is shown again.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(conv.recorder.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, conv.playButton.getVisibility());
    }

    @Test
    public void tappingALinePlaysIt() {
        ConvActivity conv = conv().get();
        conv.conversationList.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, conv.recorder.index);
        assertTrue(conv.recorder.mediaPlayer.isPlaying());
        // Tapping a row plays that line; count reads 3 after tapping row 2.
        assertEquals(3, conv.recorder.count);
    }

    @Test
    public void lineStageRecordsWithTheLineMuted() {
        ConvActivity conv = conv().get();
        // Two Forwards reach the single-line stage at 2 of 4, showing speaker and text of index 1.
        forward(conv, 2);
        assertEquals("[2/4]\n\nAli:  Hi Sara, I am Ali.", ((TextView) conv.findViewById(R.id.ConvTextEn)).getText().toString());
        assertEquals(View.VISIBLE, conv.recordButton.getVisibility());
        conv.recordButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Speak Now...", ShadowToast.getTextOfLatestToast());
        // While recording, the line's own audio plays at volume 0, and the line is marked done.
        assertEquals(0f, shadowOf(conv.recorder.mediaPlayer).getLeftVolume(), 0);
        assertTrue(conv.lineDone.get(1));
        // Back ends the recording and leaves currentIndex at 1.
        conv.findViewById(R.id.ConvBack).performClick();
        assertFalse(conv.recorder.recording);
        assertEquals(1, conv.currentIndex);
    }

    @Test
    public void rolePlayRecordsWholeConversationThenPlaysIt() {
        ConvActivity conv = conv().get();
        // Five Forwards reach the role-play stage with its role choice.
        forward(conv, 5);
        assertEquals(View.VISIBLE, conv.roleGroup.getVisibility());
        conv.recordButton.performClick();
        ShadowLooper.idleMainLooper();
        // Role A speaks the first line, so it plays muted; then the roles alternate.
        assertTrue(conv.recorder.speakMode);
        // 2 000 ms is the first line's length. The remaining 1 600 ms is the wait the test allows
        // before the second line starts, played aloud.
        ShadowLooper.idleMainLooper(2000 + 1500 + 100, TimeUnit.MILLISECONDS);
        assertEquals(1, conv.recorder.index);
        assertFalse(conv.recorder.speakMode);
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertFalse(conv.recorder.recording);
        // The whole role play is saved as one file in filesDir, then loaded for playback.
        String path = new File(conv.getFilesDir(), "u1_conv_1_Full_Rec.mp3").getAbsolutePath();
        assertEquals(DataSource.toDataSource(path), shadowOf(conv.recorder.mediaPlayer).getDataSource());
    }

    @Test
    public void leavingAsksTwiceAndStoresWhenOverAQuarterRecorded() {
        ActivityController<ConvActivity> controller = conv();
        ConvActivity conv = controller.get();
        for (int line = 1; line <= 2; line++) {
            forward(conv, 1);
            conv.recordButton.performClick();
        }
        conv.onBackPressed();
        assertFalse(conv.isFinishing());
        conv.onBackPressed();
        assertTrue(conv.isFinishing());
        controller.pause().stop().destroy();
        // Two of four lines recorded is more than a quarter, so a record ending in 2, 2 is stored.
        assertTrue(AlbumActivityTest.stored(0).endsWith(", 2, 2]"));
    }

    @Test
    public void aQuarterRecordedIsNotStored() {
        ActivityController<ConvActivity> controller = conv();
        // One of four lines recorded is exactly a quarter, so nothing is stored.
        forward(controller.get(), 1);
        controller.get().recordButton.performClick();
        controller.pause().stop().destroy();
        assertEquals("[]", AlbumActivityTest.stored(0));
    }
}
