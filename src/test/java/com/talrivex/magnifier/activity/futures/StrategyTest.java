/*
 * Checks the strategy button on the 沪金 trading screen against notes that the test adds for code
 * "AU". With no note there is only a toast. A note timed in the past opens a StrategyDialog with
 * its stamp visible. A newer note timed far ahead replaces it, with the stamp invisible.
 */
package com.talrivex.magnifier.activity.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.dialog.StrategyDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The buy page's real-time strategy: the analyst's note, stamped once it expired. */
public class StrategyTest extends FuturesTestCase {

    @Test
    public void showsTheNewestNoteStampedWhenExpired() throws Exception {
        GoldHoldingActivity trading = openProduct(openHall("沪金"), "沪金");
        trading.findViewById(R.id.btn_strategy).performClick();
        await(() -> "暂无策略".equals(ShadowToast.getTextOfLatestToast()));

        // A time that has already passed, so this note counts as expired and is stamped.
        server.getFuturesApi().addStrategy("AU", "王分析师", "金价回落，逢低做多。", "2020-01-01 10:00:00");
        trading.findViewById(R.id.btn_strategy).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof StrategyDialog);
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().contains("王分析师") && dialogTexts().contains("金价回落，逢低做多。"));
        assertEquals(View.VISIBLE, note.findViewById(R.id.stamp).getVisibility());
        note.dismiss();

        // A time still ahead, so this newer note is not stamped, and it is shown in place of the
        // earlier one.
        server.getFuturesApi().addStrategy("AU", "王分析师", "突破前高，继续持有。", "2099-01-01 10:00:00");
        trading.findViewById(R.id.btn_strategy).performClick();
        // Waiting for a dialog other than the dismissed one; until the new one opens, the latest
        // dialog is still the old note.
        await(() -> ShadowDialog.getLatestDialog() != note);
        assertTrue(dialogTexts().contains("突破前高，继续持有。"));
        assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.stamp).getVisibility());
    }
}
