/*
 * Robolectric tests of the timetable screen, opened with the intent that the main screen's
 * timetable button starts, and checked through the HTML the activity loads into its WebView.
 * day(offset) formats today plus offset days with DateFormatter, using the same "<br />" separator
 * as the date cells, so the expected cells can be matched as text. The tests check that every
 * catalogue lesson gets a row, that choosing a lesson and a duration in the media bar moves the
 * start date, that the choice is kept by a new instance, and how back is handled.
 */
package org.zalmezo.evolve1demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import util.DateFormatter;

@RunWith(RobolectricTestRunner.class)
public class TimeTableActivityTest {

    /** Opens the timetable from the main screen's button. */
    static ActivityController<TimeTableActivity> timetable() {
        return Robolectric.buildActivity(TimeTableActivity.class, MainActivityTest.click(MainActivityTest.main(), R.id.btnTimeTable)).setup();
    }

    static String page(TimeTableActivity timetable) {
        // Only the most recent load is read, so after a change it holds the redrawn table.
        return shadowOf(timetable.webView).getLastLoadDataWithBaseURL().data;
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return DateFormatter.format(c, "<br />");
    }

    @Test
    public void schedulesEachLessonButTheOtherLessonsRow() {
        String html = page(timetable().get());
        // Lesson 1 is in the first row, dated today, and lesson 2 is in the second row, dated
        // tomorrow.
        assertTrue(html.contains("\u0631\u0648\u0632 1</td>") && html.contains(day(0) + "</td>"));
        assertTrue(html.contains("Unit 1: Greetings<br /><span style=\"direction: ltr;\">(Hello and goodbye)</span>"));
        assertTrue(html.contains("\u0631\u0648\u0632 2</td>") && html.contains(day(1) + "</td>") && html.contains("Unit 2: Family"));
        // The OTHER row is never scheduled.
        assertFalse(html.contains(MainActivityTest.OTHER + "<br />"));
    }

    static void settle() {
        // Advancing the main looper by one second lets the delayed visibility changes of the bar
        // and the buttons finish before they are asserted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void settingMovesStartSoChosenLessonIsTodayAndIsKept() {
        ActivityController<TimeTableActivity> controller = timetable();
        TimeTableActivity timetable = controller.get();
        // setfab opens the media bar and hides itself.
        timetable.findViewById(R.id.setfab).performClick();
        settle();
        assertEquals(View.VISIBLE, timetable.mediaBar.getVisibility());
        assertTrue(timetable.findViewById(R.id.setfab).getVisibility() != View.VISIBLE);
        ((Spinner) timetable.findViewById(R.id.lesson_spinner)).setSelection(1);
        ((Spinner) timetable.findViewById(R.id.duration_spinner)).setSelection(2);
        // Picks the second lesson and duration index 2, which is stored as 3 days; the start then
        // moves back so that lesson 1 fills days 1 to 3, from today minus 3 to yesterday, and
        // lesson 2 begins on day 4, which is today.
        timetable.findViewById(R.id.confirmfab).performClick();
        settle();
        assertEquals(View.GONE, timetable.mediaBar.getVisibility());
        assertEquals(View.VISIBLE, timetable.findViewById(R.id.setfab).getVisibility());
        String html = page(timetable);
        assertTrue(html.contains(day(-3) + "</td>") && html.contains("\u0631\u0648\u0632 4</td>") && html.contains(day(0) + "</td>"));
        controller.pause().stop().destroy();
        // After teardown, a new instance reads back the saved duration and start date.
        TimeTableActivity again = timetable().get();
        assertEquals(3, again.durationDays);
        assertTrue(page(again).contains(day(-3) + "</td>"));
    }

    @Test
    public void backClosesBarThenAsksTwice() {
        TimeTableActivity timetable = timetable().get();
        timetable.findViewById(R.id.setfab).performClick();
        // While the bar is open, back only closes it and brings setfab back.
        timetable.onBackPressed();
        assertEquals(View.GONE, timetable.mediaBar.getVisibility());
        assertEquals(View.VISIBLE, timetable.findViewById(R.id.setfab).getVisibility());
        timetable.onBackPressed();
        assertFalse(timetable.isFinishing());
        // A second press straight after the hint finishes the activity.
        timetable.onBackPressed();
        assertTrue(timetable.isFinishing());
    }
}
