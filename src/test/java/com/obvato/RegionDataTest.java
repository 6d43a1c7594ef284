package com.obvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvato.dto.ProvinceCityZoneDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegionDataTest {

    static List<Object> addresses(List<Map<String, Object>> rows) {
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> row : rows) names.add(row.get("address"));
        return names;
    }

    @Test
    public void databaseBuiltFromPlists() {
        ProvinceCityZoneDatabaseHelper db = new ProvinceCityZoneDatabaseHelper(RuntimeEnvironment.getApplication());
        assertTrue(addresses(db.getProvince()).contains("河北省"));
        // A municipality lists its districts, a province its cities.
        assertTrue(addresses(db.getCity("北京市")).contains("东城区"));
        List<Object> hebei = addresses(db.getCity("河北省"));
        assertTrue(hebei.contains("石家庄市"));
        assertTrue(!hebei.contains("东城区"));
        assertTrue(db.getSupProvince().size() > 0);
        assertEquals("济南市", db.getSupCity("山东省").get(0).get("text"));
    }

    @Test
    public void selectorChoosesRegion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NiceAddressSelector selector = new NiceAddressSelector(activity, null);
        selector.setAddress("河北", "石家庄", "长安");
        assertEquals("河北省", selector.getProvince());
        assertEquals("石家庄市", selector.getCity());
        assertEquals("长安区", selector.getArea());

        NiceAddressSelector other = new NiceAddressSelector(activity, null);
        other.setAddress("不存在", "石家庄", "");
        assertEquals("", other.getProvince());
        assertEquals("", other.getCity());
    }
}
