package com.fenvato;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourcesTest {
    /** The literal ids in the first commit's @Event annotations are pinned to their views. */
    @Test
    public void literalIdsArePinned() {
        // An added or removed resource can shift these numbers, and the annotations holding them
        // would then name other views.
        assertEquals(2131231418, R.id.tv_service_agreement);
        assertEquals(2131231412, R.id.tv_privacy_policy);
        assertEquals(2131231430, R.id.tv_trading_rules);
        assertEquals(2131230850, R.id.btn_preview_shengming);
        assertEquals(2131231220, R.id.ll_gerenxinxi_yingyezhizhao);
    }
}
