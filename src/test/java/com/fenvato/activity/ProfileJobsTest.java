/*
 * Checks the personal-info screen and the older account screens against a profile written straight
 * into the backend's store. profile logs in a certified user of the given role and fills the
 * stored user's fields. Each screen is then opened and one field is awaited, because the profile
 * arrives from the server later. The remaining fields are read right away, and backCloses taps the
 * screen's own back control and expects the activity to finish.
 */
package com.fenvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fenvato.AppTest;
import com.fenvato.R;

import org.junit.Test;

import backend.Store;

/** J32 personal info, the older profile screens and the older safe-driving page. */
public class ProfileJobsTest extends AppTest {

    @Test
    public void personalInfoShowsTheProfileAndTheCompanyOnlyForCompanyRoles() {
        profile("13900000032", 2);
        IndividualInfoActivity screen = open(IndividualInfoActivity.class, null);
        // Only the name is awaited: once it matches, the reply has been applied, so the other
        // fields can be asserted without waiting.
        assertTrue(waitFor(() -> "李四".equals(textOf(screen, R.id.tv_gerenxinxi_xingming))));
        // The 18-character stored ID number is shown masked. Its first and last characters are
        // kept and the 16 between become asterisks, which gives 1 + 16 + 1 = 18 characters in
        // "1****************X".
        assertEquals("1****************X", textOf(screen, R.id.tv_gerenxinxi_shenfenzhenghao));
        assertEquals("城市商业银行", textOf(screen, R.id.tv_gerenxinxi_yinhang));
        assertEquals("6222020200112233", textOf(screen, R.id.tv_gerenxinxi_yinhangkahao));
        assertEquals("企业承运人", textOf(screen, R.id.tv_gerenxinxi_juese));
        assertEquals("是", textOf(screen, R.id.tv_gerenxinxi_isrenzheng));
        assertEquals("顺达物流有限公司", textOf(screen, R.id.tv_gerenxinxi_gongsi));
        // Role 2 shows as "企业承运人" with the company row visible, and role 4 below shows as "个体承运人"
        // with that row gone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_gerenxinxi_gongsi).getVisibility());

        profile("13900000042", 4);
        IndividualInfoActivity individual = open(IndividualInfoActivity.class, null);
        assertTrue(waitFor(() -> "个体承运人".equals(textOf(individual, R.id.tv_gerenxinxi_juese))));
        assertEquals(View.GONE, individual.findViewById(R.id.ll_gerenxinxi_gongsi).getVisibility());
    }

    @Test
    public void olderProfileScreensShowTheAccountAndGoBack() {
        profile("13900000052", 1);
        GeRenXinXiActivity geRen = open(GeRenXinXiActivity.class, null);
        // account_banlance 1250.5 shows as "1250.5", while the int haopinglv 80 shows as "80.0".
        assertTrue(waitFor(() -> "1250.5".equals(textOf(geRen, R.id.tv_gerenxinxi_yue))));
        assertEquals("1****************X", textOf(geRen, R.id.tv_gerenxinxi_shenfenzhenghao));
        assertEquals("80.0", textOf(geRen, R.id.tv_gerenxinxi_haopinglv));
        assertEquals("顺达物流有限公司", textOf(geRen, R.id.tv_gerenxinxi_gongsi));
        backCloses(geRen, R.id.btn_back);

        AccountInfoActivity account = open(AccountInfoActivity.class, null);
        assertTrue(waitFor(() -> "李四".equals(textOf(account, R.id.tv_user_name))));
        assertEquals("企业货主", textOf(account, R.id.tv_user_role));
        assertEquals("1250.5", textOf(account, R.id.tv_account_sum));
        assertEquals("是", textOf(account, R.id.tv_certification_status));
        backCloses(account, R.id.iv_back);

        ZhangHuXinXiActivity zhangHu = open(ZhangHuXinXiActivity.class, null);
        assertTrue(waitFor(() -> "李四".equals(textOf(zhangHu, R.id.tv_zhanghuxinxi_xingming))));
        assertEquals("4.5", textOf(zhangHu, R.id.tv_zhanghuxinxi_jifen));
        // profile sets no driver field on the stored user, so this "否" comes from the account as
        // the backend created it.
        assertEquals("否", textOf(zhangHu, R.id.tv_zhanghuxinxi_issiji));
        backCloses(zhangHu, R.id.iv_back);

        // This page is only checked to close on back.
        backCloses(open(AnQuanJiaShiActivity.class, null), R.id.iv_back);
    }

    /** A certified user of the role, logged in, with the profile the backend keeps for it. */
    private void profile(String mobile, int role) {
        // The ID of the returned app-side User is the key of the backend's users map.
        int id = loginAs(mobile, role, true).ID;
        // The fields are written under the store's monitor, the same lock the tests take when they
        // read it.
        synchronized (backend.store()) {
            Store.User kept = backend.store().users.get(id);
            kept.username = "李四";
            kept.idcard_number = "11010119900307451X";
            kept.company_bank = "城市商业银行";
            kept.bank_account_number = "6222020200112233";
            kept.company = "顺达物流有限公司";
            kept.account_banlance = 1250.5;
            kept.score = 4.5;
            kept.haopinglv = 80;
        }
    }

    /**
     * Each screen's back control has its own id, so the caller passes it in.
     */
    private void backCloses(Activity screen, int back) {
        click(screen, back);
        assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
    }

}
