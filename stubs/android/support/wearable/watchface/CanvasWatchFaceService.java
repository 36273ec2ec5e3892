/*
 * Stand-in for the wearable support library (com.google.android.support:wearable), which the
 * registries here do not serve: only the members that the watch face calls or overrides. Wear OS,
 * the host that calls these callbacks, is not rebuilt.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
 * A watch face drawn on a {@link Canvas}.
 */
public abstract class CanvasWatchFaceService extends WatchFaceService
{
    public class Engine extends WatchFaceService.Engine
    {
        /** Draws the face */
        public void onDraw(Canvas canvas, Rect bounds)
        {
        }

        /** Draws the face now through the surface holder, when it has a canvas */
        public void invalidate()
        {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas != null)
            {
                try
                {
                    onDraw(canvas, holder.getSurfaceFrame());
                }
                finally
                {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
