package com.fenvato.activity;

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
    public void eachPageOpensAndGoesBack() {
        Class<?>[] pages = {CheLiangAddActivity.class, CheLiangXiangQingActivity.class,
                SiJiAddActivity.class, SiJiXiangQingActivity.class};
        for (Class<?> page : pages) {
            Activity activity = Robolectric.buildActivity(page.asSubclass(Activity.class)).setup().get();
            View root = activity.getWindow().getDecorView();
            assertTrue(page.getSimpleName(), TestUtil.visibleTexts(root).size() > 1);
            TestUtil.findText(root, "返回").performClick();
            assertTrue(page.getSimpleName(), activity.isFinishing());
        }
    }
}
