/*
 * Builds four simple activities straight through Robolectric, without AppTest's login or backend.
 * For each one it checks that an expected text is on screen and that tapping the view whose text
 * is "返回" finishes the page.
 */
package com.fenvato.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fenvato.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlainPagesTest {

    @Test
    public void eachPageShowsItsTextAndGoesBack() {
        Object[][] pages = {{CheLiangAddActivity.class, "车型"}, {CheLiangXiangQingActivity.class, "暂无车辆详情"},
                {SiJiAddActivity.class, "添加司机"}, {SiJiXiangQingActivity.class, "司机详情"}};
        for (Object[] page : pages) {
            // asSubclass throws ClassCastException at once if a table row names a class that is
            // not an Activity.
            Class<? extends Activity> screen = ((Class<?>) page[0]).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            View root = activity.getWindow().getDecorView();
            // The simple name is the assertion message, so a failure names the page.
            assertNotNull(screen.getSimpleName(), TestUtil.findText(root, (String) page[1]));
            TestUtil.findText(root, "返回").performClick();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
