/*
 * Builds SubCategoryActivity after storing a Category_no and reads the titles its list shows. A
 * second test checks that the back icons of this screen and of Settingactivity finish them.
 */
package com.syveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J5 sub categories of the stored Category_no, and J6 the settings screen's back. */
@RunWith(RobolectricTestRunner.class)
public class SubCategoryActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    static String shown(String categoryNo) {
        // Settles first, since the previous call's activity may still have requests running, then
        // stores the category before the activity is created.
        TestHost.settle();
        TestHost.prefs().edit().putString("Category_no", categoryNo).commit();
        SubCategoryActivity a = Robolectric.buildActivity(SubCategoryActivity.class).setup().get();
        RecyclerView list = a.recyclerView;
        TestHost.waitFor(() -> list.getAdapter() != null);
        // Once the list is set, the latest dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Rows exist only after measure and layout; titles come back joined with trailing commas,
        // so a list with no rows gives an empty string, as category 7 does.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) s.append(((TextView) list.getChildAt(i).findViewById(R.id.txtOther)).getText()).append(',');
        return s.toString();
    }

    @Test
    public void listsTheStoredCategorysSubCategories() {
        assertEquals("Phones,Headphones,", shown("2"));
        assertEquals("", shown("7"));
    }

    @Test
    public void backFinishesSubCategoriesAndSettings() {
        SubCategoryActivity s = Robolectric.buildActivity(SubCategoryActivity.class).setup().get();
        s.imgBack.performClick();
        assertTrue(s.isFinishing());
        // Settles before the second screen opens.
        TestHost.settle();
        Settingactivity a = Robolectric.buildActivity(Settingactivity.class).setup().get();
        a.imgBack.performClick();
        assertTrue(a.isFinishing());
    }
}
