/*
 * Exercises the region widgets and their SQLite data under Robolectric. It covers the
 * province/city/zone database, NiceAdressSpinner's dropdown grid, NiceIdentifyInput's popup
 * keypad, tap detection on XTextView's compound drawables, and NiceAddressSelector's matching of
 * short region names. Several tests insert rows straight into T_Province, T_City and T_Zone
 * through the helper's writable database to build their cases: a municipality after the provinces,
 * a province without cities, no provinces at all. Popups are found through the shadow
 * application's latest popup window. The main looper is idled so that posted work runs before
 * clicks and asserts.
 */
package com.obvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.obvato.dto.ProvinceCityZoneDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegionDataTest {

    /**
     * Collects each row's address value in row order; a row without that key adds null.
     */
    static List<Object> addresses(List<Map<String, Object>> rows) {
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> row : rows) names.add(row.get("address"));
        return names;
    }

    @Test
    public void databaseBuiltFromPlists() {
        ProvinceCityZoneDatabaseHelper db = new ProvinceCityZoneDatabaseHelper(RuntimeEnvironment.getApplication());
        // Province rows carry their name under the address key.
        assertTrue(addresses(db.getProvince()).contains("河北省"));
        // A municipality lists its districts, a province its cities.
        assertTrue(addresses(db.getCity("北京市")).contains("东城区"));
        // 河北省's list must hold its cities and none of 北京市's districts.
        List<Object> hebei = addresses(db.getCity("河北省"));
        assertTrue(hebei.contains("石家庄市"));
        assertTrue(!hebei.contains("东城区"));
        // getSupProvince must not be empty, and getSupCity puts names under text rather than
        // address, with 济南市 first for 山东省.
        assertTrue(db.getSupProvince().size() > 0);
        assertEquals("济南市", db.getSupCity("山东省").get(0).get("text"));
        // A municipality after the provinces lists the districts of its own city.
        SQLiteDatabase rows = db.getWritableDatabase();
        // The inserted rows chain by pid: zone 91 points to city 16, which points to province 8.
        // getCity and getCitySelector must both go from the province through the city of the same
        // name down to its single zone.
        rows.execSQL("insert into T_Province(id,name,remark) values(8,'重庆市','直辖市')");
        rows.execSQL("insert into T_City(id,name,pid) values(16,'重庆市',8)");
        rows.execSQL("insert into T_Zone(id,name,pid) values(91,'渝中区',16)");
        assertEquals(Arrays.asList("渝中区"), addresses(db.getCity("重庆市")));
        assertEquals(Arrays.asList("渝中区"), db.getCitySelector("重庆市"));
    }

    @Test
    public void spinnerReportsAProvinceWithoutCities() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQLiteDatabase rows = new ProvinceCityZoneDatabaseHelper(activity).getWritableDatabase();
        // A province with no T_City rows; the spinner must still report it, with an empty second
        // level.
        rows.execSQL("insert into T_Province(id,name,remark) values(8,'台湾省','')");
        NiceAdressSpinner spinner = new NiceAdressSpinner(activity);
        // Attached as the activity's content before the click, so its popup has an anchor inside a
        // window.
        activity.setContentView(spinner);
        String[] chosen = new String[2];
        // The callback writes into an array because a lambda can only capture effectively final
        // locals.
        spinner.addCallBack((level1, level2) -> { chosen[0] = level1; chosen[1] = level2; });
        // Runs the work the spinner posted to the main looper, so its grid is filled before the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        spinner.performClick();
        // The grid is looked up in the latest popup window recorded by the shadow application,
        // which is the one the click just opened.
        GridView grid = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_region);
        // Clicks the last cell; the test relies on the inserted province being listed last.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("台湾省", chosen[0]);
        // The second level must be an empty string, not null, for a province without cities.
        assertEquals("", chosen[1]);
        // With no provinces at all the spinner shows an empty grid.
        rows.execSQL("delete from T_Province");
        // With T_Province emptied, building a spinner and idling only checks that nothing throws;
        // nothing is asserted.
        new NiceAdressSpinner(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void identifyInputMadeInCodeShowsItsKeypad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built from code, with no attribute set. editTextClick must open the keypad popup, and
        // that popup's 5 key must type into the input.
        NiceIdentifyInput input = new NiceIdentifyInput(activity);
        activity.setContentView(input);
        input.editTextClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.num_5).performClick();
        assertEquals("5", input.getText().toString());
    }

    @Test
    public void drawableTapInAnOffsetRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XTextView text = new XTextView(activity);
        ColorDrawable arrow = new ColorDrawable(Color.GRAY);
        arrow.setBounds(0, 0, 40, 40);
        text.setCompoundDrawables(null, null, arrow, null);
        List<String> taps = new ArrayList<>();
        text.setDrawableClickListener(new XTextView.DrawableClickListener() {
            @Override
            public void onDrawableRightClick(View view) {
                taps.add("right");
            }

            @Override
            public void onDrawableLeftClick(View view) {
                taps.add("left");
            }
        });
        FrameLayout cell = new FrameLayout(activity);
        // The text is 200 wide and 40 high. Its 40-wide arrow sits at the right end, at local x
        // 160 to 200.
        cell.addView(text, 200, 40);
        FrameLayout row = new FrameLayout(activity);
        // With 100 of left padding the cell starts at row x 100. The text then spans 100 to 300 in
        // row coordinates and the arrow 260 to 300.
        row.setPadding(100, 0, 0, 0);
        row.addView(cell);
        row.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 320, 40);
        // 170 is local 70, on the text, and 290 is local 190, on the arrow. If the 100 offset were
        // ignored, 170 would fall in the arrow's 160 to 200. So a single right tap shows that taps
        // are read in the view's own coordinates.
        for (float x : new float[]{170, 290}) { // the text, then the arrow
            // A down then an up at the same point form one tap; y 20 is mid-height in the 40-high
            // row.
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 20, 0));
        }
        assertEquals(Arrays.asList("right"), taps);
    }

    @Test
    public void selectorChoosesRegion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NiceAddressSelector selector = new NiceAddressSelector(activity, null);
        // Short names without suffixes must resolve to the full stored names: 河北 to 河北省, 石家庄 to
        // 石家庄市, 长安 to 长安区.
        selector.setAddress("河北", "石家庄", "长安");
        assertEquals("河北省", selector.getProvince());
        assertEquals("石家庄市", selector.getCity());
        assertEquals("长安区", selector.getArea());

        NiceAddressSelector other = new NiceAddressSelector(activity);
        // The province is unknown, so both values stay empty, even though 石家庄 was found above. The
        // city is not matched when no province matches.
        other.setAddress("不存在", "石家庄", "");
        assertEquals("", other.getProvince());
        assertEquals("", other.getCity());
    }
}
