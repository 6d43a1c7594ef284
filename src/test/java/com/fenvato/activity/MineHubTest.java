/*
 * Covers the older "我的" hub, MineActivity, against the backend that AppTest provides. One test
 * logs in, follows each entry and then logs out on the same screen. The other compares the entries
 * that two roles see. Every navigation check goes through assertOpens, which clicks and then takes
 * the next intent the app started, so intents are consumed in click order and a stray earlier
 * intent would be read in place of the expected one.
 */
package com.fenvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvato.AppTest;
import com.fenvato.R;

import org.junit.Test;


/** The older "我的" hub (MineActivity). */
public class MineHubTest extends AppTest {

    @Test
    public void olderMineHubOpensItsScreensAndLogsOut() {
        loginAs("13800000050", 2, true);
        MineActivity mine = open(MineActivity.class, null);
        assertEquals("13800000050", ((TextView) mine.findViewById(R.id.btn_mobile)).getText().toString());

        assertOpens(mine, R.id.btn_gerendangan, GeRenXinXiActivity.class);
        assertOpens(mine, R.id.btn_guanfangrenzheng, AuthenticationActivity.class);
        assertOpens(mine, R.id.btn_zhanghuguanli, ZhangHuGuanLiActivity.class);
        assertOpens(mine, R.id.btn_anquanjiashi, AnQuanJiaShiActivity.class);
        // Only the presence of the "waybill" extra is checked, not its content.
        Intent contact = assertOpens(mine, R.id.btn_contact, YunDanXiangQingActivity.class);
        assertNotNull(contact.getSerializableExtra("waybill"));
        click(mine, R.id.btn_jiayouguanli);
        assertTrue(toastShown("敬请期待"));

        // The same activity instance must update in place after quitting: the mobile field goes
        // back to "登录" and the quit entry hides.
        click(mine, R.id.btn_quit);
        assertTrue(toastShown("退出成功！"));
        assertEquals("登录", ((TextView) mine.findViewById(R.id.btn_mobile)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.btn_quit).getVisibility());
        // Once logged out, the personal entry no longer opens its own screen and starts
        // LoginActivity instead.
        assertOpens(mine, R.id.btn_gerendangan, LoginActivity.class);
    }

    @Test
    public void olderMineHubShowsTheEntriesOfTheRole() {
        // Roles 3 and 5 are the shipper and driver cases named by the variables. Certification and
        // 安全驾驶 swap visibility between them, while account management stays hidden for both.
        loginAs("13800000051", 3, true);
        MineActivity shipper = open(MineActivity.class, null);
        assertEquals(View.VISIBLE, shipper.findViewById(R.id.btn_guanfangrenzheng).getVisibility());
        assertEquals(View.GONE, shipper.findViewById(R.id.ly_anquanjiashi).getVisibility());
        assertEquals(View.GONE, shipper.findViewById(R.id.btn_zhanghuguanli).getVisibility());

        loginAs("13800000052", 5, true);
        MineActivity driver = open(MineActivity.class, null);
        assertEquals(View.GONE, driver.findViewById(R.id.btn_guanfangrenzheng).getVisibility());
        assertEquals(View.VISIBLE, driver.findViewById(R.id.ly_anquanjiashi).getVisibility());
        assertEquals(View.GONE, driver.findViewById(R.id.btn_zhanghuguanli).getVisibility());
    }

    /** Clicks the entry and returns the intent of the screen it started, checking which one. */
    private Intent assertOpens(MineActivity mine, int entry, Class<?> screen) {
        click(mine, entry);
        Intent started = nextStarted();
        // If the click started nothing, this fails with a message and not with a
        // NullPointerException on the next line.
        assertNotNull("nothing started", started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
