/*
 * Adds WatchFaceWidget through Robolectric's AppWidgetManager shadow and reads real pixels of the
 * bitmap the widget puts in its ImageView, 320 px across. Colour checks scan px boxes with has,
 * which stops at the first matching pixel. The alarm test calls onEnabled and onDisabled directly
 * and reads the AlarmManager shadow.
 */
package fr.beldelin.wear.watch.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget, with real pixels: 320 px, so one grid unit is 320 / 600 px. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceWidgetTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    private Bitmap addWidget()
    {
        // createWidget runs the provider's update for R.layout.widget; the root view is then cast
        // to ImageView and its drawable to BitmapDrawable.
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        int id = manager.createWidget(WatchFaceWidget.class, R.layout.widget);
        ImageView image = (ImageView) manager.getViewFor(id);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** @return true when a pixel of the box has the color */
    private static boolean has(Bitmap bitmap, int left, int top, int right, int bottom, int color)
    {
        // Right and bottom are exclusive; an empty box gives false.
        for (int x = left; x < right; x++)
        {
            for (int y = top; y < bottom; y++)
            {
                if (bitmap.getPixel(x, y) == color)
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void updateShowsTheRoundFaceWithoutSeconds()
    {
        Bitmap face = addWidget();
        // Pixel (2, 2) lies outside the round face and stays transparent; (160, 4) near the top
        // centre has the default background.
        assertEquals(Color.TRANSPARENT, face.getPixel(2, 2));
        assertEquals(0xFF1A237E, face.getPixel(160, 4));
        // hour digits around (152, 371) grid units, seconds at (152, 429): only background there
        assertTrue(has(face, 50, 140, 112, 198, Color.WHITE));
        // Neither white nor 0xFFEF5350 appears in the seconds box.
        assertFalse(has(face, 66, 214, 96, 229, Color.WHITE) || has(face, 66, 214, 96, 229, 0xFFEF5350));
    }

    @Test
    public void savedColorShowsInTheWidget()
    {
        // Saved before the widget is added, so its first update draws the hour digits green.
        BridgeConfig.getPreferences(app).edit().putInt("DIGIT_TEXT_COLOR", Color.GREEN).commit();
        assertTrue(has(addWidget(), 50, 140, 112, 198, Color.GREEN));
    }

    @Test
    public void enablingSchedulesTheMinuteUpdateUntilDisabled()
    {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        new WatchFaceWidget().onEnabled(app);
        // The repeating interval is 60000 ms, one minute; after onDisabled no alarm is left
        // scheduled.
        assertEquals(60000, shadowOf(alarms).getNextScheduledAlarm().interval);
        new WatchFaceWidget().onDisabled(app);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
