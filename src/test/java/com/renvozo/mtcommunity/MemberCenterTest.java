/*
 * Drives the member center end to end under Robolectric. A logged-in user opens the material
 * center and taps its single recommended entry, which lands on MemberCenterActivity, and the test
 * checks the package list row by row. A VipLevels subscriber on the default EventBus records every
 * level posted during the flow. Buying the middle package must end on the pay-fail dialog, with 3
 * never posted and the VIP icon hidden. Each step reads the screen the previous one started, so
 * the steps must run in this order.
 */
package com.renvozo.mtcommunity;

import static com.renvozo.mtcommunity.AccountJobsTest.click;
import static com.renvozo.mtcommunity.AccountJobsTest.idleUntil;
import static com.renvozo.mtcommunity.AccountJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mt.mtxx.mtxx.R;
import com.renvozo.account.IntValueHolder;
import com.renvozo.account.MemberCenterActivity;
import com.renvozo.account.ReadVipAgreementActivity;
import com.renvozo.meitupic.materialcenter.MaterialCenterRule;
import com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialCategory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The member center, as the material center's recommendation opens it for a logged-in non-member:
 * packages from the replacement server joined with the store's products (the billing stand-in's
 * catalogue); buying ends unpaid, VIP stays off.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterTest {
    /**
     * As a JUnit rule it is set up before, and torn down after, each test method, so the material
     * center has its data during the whole flow.
     */
    @Rule
    public MaterialCenterRule server = new MaterialCenterRule();

    @Test
    public void theMaterialCentersMemberEntryOpensTheMemberCenterWhichListsThePackagesAndBuyingEndsUnpaid() throws Exception {
        // Logs in first, because the flow under test is the one for a logged-in user.
        AccountJobsTest.loggedIn("5550005555", "Erin");
        VipLevels levels = new VipLevels();
        // Registered before any click so that no level posted during the flow is missed.
        EventBus.getDefault().register(levels);

        // the material center's recommendation links to the member center (meituxiuxiu://memberCenter)
        ActivityMaterialCategory materialCenter = MaterialCenterRule.openMaterialCenter();
        MaterialCenterRule.loadedList(materialCenter);
        RecyclerView recommended = materialCenter.findViewById(R.id.rv_material_center_recommend_materials);
        // Waits until the recommendation list holds exactly one row, because getChildAt(0) below
        // would be null before it is laid out.
        idleUntil(() -> recommended.getChildCount() == 1);
        click(recommended.getChildAt(0).findViewById(R.id.iv_material_center_recommend));
        MemberCenterActivity center = started(materialCenter, MemberCenterActivity.class);
        RecyclerView list = center.findViewById(R.id.member_package_list);
        // Checked only once the list is visible and holds all three rows, so the getChildAt(0) to
        // getChildAt(2) calls below are bound.
        idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);

        // Row 0 is the one-month package with its current and previous price, and row 2 is the
        // one-year package.
        assertEquals("1 month", text(list.getChildAt(0), R.id.use_days));
        assertEquals("$1.99", text(list.getChildAt(0), R.id.current_price));
        assertEquals("$3.99", text(list.getChildAt(0), R.id.previous_price));
        assertEquals("1 year", text(list.getChildAt(2), R.id.use_days));

        // Buys the middle package (row 1), and the purchase is expected to fail.
        click(list.getChildAt(1).findViewById(R.id.open_package));
        // message() yields null while there is no dialog, so the equals stays false and the wait
        // goes on until the pay-fail tip is shown.
        idleUntil(() -> center.getString(R.string.meitu_app__pay_fail_tip).equals(message(ShadowDialog.getLatestDialog())));
        // The failed purchase must not have posted 3 to the subscriber, and the VIP icon must stay
        // hidden.
        assertFalse(levels.list.contains(3));
        assertTrue(center.findViewById(R.id.member_vip_icon).getVisibility() != View.VISIBLE);

        // The agreement link must start ReadVipAgreementActivity from the member center.
        click(center.findViewById(R.id.read_agreement));
        started(center, ReadVipAgreementActivity.class);
    }

    /** Keeps the VIP levels the member center posts. */
    public static class VipLevels {
        final List<Integer> list = new ArrayList<>();

        @Subscribe
        public void onEvent(IntValueHolder holder) {
            list.add(holder.getValue());
        }
    }

    /**
     * Casts without a check, so the id must name a TextView inside the row; if the view is
     * missing, getText throws NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when there is no dialog or it has no R.id.message view, so callers can compare
     * the result with equals without a null check.
     */
    private static String message(Dialog dialog) {
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
