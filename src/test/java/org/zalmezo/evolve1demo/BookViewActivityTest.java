/*
 * Covers BookViewActivity, opened from the main screen either on a lesson row or through the help,
 * report and classroom buttons. Most tests pass link URLs straight to the content WebView's client
 * through tap. They then inspect the HTML last loaded as data, the last loaded URL, started
 * intents, toasts and panel visibility. Every media source is mocked at 125 400 ms, which fixes
 * the progress and seek figures in the audio test. The static markup builders and the .med readers
 * are also tested directly.
 */
package org.zalmezo.evolve1demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.ui.PageGridAdapter;
import app.ui.QuestionStore;

@RunWith(RobolectricTestRunner.class)
public class BookViewActivityTest {

    @Before
    public void mediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125400, 0));
    }

    /** Opens lesson i the way the main screen does. */
    static BookViewActivity lesson(int i) {
        // Goes through MainActivity so the intent carries whatever extras a real row click adds,
        // then builds the reader from it.
        MainActivity main = MainActivityTest.main();
        main.lessonListView.performItemClick(null, i, i);
        return Robolectric.buildActivity(BookViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static BookViewActivity code(String code) {
        MainActivity main = MainActivityTest.main();
        // Only <runhelp> and <runreport> are recognised; any other code, <runclassroom> included,
        // presses the school button.
        int id = code.equals("<runhelp>") ? R.id.btnHelp : code.equals("<runreport>") ? R.id.btnReport : R.id.btnSchool;
        return Robolectric.buildActivity(BookViewActivity.class, MainActivityTest.click(main, id)).setup().get();
    }

    static boolean tap(BookViewActivity book, String url) {
        // Calls the client's shouldOverrideUrlLoading directly, as a tapped link would. True means
        // the activity handled the URL, and false leaves loading to the WebView. The idle then
        // runs anything the handler posted.
        boolean handled = shadowOf(book.contentWebView).getWebViewClient().shouldOverrideUrlLoading(book.contentWebView, url);
        ShadowLooper.idleMainLooper();
        return handled;
    }

    static String page(CustomWebView view) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(view).getLastLoadDataWithBaseURL();
        // Sees only loadDataWithBaseURL content; an empty string means no such load happened, for
        // example when a page was loaded by URL.
        return data == null ? "" : data.data;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void imagePageShowsPictureHotspotsAndBackground() {
        BookViewActivity book = lesson(0);
        String html = page(book.contentWebView);
        // Page width in scaled units: pixel width divided by scaledDensity, truncated.
        int width = (int) (book.getResources().getDisplayMetrics().widthPixels / book.getResources().getDisplayMetrics().scaledDensity);
        assertTrue(html.contains("<img src=\"u1p1.jpg\"") && html.contains("width: " + width + "px;"));
        // Hotspot coordinates are given for a 400-wide picture. With a 320 px display at density 1
        // the scale is 0.8, so (60, 80) becomes left 48, top 64.
        float scale = width / 400f;
        assertTrue(html.contains("left: " + (int) (60 * scale) + "px; top: " + (int) (80 * scale) + "px;"));
        assertTrue(html.contains("Data/res/soundbutton.png") && html.contains("zalmezo://play/u1_hello.mp3"));
        assertTrue(html.contains("Data/res/cardbutton.png") && html.contains("zalmezo://play/u1_cards.m3x\""));
        // The page background matches the 255;248;225 read from u1p1.med (ff, f8, e1 in hex), and
        // the layout gets the same color, opaque.
        assertTrue(html.contains("background-color: #fff8e1;"));
        assertEquals(0xFFFFF8E1, ((ColorDrawable) book.findViewById(R.id.book_view_layout).getBackground()).getColor());
    }

    @Test
    public void htmlPageAndWordList() {
        BookViewActivity book = lesson(0);
        assertEquals(View.VISIBLE, book.findViewById(R.id.wlfab).getVisibility());
        // Lesson 0 has three pages. The third is an .htm page and is loaded by URL, not as
        // generated HTML.
        assertEquals(3, book.codes.size());
        book.showItem(2);
        assertEquals("file:///android_asset/Classroom/u1_reading.htm", shadowOf(book.contentWebView).getLastLoadedUrl());
        // The word-list button toggles: the first press loads the list into the alert panel and
        // shows it, the second hides it.
        book.findViewById(R.id.wlfab).performClick();
        assertEquals("file:///android_asset/Classroom/u1_words.htm", shadowOf(book.alertWebView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, book.alertPanel.getVisibility());
        book.findViewById(R.id.wlfab).performClick();
        assertEquals(View.GONE, book.alertPanel.getVisibility());
    }

    static void touch(RecyclerView strip, int position, long holdMs) {
        // Touches the center of the cell at position; the cell must be laid out, or
        // findViewByPosition returns null.
        View cell = strip.getLayoutManager().findViewByPosition(position);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper advances holdMs between down and up, and the up event is stamped down +
        // holdMs, so timers started on down see the full hold.
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMs, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pageStripShowsPagesOnTapAndLongPress() {
        BookViewActivity book = lesson(0);
        RecyclerView strip = book.lessonsList;
        PageGridAdapter adapter = (PageGridAdapter) strip.getAdapter();
        assertEquals(3, adapter.getItemCount());
        assertEquals("1", ((TextView) strip.getLayoutManager().findViewByPosition(0)).getText());
        touch(strip, 1, 10);
        assertEquals(1, book.partIndex);
        assertEquals(1, adapter.selectedPage);
        assertTrue(page(book.contentWebView).contains("u1p2.jpg"));
        // A 1 000 ms hold passes the platform long-press timeout, so this touch takes the
        // long-press path and still selects the third page.
        touch(strip, 2, 1000);
        assertEquals(2, book.partIndex);
        assertEquals(2, adapter.selectedPage);
    }

    @Test
    public void lastPageStoresVisitMark() {
        BookViewActivity book = lesson(1);
        Context context = RuntimeEnvironment.getApplication();
        // Visit marks live in the package-named preferences under VisitedData[lesson]; none exists
        // before the last page is shown.
        assertEquals("", context.getSharedPreferences(context.getPackageName(), 0).getString("VisitedData[1]", ""));
        book.showItem(1);
        // Showing page 2 of lesson 1, its last, writes a mark, a space, and a weekday with a
        // yyyy/MM/dd date.
        assertTrue(context.getSharedPreferences(context.getPackageName(), 0).getString("VisitedData[1]", "").matches("\u2713 \\S+ \\d{4}/\\d\\d/\\d\\d"));
    }

    @Test
    public void soundLinkPlaysInMediaBar() {
        BookViewActivity book = lesson(0);
        assertTrue(tap(book, "zalmezo://play/u1_hello.mp3"));
        // playerState reads 1 right after the sound link is tapped. Play then toggles it to 2 and
        // back to 1, and Close sets 3.
        assertEquals(1, book.playerState);
        assertEquals(View.VISIBLE, book.mediaPanel.getVisibility());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // 30 000 of 125 400 ms is 23.9 %, reported as 23; the time label shows the 30 s elapsed.
        assertEquals(23, book.progressBar.getProgress());
        assertEquals("00:30", book.durationText.getText().toString());
        book.playButton.performClick();
        assertEquals(2, book.playerState);
        book.playButton.performClick();
        assertEquals(1, book.playerState);
        book.progressBar.setProgress(37);
        // Invokes the seek bar's stop-tracking callback directly, as releasing a dragged thumb
        // would.
        shadowOf(book.progressBar).getOnSeekBarChangeListener().onStopTrackingTouch(book.progressBar);
        ShadowLooper.idleMainLooper();
        // 37 % of 125 400 ms is 46 398 ms; the player is expected at 46 000, a whole second.
        assertEquals(46000, book.mediaPlayer.getCurrentPosition());
        book.findViewById(R.id.btnClose).performClick();
        assertEquals(3, book.playerState);
        assertEquals(View.INVISIBLE, book.mediaPanel.getVisibility());
    }

    @Test
    public void videoLinkOnlineShowsPageOfflineNotice() {
        BookViewActivity book = lesson(0);
        assertTrue(tap(book, "zalmezo://play/u1_video.mp4"));
        assertTrue(page(book.alertWebView).contains("http://www.academy.example/Viewer/?media=u1_video.mp4"));
        assertEquals(View.VISIBLE, book.alertPanel.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) book.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity treat the device as offline, so the same link
        // now only raises a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(book, "zalmezo://play/u1_video.mp4");
        assertTrue(toast().startsWith("\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644"));
    }

    @Test
    public void panelLinksAndNotices() {
        BookViewActivity book = lesson(0);
        // Each link type is handled its own way. An .htm link loads by URL into the alert panel,
        // and a .jpg is wrapped in an img page. .m3u and download links only show a toast, whose
        // expected text prefix is checked.
        tap(book, "zalmezo://play/u1_words.htm");
        assertEquals("file:///android_asset/Classroom/u1_words.htm", shadowOf(book.alertWebView).getLastLoadedUrl());
        tap(book, "zalmezo://play/u1_picture.jpg");
        assertTrue(page(book.alertWebView).contains("<img src=\"u1_picture.jpg\""));
        tap(book, "zalmezo://play/u1_list.m3u");
        assertTrue(toast().startsWith("\u067e\u062e\u0634 \u0648 \u0645\u0642\u0627\u06cc\u0633\u0647"));
        tap(book, "zalmezo://download/u1_exercise.zip");
        assertTrue(toast().startsWith("\u062f\u0627\u0646\u0644\u0648\u062f"));
    }

    @Test
    public void albumAndConversationLinksOpenTheirScreens() {
        BookViewActivity book = lesson(0);
        // Showing page 2 first makes SelectedPart 1 in the album intent; param carries the bare
        // file name from the link.
        book.showItem(1);
        tap(book, "zalmezo://play/u1_cards.m3x");
        Intent album = shadowOf(book).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("u1_cards.m3x", album.getStringExtra("param"));
        assertEquals(0, album.getIntExtra("SelectedLesson", -1));
        assertEquals(1, album.getIntExtra("SelectedPart", -1));
        tap(book, "zalmezo://play/u1_conv.txt");
        assertEquals(ConvActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void classroomLinksLoadInAppAndGoBack() {
        BookViewActivity book = lesson(0);
        // The classroom link shows a holding page with an image at once. By 600 ms it has loaded
        // the remote classroom URL with tracking parameters.
        assertTrue(tap(book, "zalmezo://go/enterclassroom"));
        assertTrue(page(book.contentWebView).contains("ABF71D40.png"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("http://www.publisher.example/esl/InApp/?utm_source=android&utm_medium=EnglishCourseDemo"
                + "&utm_campaign=android_application&utm_version=1", shadowOf(book.contentWebView).getLastLoadedUrl());
        // Two history entries let the exit link step back inside the WebView; the test checks that
        // it neither finishes the activity nor raises a toast.
        shadowOf(book.contentWebView).pushEntryToHistory("http://www.publisher.example/esl/InApp/?clx=1");
        shadowOf(book.contentWebView).pushEntryToHistory("http://www.publisher.example/esl/InApp/?clx=2");
        tap(book, "zalmezo://go/exitclassroom");
        assertFalse(book.isFinishing());
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void webLinks() {
        BookViewActivity book = lesson(0);
        // External links are handled by starting an activity with the URL as its data; the second
        // link gets tracking parameters appended.
        assertTrue(tap(book, "https://www.academy.example/A"));
        assertEquals("https://www.academy.example/A", shadowOf(book).getNextStartedActivity().getDataString());
        assertTrue(tap(book, "http://www.academy.example/Books"));
        assertTrue(shadowOf(book).getNextStartedActivity().getDataString().startsWith("http://www.academy.example/Books/?utm_source=android&"));
        // In-app classroom URLs and local asset files return false, so the WebView loads them
        // itself.
        assertFalse(tap(book, "http://www.publisher.example/esl/InApp?clx=3"));
        assertFalse(tap(book, "file:///android_asset/Classroom/u1_words.htm"));
    }

    @Test
    public void backClosesPanelThenStopsAudioThenAsksTwice() {
        BookViewActivity book = lesson(0);
        tap(book, "zalmezo://play/u1_hello.mp3");
        tap(book, "zalmezo://play/u1_words.htm");
        // Back unwinds one layer per press. The first closes the open panel with audio still at
        // state 1, and the second stops audio (state 3). The third only warns, and the fourth
        // finishes.
        book.onBackPressed();
        assertEquals(View.GONE, book.alertPanel.getVisibility());
        assertEquals(1, book.playerState);
        book.onBackPressed();
        assertEquals(3, book.playerState);
        book.onBackPressed();
        assertFalse(book.isFinishing());
        book.onBackPressed();
        assertTrue(book.isFinishing());
    }

    @Test
    public void pausingTheScreenPausesAudio() {
        MainActivity main = MainActivityTest.main();
        main.lessonListView.performItemClick(null, 0, 0);
        org.robolectric.android.controller.ActivityController<BookViewActivity> controller =
                Robolectric.buildActivity(BookViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        tap(controller.get(), "zalmezo://play/u1_hello.mp3");
        // Pausing the activity must pause audio: playerState 2, MediaPlayer stopped.
        controller.pause();
        assertEquals(2, controller.get().playerState);
        assertFalse(controller.get().mediaPlayer.isPlaying());
    }

    @Test
    public void pronunciationAsksRecognizerAndShowsMatch() {
        BookViewActivity book = lesson(0);
        assertTrue(tap(book, "zalmezo://go/pronunciation/td_good_morning2_us.mp3"));
        // The recognizer is started for a result, with English as its language.
        Intent asked = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals("en", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Good-morning")));
        // Delivers a recognizer result as if speech had ended; the idle lets the snackbar appear.
        shadowOf(book).receiveResult(asked, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        View bar = book.findViewById(com.google.android.material.R.id.snackbar_text);
        // The snackbar shows the recognized text, then a bracketed verdict on its own line.
        assertEquals("Good-morning\n[\u062a\u0637\u0627\u0628\u0642 \u06a9\u0627\u0645\u0644]", ((TextView) bar).getText().toString());
        // Two parents up from snackbar_text is the snackbar's own layout, which the activity moves
        // to the top of the screen.
        View layout = (View) bar.getParent().getParent();
        assertEquals(android.view.Gravity.TOP, ((android.widget.FrameLayout.LayoutParams) layout.getLayoutParams()).gravity);
        TextView action = book.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("CLOSE", action.getText().toString());
        action.performClick();
        // One second covers the dismiss animation, after which the snackbar view is gone.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(null, book.findViewById(com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void matchRuleIgnoresCaseAndPunctuation() {
        // Case and the comma are ignored, so the first pair counts as a match and carries the
        // match color; a different second word gets the other color.
        assertTrue(BookViewActivity.buildMatchResult("Good, Morning", "good morning").contains("#81C784"));
        assertTrue(BookViewActivity.buildMatchResult("good evening", "good morning").contains("#FF8A65"));
    }

    @Test
    public void hotspotMarkupIsClampedAndScaled() {
        // With scale 0.5 and an 800-wide picture, x = 790 comes out at 375 px rather than 395, and
        // y = −5 at 0, so the button stays inside the picture. Icons are 24 by 24.
        String html = BookViewActivity.buildHotspotHtml("<soundbutton>", "a.mp3", new String[]{"790", "-5"}, 0.5f, 800);
        assertTrue(html.contains("left: 375px; top: 0px;") && html.contains("width: 24; height: 24;"));
        // A background entry yields no markup; its color is read separately.
        assertEquals("", BookViewActivity.buildHotspotHtml("<background>", "1;2;3", new String[]{"0", "0"}, 1, 800));
        // The icon depends on target and second field: an .htm target with a second field uses
        // descbutton.png, while a picture keeps pixbutton.png.
        assertTrue(BookViewActivity.buildHotspotHtml("<htmbutton>", "d.htm;\u0631\u0627\u0647\u0646\u0645\u0627", new String[]{"5", "5"}, 1, 800).contains("descbutton.png"));
        assertTrue(BookViewActivity.buildHotspotHtml("<pixbutton>", "x.jpg;other", new String[]{"5", "5"}, 1, 800).contains("pixbutton.png"));
    }

    @Test
    public void medReadingFindsBackgroundAndStopsAtBadLines() {
        BookViewActivity book = lesson(0);
        // Colors come back as r;g;b, and a file with no background entry gives white, 255;255;255.
        assertEquals("255;248;225", book.readBackgroundColor("u1p1.med"));
        assertEquals("255;255;255", book.readBackgroundColor("u1p2.med"));
        // A missing file gives empty markup rather than an exception.
        assertEquals("", book.readHotspots("missing.med", 1, 400));
        // split("<a ").length − 1 counts anchor tags, so two hotspots are expected from u1p2.med.
        assertEquals(2, book.readHotspots("u1p2.med", 1, 400).split("<a ").length - 1);
    }

    @Test
    public void classroomAndHelpCodes() {
        BookViewActivity classroom = code("<runclassroom>");
        assertTrue(page(classroom.contentWebView).contains("ABF71D40.png"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(classroom.contentWebView).getLastLoadedUrl().startsWith("http://www.publisher.example/esl/InApp/?utm_source"));
        String help = page(code("<runhelp>").contentWebView);
        assertTrue(help.contains("Help: choose a lesson from the list") && help.contains("Sample Academy ver 1"));
    }

    @Test
    public void reportListsMarksRecordsAndAverage() {
        String none = page(code("<runreport>").contentWebView);
        // With nothing stored, each lesson row shows a mark and the page carries a notice text
        // that disappears once records exist.
        assertTrue(none.contains("Unit 1<br />Greetings</td><td style=\"padding: .2em .5em .2em .5em; white-space: nowrap;\">\u2715"));
        assertTrue(none.contains("\u0634\u0645\u0627 \u0647\u0646\u0648\u0632"));
        QuestionStore store = new QuestionStore(RuntimeEnvironment.getApplication());
        // Two records whose last fields are 7, 2 and 1, 1.
        store.saveQuestion(0, 1, new ArrayList<>(Arrays.asList("cards", "day", "30", "7", "2")));
        store.saveQuestion(1, 2, new ArrayList<>(Arrays.asList("talk", "day", "40", "1", "1")));
        String report = page(code("<runreport>").contentWebView);
        // 77 % and 50 % agree with 7 of 7 + 2 and 1 of 1 + 1, and the 63 % total with the mean of
        // 77 and 50 rounded down.
        assertTrue(report.contains("[cards]") && report.contains(": 77 % ") && report.contains(": 50 % "));
        assertTrue(report.contains("\u062c\u0645\u0639 \u0627\u0645\u062a\u06cc\u0627\u0632\u0627\u062a \u06a9\u0633\u0628 \u0634\u062f\u0647: 63 % "));
        assertFalse(report.contains("\u0634\u0645\u0627 \u0647\u0646\u0648\u0632"));
    }
}
