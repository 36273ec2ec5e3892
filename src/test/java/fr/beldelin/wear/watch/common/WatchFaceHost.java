package fr.beldelin.wear.watch.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.watchface.WatchFaceService;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's example: starts the watch face as Wear OS does, with the phone's broadcasts, and
 * writes the frames it draws to target/*.png. Its name keeps it out of the test run:
 * {@code mvn -B -q test -Dtest=WatchFaceHost -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceHost
{
    private static final int SIZE = 454;

    @Test
    public void start() throws IOException
    {
        WatchFace service = Robolectric.buildService(WatchFace.class).create().get();
        WatchFace.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onPropertiesChanged(new Bundle());
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(true).build());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, SIZE, SIZE);

        // The watch battery, then the phone app's settings and data through the bridge
        service.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
          .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        phone(service, new Intent().putExtra("KEY", "WF_NAME").putExtra("VALUE", "BELDELIN"));
        phone(service, new Intent().putExtra("KEY", "LOCKER_ACTIVATED").putExtra("VALUE", 1));
        phone(service, new Intent().putExtra("KEY", "SECOND_TIMEZONE").putExtra("VALUE", 5));
        phone(service, new Intent().putExtra("TYPE", 1).putExtra("LEVEL", 64).putExtra("VALUES", new String[] {"64"}));
        phone(service, new Intent().putExtra("TYPE", 0).putExtra("VALUES", new String[] {"21", "C"}));
        phone(service, new Intent().putExtra("TYPE", 7).putExtra("LEVEL", 40).putExtra("VALUES", new String[] {"4012"}));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        write(engine, "interactive");
        engine.onAmbientModeChanged(true);
        write(engine, "ambient");
        engine.onAmbientModeChanged(false);
        // A tap on the centre hides the batteries and complications
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, SIZE / 2, SIZE / 2, 0);
        write(engine, "toggled");
    }

    private static void phone(WatchFace service, Intent extras)
    {
        service.sendBroadcast(new Intent("fr.beldelin.wear.watch.BRIDGE").putExtras(extras));
    }

    /** Draws a frame in the host's place and writes it to target/watchface-name.png */
    private static void write(WatchFace.Engine engine, String name) throws IOException
    {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(bitmap), new Rect(0, 0, SIZE, SIZE));
        File file = new File("target", "watchface-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
