/*
 * Tests WatchFacePainter on its own, without the engine: each call of frame builds a new painter
 * that reads the saved settings, draws one interactive frame of a 454 px round surface at a chosen
 * clock time, and returns the strings drawn on the canvas in drawing order, as recorded by
 * Robolectric's canvas shadow. Settings reach the painter only through BridgeConfig's shared
 * preferences, so a test saves them before calling frame, and a value saved earlier in a test
 * still holds for later frames in that test. The date test calls Utils directly under a chosen
 * default locale, which restoreLocale resets after each test.
 */
package fr.beldelin.wear.watch.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.framework.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WatchFacePainterTest
{
    /**
     * Robolectric's application, whose shared preferences are what BridgeConfig reads and writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test changes the default, so
     * restoreLocale can put it back.
     */
    private final Locale locale = Locale.getDefault();

    /**
     * The painter needs a user, but these tests only read the drawn texts, so both callbacks do
     * nothing.
     */
    private final IInteractiveAreaUser user = new IInteractiveAreaUser()
    {
        @Override
        public void computeWatchFaceStyle()
        {
        }

        @Override
        public void onWidgetTouched(InteractiveAreaWidget widget)
        {
        }
    };

    /**
     * Runs after each test so the UK or US default set by the date test does not change how other
     * tests format dates.
     */
    @After
    public void restoreLocale()
    {
        Locale.setDefault(locale);
    }

    private void save(String key, int value)
    {
        // commit writes synchronously, so the next frame's loadConfig already sees the value.
        BridgeConfig.getPreferences(app).edit().putInt(key, value).commit();
    }

    /** Texts of one interactive frame of a 454 px round face, built and configured as the starts do */
    private List<String> frame(int hour, int minute, int second)
    {
        // The lambda gives an empty Path for any oval and percent, so these frames give that Path
        // no shape.
        WatchFacePainter painter = new WatchFacePainter(app, user, (oval, percent) -> new Path(), new BridgeConfig(app), false);
        painter.loadConfig(user);
        painter.setRound(true);
        painter.setSurface(454, 454);
        Calendar time = Calendar.getInstance();
        // Only the listed fields are set; the milliseconds stay as getInstance left them, which
        // does not change the drawn texts.
        time.set(2026, Calendar.DECEMBER, 18, hour, minute, second);
        Canvas canvas = new Canvas(Bitmap.createBitmap(454, 454, Bitmap.Config.ARGB_8888));
        painter.draw(canvas, time.getTimeInMillis());
        List<String> texts = new ArrayList<>();
        // The shadow's history holds one event per text drawn on this canvas, in drawing order.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
        {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void drawsHourMinutesAndSeconds()
    {
        List<String> texts = frame(9, 5, 37);
        // The list as the failure message shows every drawn text when the check fails; at 9:05:37
        // in the default mode the hour has no leading zero, minutes and seconds have two digits,
        // and no AM marker is drawn.
        assertTrue(texts.toString(), texts.contains("9"));
        assertTrue(texts.contains("05"));
        assertTrue(texts.contains("37"));
        assertFalse(texts.contains("AM"));
    }

    @Test
    public void twelveHourModeWithAmPmAndLeadingZero()
    {
        save("TWELVE_MODE", 1);
        // At 00:30 in twelve-hour mode the hour reads 12, with AM.
        List<String> texts = frame(0, 30, 0);
        assertTrue(texts.toString(), texts.contains("12") && texts.contains("AM"));

        // TWELVE_MODE is still saved from above, so 21:07 gives hour 9, written 09 with the
        // leading zero, and PM.
        save("LEADING_ZERO", 1);
        texts = frame(21, 7, 0);
        assertTrue(texts.toString(), texts.contains("09") && texts.contains("PM"));
    }

    @Test
    public void secondTimezoneLineCutsCityToEightCharacters()
    {
        save("SECOND_TIMEZONE", 2);
        List<String> texts = frame(10, 0, 0);
        // The line is the time followed by " - " and the city cut to eight characters, such as
        // "10:00 - LOS ANGE" for setting 2.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("\\d+:\\d\\d - LOS ANGE")));
    }

    @Test
    public void dateIsMonthFirstInTheUsOrWhenForced()
    {
        Locale.setDefault(Locale.UK);
        // With the UK locale the day comes first unless forceUs puts the month first.
        assertTrue(Utils.getWatchDate(true, false, true).matches("\\d+ [A-Z]{3}"));
        assertTrue(Utils.getWatchDate(true, true, true).matches("[A-Z]{3} \\d+"));
        Locale.setDefault(Locale.US);
        // With the US locale the month comes first without forcing, and the day name is in
        // capitals.
        assertTrue(Utils.getWatchDate(true, false, true).matches("[A-Z]{3} \\d+"));
        assertTrue(Utils.getWatchJustDay().matches("[A-Z]+DAY"));
    }

    @Test
    public void complicationDrawsItsFormattedDataOnly()
    {
        // Before any data is set, no temperature text is drawn.
        assertFalse(frame(10, 0, 0).contains("21°C"));

        // Type 0 with level -1 and values "21" and "C" is drawn as the value, a degree sign and
        // the unit joined.
        new BridgeConfig(app).setData(0, -1, "21", "C");
        assertTrue(frame(10, 0, 0).contains("21°C"));

        // Setting the centre complication to NONE removes its text even though the data is still
        // stored.
        save("WIDGET_CENTER", InteractiveAreaWidget.NONE);
        assertFalse(frame(10, 0, 0).contains("21°C"));
    }
}
