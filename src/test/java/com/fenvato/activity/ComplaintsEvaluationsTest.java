/*
 * Drives the complaint, consultation and evaluation screens against the test backend. Each test
 * seeds data, either through the app's own HttpUtils calls or straight into backend.store(), then
 * opens an activity and waits for its rows. It then checks both the visible views and the stored
 * records. Store records are read inside synchronized(backend.store()), the same lock the
 * complaint helper takes. The row helper climbs from a found text up to the list child that holds
 * it, so checks can stay within a single row.
 */
package com.fenvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvato.AppTest;
import com.fenvato.R;
import com.fenvato.TestUtil;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.User;

import org.junit.Test;

import backend.Store;

/** J46 my complaints, J47 ask a question, J48 my evaluations. */
public class ComplaintsEvaluationsTest extends AppTest {

    @Test
    public void myComplaintsShowTheirOwnTimeAndTakeSatisfaction() {
        // The returned User supplies the Token, ID and mobile that both filing calls below send.
        final User me = loginAs("13800000046", 4, true);
        // Each complaint carries its own time string, so the list can be checked for showing the
        // time given here rather than some other time.
        call(cb -> HttpUtils.getIntance().touSu(me.Token, 0, me.ID, me.UserMobile, 0, "投诉",
                "2021-03-04 08:09:10", "", "货物破损", cb));
        call(cb -> HttpUtils.getIntance().touSu(me.Token, 0, me.ID, me.UserMobile, 0, "投诉",
                "2021-03-05 09:00:00", "", "司机迟到", cb));
        // The complaint helper throws if no stored record has this content, so a failed filing
        // fails the test here.
        final Store.Complaint damaged = complaint("货物破损");
        // Only this complaint is answered, which leaves the other one as the unanswered case
        // checked below.
        backend.answerComplaint(damaged.id, "已赔付");

        TouSuManagerActivity screen = open(TouSuManagerActivity.class, null);
        // The list fills in later, so the test waits until both rows are present before looking
        // inside them.
        assertTrue(waitFor(() -> row(screen, "货物破损") != null && row(screen, "司机迟到") != null));
        // Later text checks search only within this row, so texts from the other complaint cannot
        // satisfy them.
        View answered = row(screen, "货物破损");
        assertNotNull(TestUtil.findText(answered, "2021-03-04 08:09:10"));
        assertNotNull(TestUtil.findText(answered, "已赔付"));
        assertNotNull(TestUtil.findText(answered, "已处理"));
        // a complaint not yet answered offers no rating
        assertEquals(View.GONE, row(screen, "司机迟到").findViewById(R.id.ll_modifyorder).getVisibility());

        // Tapping this rating on the answered row stores satisfaction 2, which the next lines
        // check.
        TestUtil.findText(answered, "满意").performClick();
        assertTrue(toastShown("评价成功"));
        synchronized (backend.store()) {
            assertEquals(2, damaged.satisfaction);
        }
        // The row is looked up again inside the wait rather than reusing the earlier view, which
        // may no longer be the one on screen after the rating.
        assertTrue(waitFor(() -> row(screen, "货物破损") != null
                && TestUtil.findText(row(screen, "货物破损"), "已评价") != null));

        // The add button on this screen starts ConsultActivity, which is checked through the next
        // started intent.
        click(screen, R.id.btn_add_vehicle);
        assertEquals(ConsultActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void askingAQuestionFilesAConsultation() {
        // The consultation stored below must carry this user's ID and mobile.
        User me = loginAs("13800000047", 3, true);
        ConsultActivity screen = open(ConsultActivity.class, null);
        type(screen, R.id.txt_detail, "发票怎么开");
        click(screen, R.id.btn_consult);
        assertTrue(toastShown("已完成咨询"));
        // A successful submission also closes the screen.
        assertTrue(screen.isFinishing());
        Store.Complaint asked = complaint("发票怎么开");
        synchronized (backend.store()) {
            assertEquals(me.ID, asked.user_id);
            assertEquals("咨询", asked.type);
            assertEquals(me.UserMobile, asked.phone);
        }
    }

    @Test
    public void myEvaluationsShowAverageCountHistoryAndDetail() {
        // Two ratings of 5 and 4 lead to a count of 2 and an average of (5 + 4) / 2 = 4.5.
        parties(4);
        evaluate(5f, "货到准时");
        evaluate(4f, "服务不错");

        PingJiaShowActivity show = open(PingJiaShowActivity.class, null);
        // The wait is on the count because the figures appear only after loading; the average is
        // then read directly.
        assertTrue(waitFor(() -> "2次".equals(textOf(show, R.id.tv_pingjia_numer))));
        assertEquals("4.5", textOf(show, R.id.tv_pingjia_average));

        click(show, R.id.show_historical);
        // The history screen is opened with the intent the click started, so it gets whatever
        // extras the show screen passed.
        PingjiaShowHistoryActivity history = open(PingjiaShowHistoryActivity.class, nextStarted());
        assertTrue(waitFor(() -> row(history, "服务不错") != null));
        // Tapping the second evaluation's row must open the detail for that evaluation, not for
        // the first one.
        row(history, "服务不错").performClick();

        PingjiaAllActivity detail = open(PingjiaAllActivity.class, nextStarted());
        assertTrue(waitFor(() -> "服务不错".equals(textOf(detail, R.id.pingjiaall_content))));
        assertEquals("钱师傅", textOf(detail, R.id.tv_pingjia_name));
        assertEquals(CARRIER, textOf(detail, R.id.tv_pingjia_phone));
    }

    @Test
    public void noEvaluationsShowsTheEmptyState() {
        // This user has no evaluations at all.
        loginAs("13800000049", 4, true);
        PingJiaShowActivity show = open(PingJiaShowActivity.class, null);
        // With nothing to show, the empty-state view is made visible and the content block is
        // hidden.
        assertTrue(waitFor(() -> show.findViewById(R.id.is_show).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, show.findViewById(R.id.show_ll).getVisibility());
    }

    /**
     * Scans every stored complaint and returns the first whose content equals the argument, so
     * content must be unique within a test; the AssertionError is thrown after the lock is
     * released.
     */
    private Store.Complaint complaint(String content) {
        synchronized (backend.store()) {
            for (Store.Complaint complaint : backend.store().complaints.values()) {
                if (content.equals(complaint.content)) return complaint;
            }
        }
        throw new AssertionError("no complaint " + content);
    }

    /** The shipper rates the carrier for a settled waybill of theirs, with the app's call. */
    private void evaluate(float score, String content) {
        // Each call takes a fresh settled waybill, so each rating attaches to its own waybill.
        int waybillId = settledWaybill(3000);
        call(cb -> HttpUtils.getIntance().pinJiaScore(shipperToken, waybillId, score, content, cb));
    }

    /** The shown list row that holds this text, or null. */
    private static View row(android.app.Activity screen, String text) {
        // Climbs parents until the view is a direct child of a RecyclerView; returns null when the
        // text is absent or when the climb reaches a parent that is not a View.
        View found = TestUtil.findText(screen.getWindow().getDecorView(), text);
        while (found != null && !(found.getParent() instanceof RecyclerView)) {
            found = found.getParent() instanceof View ? (View) found.getParent() : null;
        }
        return found;
    }
}
