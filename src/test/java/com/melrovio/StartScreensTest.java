/*
 * Robolectric tests of the splash and country screens, each starting from the empty state that
 * TestSupport's @Before sets. splashThenNext returns the class of the activity the splash screen
 * launched. The first test calls it before and after signedIn saves a session. The second test
 * clicks the country cards and checks the toast, the highlight and the intent sent to the login
 * screen.
 */
package com.melrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.cardview.widget.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest extends TestSupport {

    private static String splashThenNext(Context context) throws InterruptedException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Waits 3.3 s and then drains the main looper, so the splash screen's pending work has run
        // before isFinishing is checked.
        Thread.sleep(3300);
        idle();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchOpensTheCountryScreenOrTheMenuOfASavedSession() throws InterruptedException {
        // No session has been saved yet, so the country screen opens.
        assertEquals(PaysScreen.class.getName(), splashThenNext(context));
        signedIn();
        assertEquals(MainMenu.class.getName(), splashThenNext(context));
    }

    @Test
    public void countryChoiceMovesTheHighlightAndOpensLogin() {
        PaysScreen activity = Robolectric.buildActivity(PaysScreen.class).setup().get();
        activity.findViewById(R.id.cv_suivant).performClick();
        assertEquals("Veuillez sélectionner votre pays...", toast());

        CardView togo = activity.findViewById(R.id.cv_togo), benin = activity.findViewById(R.id.cv_benin);
        togo.performClick();
        assertEquals(context.getColor(R.color.greySelect), togo.getCardBackgroundColor().getDefaultColor());
        benin.performClick();
        // Picking Benin turns Togo back to white, so only one card is highlighted at a time.
        assertEquals(context.getColor(R.color.myWhite), togo.getCardBackgroundColor().getDefaultColor());
        assertEquals(context.getColor(R.color.greySelect), benin.getCardBackgroundColor().getDefaultColor());
        activity.findViewById(R.id.cv_suivant).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
        // The chosen country reaches LoginScreen as the extra pays.
        assertEquals("Benin", next.getStringExtra("pays"));
    }
}
