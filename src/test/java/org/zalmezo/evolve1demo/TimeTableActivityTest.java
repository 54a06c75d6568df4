package org.zalmezo.evolve1demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TimeTableActivityTest {

    @Test
    public void showsScheduleForTitlesAndDetails() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("cTitle", new ArrayList<>(Arrays.asList("Unit 1|Hello", "Unit 2|Family")));
        intent.putStringArrayListExtra("cValue", new ArrayList<>(Arrays.asList("Greetings", "My family")));
        intent.putExtra("cClassTitle", "Course");
        TimeTableActivity activity = Robolectric.buildActivity(TimeTableActivity.class, intent).setup().get();
        String html = shadowOf(activity.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Unit 1: Hello") && html.contains("(Greetings)") && html.contains("Unit 2: Family"));
    }
}
