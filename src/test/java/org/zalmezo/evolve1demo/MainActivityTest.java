/*
 * Robolectric tests that drive the splash screen and the main lesson screen through their real
 * layouts and the bundled catalogue asset, checking the parsed catalogue, the list rows, drawer
 * and back handling, and the intent each tap starts. Tests that need an activity build a fresh one
 * with main(), so their state comes only from the asset and from any SharedPreferences a test
 * writes first. row, text and click inflate one adapter row, read a TextView, or click a view and
 * pop the activity it started. SpeechActivityTest and TimeTableActivityTest reuse main, click and
 * OTHER to reach their screens the same way a user does.
 */
package org.zalmezo.evolve1demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Title of the extra row that follows the catalogue lessons: it is the third title in the
     * parsed catalogue, and the timetable test checks that it is never scheduled.
     */
    static final String OTHER = "\u0633\u0627\u06cc\u0631 \u062f\u0631\u0633\u0647\u0627";

    static MainActivity main() {
        // setup() takes the activity through create, start and resume, so the layout, the list
        // adapter and the parsed classroom are all in place before a test reads them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static View row(MainActivity main, int position) {
        ListView list = main.lessonListView;
        // Asks the adapter for a new view with a null convertView, so a row can be read without
        // the ListView ever laying it out; position 2 is the OTHER row.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Returns null when the click starts nothing, which the offline school-button test relies
        // on.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void splashShowsArtThenOpensMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.splash_image)).getDrawable());
        // Nothing has started straight after setup, so the switch to the main screen is deferred.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        Intent next = null;
        // The switch runs on a real delay, so this polls up to 100 times at 50 ms, about 5 s in
        // all; if nothing starts in that time, next stays null and the following assertion fails
        // with a NullPointerException.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void parsesCatalogueFromAssets() {
        BookCatalog.BookEntry catalog = main().classroom.catalog;
        assertEquals("English Course Demo", catalog.classTitle);
        // There are three titles, including OTHER, but only two values and two entries, because
        // the extra row has no lesson data in the asset.
        assertEquals(Arrays.asList("Unit 1|Greetings", "Unit 2|Family", OTHER), catalog.titles);
        assertEquals(Arrays.asList("Hello and goodbye", "My family"), catalog.values);
        BookCatalog.LessonLists first = catalog.entries.get(0);
        // The page range u1p-1-2 is expanded to one entry per page.
        assertEquals(Arrays.asList("<bookviewer>", "<bookviewer>", "<htmlviewer>", "<wordlistviewer>"), first.codes);
        assertEquals(Arrays.asList("u1p1", "u1p2", "u1_reading", "u1_words"), first.values);
        assertEquals(2, catalog.entries.size());
    }

    @Test
    public void iconEntryFallsBackWhenEmpty() {
        // The second lesson's entry is empty in the asset, so it takes the fallback c_2.
        assertEquals(Arrays.asList("c_1", "c_2", "c_n", "c_more"), main().classroom.entries);
    }

    @Test
    public void lengthPrefixedStringIsEmptyOnShortOrBadInput() {
        byte[] zero = {0, 0, 0x2e, 0x25};
        // Neither input throws; each one yields the empty string.
        assertEquals("", BookCatalog.readLengthPrefixedString(new DataInputStream(new ByteArrayInputStream(zero))));
        assertEquals("", BookCatalog.readLengthPrefixedString(new DataInputStream(new ByteArrayInputStream(new byte[2]))));
    }

    @Test
    public void readStringThrowsAtTheEndOfTheStream() {
        // A cut-off catalogue must end the parse instead of reading "" for ever.
        DataInputStream ended = new DataInputStream(new ByteArrayInputStream(new byte[0]));
        // On the same empty stream the two readers differ: the length-prefixed reader returns ""
        // while readString throws EOFException.
        assertEquals("", BookCatalog.readLengthPrefixedString(ended));
        assertThrows(EOFException.class, () -> BookCatalog.readString(ended));
    }

    @Test
    public void showsTitleRowsAndVisitMarks() {
        Context context = RuntimeEnvironment.getApplication();
        // The visit mark is stored under the package-named preferences before the activity is
        // built; commit() writes it synchronously, so the mark is there when the rows are filled,
        // and index 1 maps to list row 1.
        context.getSharedPreferences(context.getPackageName(), 0).edit().putString("VisitedData[1]", "\u2713 today").commit();
        MainActivity main = main();
        assertEquals("English for Persian speakers", text(main, R.id.toolbar_subtitle));
        assertEquals("Unit 1: Greetings", text(row(main, 0), R.id.lessons_listview_text1));
        // A lesson with no stored mark shows the cross instead.
        assertEquals("\u2715", text(row(main, 0), R.id.lessons_listview_text2));
        assertEquals("\u2713 today", text(row(main, 1), R.id.lessons_listview_text2));
        assertNotNull(((ImageView) row(main, 0).findViewById(R.id.lessons_listview_icon)).getDrawable());
        assertEquals(OTHER, text(row(main, 2), R.id.lessons_listview_text1));
        // The OTHER row's second line is a fixed caption rather than a visit mark.
        assertEquals("\u0645\u0634\u0627\u0647\u062f\u0647 \u0633\u0627\u06cc\u0631 \u062f\u0631\u0633\u0647\u0627\u06cc \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc",
                text(row(main, 2), R.id.lessons_listview_text2));
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static void settle(DrawerLayout drawer) {
        // The drawer slides by a drag-helper animation that only moves forward when computeScroll
        // is called, so each of the 100 steps advances the main looper by 16 ms, about 1.6 s in
        // total, and then steps the slide.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerToggleOpensAndBackClosesIt() {
        MainActivity main = main();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ArrayList<View> found = new ArrayList<>();
        // Finds the toolbar's toggle button by its content description, the navigation_drawer_open
        // string.
        main.findViewById(R.id.toolbar).findViewsWithText(found, main.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back only closes it, so the activity keeps running.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
    }

    @Test
    public void backTwiceLeavesAndOnceOnlyHints() {
        MainActivity main = main();
        // The first press only shows a hint toast.
        main.onBackPressed();
        assertEquals("\u062c\u0647\u062a \u062e\u0631\u0648\u062c \u06af\u0632\u06cc\u0646\u0647 \u0628\u0627\u0632\u06af\u0634\u062a \u0631\u0627 \u0645\u062c\u062f\u062f\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Advancing 6 s lets the exit window run out.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // After 5 s the exit is armed again, so this press only hints.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // A second press straight after the hint finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void lessonTapOpensBookViewWithItsLists() {
        MainActivity main = main();
        // Clicks list position 1 (the second lesson); the extras hold that lesson's values, codes
        // and titles as parallel lists, plus its index as SelectedLesson.
        main.lessonListView.performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BookViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("u2p1", "u2_text"), intent.getStringArrayListExtra("cValue"));
        assertEquals(Arrays.asList("<bookviewer>", "<htmlviewer>"), intent.getStringArrayListExtra("cCode"));
        assertEquals(Arrays.asList("Pages", "Dialog"), intent.getStringArrayListExtra("cTitle"));
        assertEquals("English Course Demo", intent.getStringExtra("cClassTitle"));
        assertEquals(1, intent.getIntExtra("SelectedLesson", -1));
    }

    @Test
    public void otherLessonsRowOpensLibraryWithTracking() {
        MainActivity main = main();
        // Position 2 is the OTHER row, which opens a browser view with tracking parameters
        // appended instead of BookViewActivity.
        main.lessonListView.performItemClick(null, 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.sample-academy.example/Library/Software/?utm_source=android&utm_medium=englishcoursedemo"
                + "&utm_campaign=android_application&utm_version=1", intent.getDataString());
    }

    @Test
    public void trackingParamsJoinAnExistingQuery() {
        // When the URL already has a query, the tracking parameters are joined to it with "&".
        assertTrue(main().addTrackingParams("http://x.example/p?a=1").startsWith("http://x.example/p?a=1&utm_source=android&"));
    }

    @Test
    public void schoolButtonOfflineShowsErrorOnlineOpensClassroom() {
        MainActivity main = main();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is saved first so it can be put back after the offline check; a
        // null active network stands for being offline.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // While offline the click starts nothing and shows an error toast instead.
        assertEquals(null, click(main, R.id.btnSchool));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u062e\u0637\u0627 \u062f\u0631 \u0648\u0631\u0648\u062f"));
        shadowOf(cm).setActiveNetworkInfo(online);
        Intent intent = click(main, R.id.btnSchool);
        assertEquals(Arrays.asList("<runclassroom>"), intent.getStringArrayListExtra("cCode"));
        // SelectedLesson is -1 because this page is not tied to any lesson.
        assertEquals(-1, intent.getIntExtra("SelectedLesson", 0));
    }

    @Test
    public void helpReportAndTimetableButtonsOpenTheirPages() {
        MainActivity main = main();
        assertEquals(Arrays.asList("<runhelp>"), click(main, R.id.btnHelp).getStringArrayListExtra("cCode"));
        Intent report = click(main, R.id.btnReport);
        assertEquals(Arrays.asList("<runreport>"), report.getStringArrayListExtra("cCode"));
        // The first two entries are the visit marks of the two unvisited lessons, and the third is
        // taken from lessonTitles at index 2 rather than a mark.
        assertEquals(Arrays.asList("\u2715", "\u2715", main.classroom.lessonTitles.get(2)), report.getStringArrayListExtra("cValue"));
        // Titles are passed as the catalogue's full title list, including OTHER.
        assertEquals(main.classroom.catalog.titles, report.getStringArrayListExtra("cTitle"));
        Intent timetable = click(main, R.id.btnTimeTable);
        assertEquals(TimeTableActivity.class.getName(), timetable.getComponent().getClassName());
        // The timetable receives only the two lesson values, with nothing for the OTHER row.
        assertEquals(Arrays.asList("Hello and goodbye", "My family"), timetable.getStringArrayListExtra("cValue"));
    }

    @Test
    public void windowsAndShareButtons() {
        MainActivity main = main();
        assertTrue(click(main, R.id.btnWindows).getDataString().startsWith("http://www.publisher.example/Course/?utm_source=android"));
        Intent share = click(main, R.id.btnShare);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text opens with the subtitle, then the class title, each followed by a
        // newline.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("English for Persian speakers\nEnglish Course Demo\n"));
    }

    @Test
    public void drawerItemOpensSpeechPractice() {
        MainActivity main = main();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_speech, 0);
        // Idling the main looper runs any work the menu handler posted, before the started
        // activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SpeechActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
