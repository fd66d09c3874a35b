/*
 * Robolectric tests of the shared helpers in app.*: French date and amount formatting, the
 * progress dialog and coloured toasts, and the object pools. Each test calls the helpers directly,
 * with no seeded data. Global settings the tests change, such as the default locale and the target
 * SDK, are restored in finally blocks so later tests see the originals.
 */
package com.melrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pools;

import app.format.DateFormatter;
import app.helpers.AppHelpers;
import app.helpers.ViewIds;
import app.pool.FactoryPools;
import app.pool.PoolState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest extends TestSupport {

    @Test
    public void datesAreWrittenInFrenchWithRelativeDaysAndWeekdays() {
        DateFormatter dates = AppHelpers.dates;
        assertEquals("05 Mars 2026", dates.formatDate("2026-03-05"));
        // today, yesterday and tomorrow are written as relative words instead of full dates.
        assertEquals("Aujourd'hui", dates.formatDateWithWeekday(dates.today()));
        assertEquals("Hier", dates.formatDateWithWeekday(dates.yesterday()));
        assertEquals("Demain", dates.formatDateWithWeekday(dates.tomorrow()));
        Locale before = Locale.getDefault();
        try {
            // Weekday names depend on the default locale, so it is set to France only for this
            // assertion and restored afterwards.
            Locale.setDefault(Locale.FRANCE);
            assertEquals("Mardi 10 Février 2026", dates.formatDateWithWeekday("2026-02-10"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void amountsAreGroupedInTheFrenchWay() {
        // The grouping character is read from the runtime's French symbols, so 1500000 is expected
        // as 1, 500 and 000 joined by that character, followed by " Fcfa".
        char group = DecimalFormatSymbols.getInstance(Locale.FRANCE).getGroupingSeparator();
        assertEquals("1" + group + "500" + group + "000 Fcfa", AppHelpers.common.formatAmount(1500000L));
    }

    @Test
    public void progressDialogShowsItsMessageAndToastsUseTheAppColours() {
        // The progress dialog needs an activity as its context, so a PaysScreen is built.
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(PaysScreen.class).setup().get();
        AlertDialog dialog = AppHelpers.dialogs.createProgressDialog(screen, "Chargement en cours...");
        dialog.show();
        assertEquals("Chargement en cours...", ((TextView) dialog.findViewById(ViewIds.tv_message)).getText().toString());

        AppHelpers.dialogs.showToast(context, "Ajouté...");
        assertEquals("Ajouté...", ShadowToast.getTextOfLatestToast());
        android.view.View view = ShadowToast.getLatestToast().getView();
        // The toast view has a colorPrimary background and myWhite text.
        assertEquals(context.getColor(R.color.colorPrimary), ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(context.getColor(R.color.myWhite), ((TextView) view.findViewById(android.R.id.message)).getCurrentTextColor());

        // An app that targets Android 11 or later gets a text toast without a view.
        int target = context.getApplicationInfo().targetSdkVersion;
        // The target SDK is raised to 35 for this toast only and put back in finally.
        context.getApplicationInfo().targetSdkVersion = 35;
        try {
            AppHelpers.dialogs.showToast(context, "Enrégistrement terminée...");
            assertEquals("Enrégistrement terminée...", ShadowToast.getTextOfLatestToast());
        } finally {
            context.getApplicationInfo().targetSdkVersion = target;
        }
    }

    /**
     * A poolable item whose PoolState lets the pool mark it recycled while it waits to be reused.
     */
    static class Item implements FactoryPools.Poolable {
        final PoolState state = new PoolState();

        @Override
        public PoolState getPoolState() {
            return state;
        }
    }

    @Test
    public void poolsReuseObjectsResetThemAndTrackTheirRecycledFlag() {
        Pools.Pool<List<String>> lists = FactoryPools.listPool();
        List<String> list = lists.acquire();
        list.add("a");
        lists.release(list);
        // Releasing a list from listPool clears it, and the same instance is handed out again.
        assertTrue(list.isEmpty());
        assertSame(list, lists.acquire());

        // A pool of capacity 2 that creates Items through the given factory when empty. An item's
        // recycled flag is true only while it sits in the pool.
        Pools.Pool<Item> items = FactoryPools.simplePool(2, Item::new);
        Item item = items.acquire();
        assertFalse(item.state.isRecycled());
        items.release(item);
        assertTrue(item.state.isRecycled());
        assertSame(item, items.acquire());
        assertFalse(item.state.isRecycled());
    }
}
