package fr.beldelin.wear.watch.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.wearable.watchface.WatchFaceService;
import android.view.WindowInsets;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;

import java.util.ArrayList;
import java.util.List;

/** The watch face as Wear OS starts it: each test goes in through the engine and out through a frame. */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceTest
{
    private static final int SIZE = 454;
    private static final float SCALE = SIZE / 600f;

    private final Application app = RuntimeEnvironment.getApplication();

    private void save(String key, int value)
    {
        BridgeConfig.getPreferences(app).edit().putInt(key, value).commit();
    }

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

    private static ShadowCanvas frame(WatchFace.Engine engine)
    {
        Canvas canvas = new Canvas(Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888));
        engine.onDraw(canvas, new Rect(0, 0, SIZE, SIZE));
        return shadowOf(canvas);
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
        assertTrue(textAt(canvas, 371).text.matches("\\d{1,2}"));
        assertTrue(textAt(canvas, 450).text.matches("\\d\\d"));
        assertTrue(textAt(canvas, 429).text.matches("\\d\\d"));
        assertTrue(texts(canvas).contains(Utils.getWatchJustDay()));
        assertTrue(texts(canvas).contains(Utils.getWatchDate(true, false, true)));
        int dots = 0;
        for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++)
        {
            dots += Math.abs(canvas.getDrawnCircle(i).radius - 8 * SCALE) < 0.01f ? 1 : 0;
        }
        assertTrue(dots >= 1 && dots <= 10);
    }

    @Test
    public void ambientDropsSecondsAndTakesAmbientPaintsUntilLeft()
    {
        save("DIGIT_TEXT_COLOR", Color.GREEN);
        Bundle properties = new Bundle();
        properties.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        properties.putBoolean(WatchFaceService.PROPERTY_BURN_IN_PROTECTION, true);
        WatchFace.Engine engine = start(true, properties);
        TextHistoryEvent hour = textAt(frame(engine), 371);
        assertEquals(Color.GREEN, hour.paint.getColor());
        Typeface heavy = hour.paint.getTypeface();

        engine.onAmbientModeChanged(true);
        ShadowCanvas ambient = frame(engine);
        hour = textAt(ambient, 371);
        assertEquals(Color.WHITE, hour.paint.getColor());
        assertFalse(hour.paint.isAntiAlias());
        assertNotEquals(heavy, hour.paint.getTypeface());
        assertNull(textAt(ambient, 429));

        engine.onAmbientModeChanged(false);
        hour = textAt(frame(engine), 371);
        assertEquals(Color.GREEN, hour.paint.getColor());
        assertTrue(hour.paint.isAntiAlias());
        assertEquals(heavy, hour.paint.getTypeface());
    }
}
