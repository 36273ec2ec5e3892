/*
 * Starts WatchFace through the same engine callbacks Wear OS calls, feeds it settings and data as
 * bridge broadcasts or saved preferences, and checks what the next frame draws or what a tap
 * starts. Positions are written in a 600-unit grid and scaled to the 454 px surface by SCALE, both
 * for taps and for locating text baselines. Text, circle and path-text events come from
 * Robolectric's canvas shadow, while the background checks read real pixels under native graphics
 * mode. A broadcast reaches the watch face's receiver only when the main looper runs, so bridge
 * idles the looper after each send.
 */
package fr.beldelin.wear.watch.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.WindowInsets;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;

import java.util.ArrayList;
import java.util.List;

/** The watch face as Wear OS starts it: each test goes in through the engine and out through a frame. */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceTest
{
    /**
     * Side in px of the square surface and of every frame bitmap.
     */
    private static final int SIZE = 454;
    /**
     * Px per grid unit, 454 / 600 ≈ 0.757, so grid 371 is about 280.8 px.
     */
    private static final float SCALE = SIZE / 600f;

    /**
     * Robolectric's application; its shared preferences, started activities and sent broadcasts
     * are what the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void save(String key, int value)
    {
        // commit writes synchronously, so an engine started afterwards loads the value.
        BridgeConfig.getPreferences(app).edit().putInt(key, value).commit();
    }

    /** Sends what the phone app sends through the bridge */
    private void bridge(Intent extras)
    {
        // The action must match the one the watch face registers for; the given extras are copied
        // onto it.
        app.sendBroadcast(new Intent("fr.beldelin.wear.watch.BRIDGE").putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void bridge(String key, int value)
    {
        // A setting is a KEY and a VALUE.
        bridge(new Intent().putExtra("KEY", key).putExtra("VALUE", value));
    }

    private void bridgeData(int type, int level, String... values)
    {
        // A data record is a TYPE, a LEVEL and a VALUES array, such as type 1, level 64, values
        // "64".
        bridge(new Intent().putExtra("TYPE", type).putExtra("LEVEL", level).putExtra("VALUES", values));
    }

    /**
     * Calls the engine callbacks in the host's order: create, properties, insets with the round
     * flag, then a 454 px surface.
     */
    private WatchFace.Engine start(boolean round, Bundle properties)
    {
        WatchFace service = Robolectric.buildService(WatchFace.class).create().get();
        WatchFace.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onPropertiesChanged(properties);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, SIZE, SIZE);
        return engine;
    }

    private WatchFace.Engine start()
    {
        return start(true, new Bundle());
    }

    /**
     * Each call draws on a fresh canvas, so the returned shadow holds only this frame's events.
     */
    private static ShadowCanvas frame(WatchFace.Engine engine)
    {
        Canvas canvas = new Canvas(Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888));
        engine.onDraw(canvas, new Rect(0, 0, SIZE, SIZE));
        return shadowOf(canvas);
    }

    /**
     * The pixel value means something only under native graphics mode, which the test using it
     * turns on.
     */
    private static int pixel(WatchFace.Engine engine, int x, int y)
    {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(bitmap), new Rect(0, 0, SIZE, SIZE));
        return bitmap.getPixel(x, y);
    }

    /** Shortcut labels of one frame */
    private static List<String> labels(WatchFace.Engine engine)
    {
        List<String> labels = new ArrayList<>();
        // The overriding canvas records each text drawn along a path instead of drawing it, which
        // keeps shortcut labels apart from the other texts.
        engine.onDraw(new Canvas(Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888))
        {
            @Override
            public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint)
            {
                labels.add(text);
            }
        }, new Rect(0, 0, SIZE, SIZE));
        return labels;
    }

    /** Taps at (x, y) grid units */
    private static void tap(WatchFace.Engine engine, float x, float y)
    {
        // Grid units become px and are cut to int, such as (490, 110) becoming (370, 83).
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, (int) (x * SCALE), (int) (y * SCALE), 0);
    }

    private String startedAction()
    {
        // Each call takes the next started activity off the shadow's list, so a later call does
        // not see it again; null when none was started.
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getAction();
    }

    private static List<String> texts(ShadowCanvas canvas)
    {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++)
        {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** The text drawn with its baseline at y grid units, null for none */
    private static TextHistoryEvent textAt(ShadowCanvas canvas, float y)
    {
        for (int i = 0; i < canvas.getTextHistoryCount(); i++)
        {
            // Baselines are compared within half a px of the scaled grid value, and the first
            // match in drawing order is returned.
            if (Math.abs(canvas.getDrawnTextEvent(i).y - y * SCALE) < 0.5f)
            {
                return canvas.getDrawnTextEvent(i);
            }
        }
        return null;
    }

    @Test
    public void interactiveFrameShowsTimeDateAndSecondDots()
    {
        ShadowCanvas canvas = frame(start());
        // Baseline 371 holds the one or two hour digits, 450 and 429 two-digit texts; 429 is the
        // one the ambient test finds gone.
        assertTrue(textAt(canvas, 371).text.matches("\\d{1,2}"));
        assertTrue(textAt(canvas, 450).text.matches("\\d\\d"));
        assertTrue(textAt(canvas, 429).text.matches("\\d\\d"));
        assertTrue(texts(canvas).contains(Utils.getWatchJustDay()));
        assertTrue(texts(canvas).contains(Utils.getWatchDate(true, false, true)));
        int dots = 0;
        for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++)
        {
            // Circles of radius 8 grid units, about 6.05 px, count as second dots; the frame must
            // draw between 1 and 10 of them.
            dots += Math.abs(canvas.getDrawnCircle(i).radius - 8 * SCALE) < 0.01f ? 1 : 0;
        }
        assertTrue(dots >= 1 && dots <= 10);
    }

    @Test
    public void ambientDropsSecondsAndTakesAmbientPaintsUntilLeft()
    {
        // Saved before start so the new engine loads it.
        save("DIGIT_TEXT_COLOR", Color.GREEN);
        Bundle properties = new Bundle();
        properties.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        properties.putBoolean(WatchFaceService.PROPERTY_BURN_IN_PROTECTION, true);
        WatchFace.Engine engine = start(true, properties);
        TextHistoryEvent hour = textAt(frame(engine), 371);
        assertEquals(Color.GREEN, hour.paint.getColor());
        // Kept to check that ambient mode swaps the typeface and that leaving it brings this one
        // back.
        Typeface heavy = hour.paint.getTypeface();

        engine.onAmbientModeChanged(true);
        ShadowCanvas ambient = frame(engine);
        hour = textAt(ambient, 371);
        // With low-bit ambient and burn-in protection on, the hour is white without anti-aliasing
        // in another typeface, and nothing is drawn at baseline 429.
        assertEquals(Color.WHITE, hour.paint.getColor());
        assertFalse(hour.paint.isAntiAlias());
        assertNotEquals(heavy, hour.paint.getTypeface());
        assertNull(textAt(ambient, 429));

        // Leaving ambient brings back the saved colour, anti-aliasing and the first typeface.
        engine.onAmbientModeChanged(false);
        hour = textAt(frame(engine), 371);
        assertEquals(Color.GREEN, hour.paint.getColor());
        assertTrue(hour.paint.isAntiAlias());
        assertEquals(heavy, hour.paint.getTypeface());
    }

    @Test
    public void colorSettingFromThePhoneChangesTheDrawnFace()
    {
        WatchFace.Engine engine = start();
        // Sent after start, so the running engine must take the setting without a restart.
        bridge("DIGIT_TEXT_COLOR", Color.GREEN);
        assertEquals(Color.GREEN, textAt(frame(engine), 371).paint.getColor());
    }

    @Test
    public void settingSentBeforeStartIsAppliedAtStart()
    {
        // Sent before any engine exists; the engine started afterwards draws the text at baseline
        // 161 in that colour.
        bridge("BG_COLOR", Color.BLUE);
        assertEquals(Color.BLUE, textAt(frame(start()), 161).paint.getColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundSettingsAndNameReachANewBackground()
    {
        WatchFace.Engine engine = start();
        // Pixel (227, 8) near the top centre shows the default background, index 1 another, and
        // with BACKGROUND_COL red and BACKGROUND_SW 1 it turns red.
        assertEquals(0xFF1A237E, pixel(engine, SIZE / 2, 8));
        bridge("BACKGROUND_IDX", 1);
        assertEquals(0xFF1B5E20, pixel(engine, SIZE / 2, 8));
        bridge("BACKGROUND_COL", Color.RED);
        bridge("BACKGROUND_SW", 1);
        assertEquals(Color.RED, pixel(engine, SIZE / 2, 8));

        // WF_NAME carries a string value, so the Intent overload of bridge is used.
        bridge(new Intent().putExtra("KEY", "WF_NAME").putExtra("VALUE", "NAME"));
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(bitmap), new Rect(0, 0, SIZE, SIZE));
        int title = 0;
        // On the red background, any pixel of the box x 190 to 263, y 405 to 429 px that is not
        // red counts as drawn name.
        for (int x = 190; x < 264; x++)
        {
            for (int y = 405; y < 430; y++)
            {
                title += bitmap.getPixel(x, y) != Color.RED ? 1 : 0;
            }
        }
        assertTrue(title > 0);
    }

    @Test
    public void centerComplicationTypeFollowsItsSetting()
    {
        // Both records are sent before start; the centre complication shows type 0 first and type
        // 10 once WIDGET_CENTER is 10, each drawn as value and unit joined.
        bridgeData(0, -1, "21", "C");
        bridgeData(10, -1, "5", "km");
        WatchFace.Engine engine = start();
        assertTrue(texts(frame(engine)).contains("21°C"));
        bridge("WIDGET_CENTER", 10);
        List<String> texts = texts(frame(engine));
        assertTrue(texts.contains("5km"));
        assertFalse(texts.contains("21°C"));
    }

    // Battery values above 59 are never time texts

    @Test
    public void phoneBatteryAndTemperatureAreDrawnOnceSent()
    {
        WatchFace.Engine engine = start();
        List<String> texts = texts(frame(engine));
        // Neither the phone battery nor the temperature is drawn before its data is sent.
        assertFalse(texts.contains("64") || texts.contains("21°C"));
        bridgeData(1, 64, "64");
        bridgeData(0, -1, "21", "C");
        texts = texts(frame(engine));
        assertTrue(texts.toString(), texts.contains("64") && texts.contains("21°C"));
    }

    @Test
    public void watchBatteryIsDrawnUntilHidden()
    {
        WatchFace.Engine engine = start();
        // Level 15 of scale 20 is 75 percent, drawn as "75".
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
          .putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 20));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(frame(engine)).contains("75"));
        bridge("HIDE_BATT_W", 1);
        assertFalse(texts(frame(engine)).contains("75"));
    }

    @Test
    public void squareScreenMovesShortcutsToItsCorners()
    {
        // Grid (521, 79) is (394, 59) px; on a square screen a tap there opens Bluetooth settings,
        // on a round one it starts nothing.
        tap(start(false, new Bundle()), 521, 79);
        assertEquals("android.settings.BLUETOOTH_SETTINGS", startedAction());
        tap(start(), 521, 79);
        assertNull(startedAction());
    }

    @Test
    public void toggleHidesBatteriesAndComplicationsAcrossRestarts()
    {
        bridgeData(1, 64, "64");
        WatchFace.Engine engine = start();
        // The centre, grid (300, 300) or 227 px, toggles; a second engine from start() also hides
        // the battery, so the toggle is kept outside the engine, and a second tap shows it again.
        tap(engine, 300, 300);
        assertFalse(texts(frame(engine)).contains("64"));
        assertFalse(texts(frame(start())).contains("64"));
        tap(engine, 300, 300);
        assertTrue(texts(frame(engine)).contains("64"));
    }

    @Test
    public void lockerBlocksOtherTapsUntilUnlocked()
    {
        bridgeData(1, 64, "64");
        bridge("LOCKER_ACTIVATED", 1);
        WatchFace.Engine engine = start();
        // The first tap on the locker spot, grid (380, 520), leaves the centre tap without effect;
        // after the second tap there the centre tap hides the battery.
        tap(engine, 380, 520);
        tap(engine, 300, 300);
        assertTrue(texts(frame(engine)).contains("64"));
        tap(engine, 380, 520);
        tap(engine, 300, 300);
        assertFalse(texts(frame(engine)).contains("64"));
    }

    @Test
    public void shortcutTapStartsItsAction()
    {
        // A launcher activity for the package is registered so the custom shortcut, set as
        // CUSTOM_SHORTCUT_VALUE3, has an app to start.
        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(clock, launcher);
        bridge(new Intent().putExtra("KEY", "CUSTOM_SHORTCUT_VALUE3").putExtra("VALUE", "com.example.clock"));
        WatchFace.Engine engine = start();

        // Top-left starts nothing, top-right opens Bluetooth settings, bottom-right starts the
        // registered package.
        tap(engine, 110, 110);
        assertNull(startedAction());
        tap(engine, 490, 110);
        assertEquals("android.settings.BLUETOOTH_SETTINGS", startedAction());
        tap(engine, 490, 490);
        assertEquals("com.example.clock", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void shortcutTypeFromThePhoneChangesLabelAndPeekMode()
    {
        WatchFace.Engine engine = start();
        // By default a shortcut is labelled TIMER and cards peek short; SHORTCUT_BLEFT 1 gives
        // ALARMS, and BLEFT 0 with BRIGHT 0 gives variable peek.
        assertTrue(labels(engine).contains("TIMER"));
        assertEquals(WatchFaceStyle.PEEK_MODE_SHORT, engine.getWatchFaceStyle().getCardPeekMode());
        bridge("SHORTCUT_BLEFT", 1);
        bridge("SHORTCUT_BRIGHT", 0);
        assertTrue(labels(engine).contains("ALARMS"));
        assertFalse(labels(engine).contains("TIMER"));
        bridge("SHORTCUT_BLEFT", 0);
        assertEquals(WatchFaceStyle.PEEK_MODE_VARIABLE, engine.getWatchFaceStyle().getCardPeekMode());
    }

    @Test
    public void hiddenShortcutsShowNoLabelAndIgnoreTaps()
    {
        // With SHORTCUT_HIDE 1, no text is drawn along a path and the top-right tap starts
        // nothing.
        bridge("SHORTCUT_HIDE", 1);
        WatchFace.Engine engine = start();
        assertTrue(labels(engine).isEmpty());
        tap(engine, 490, 110);
        assertNull(startedAction());
    }

    @Test
    public void complicationTapAsksThePhoneForFreshData()
    {
        // Grid (473, 300), about (358, 227) px, lies right of the centre; the tap must broadcast
        // ACTION_REQUEST with TYPE 0, the type the other tests use for temperature.
        tap(start(), 473, 300);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent ->
          WatchFace.ACTION_REQUEST.equals(intent.getAction()) && intent.getIntExtra("TYPE", -1) == 0));
    }
}
