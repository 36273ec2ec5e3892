/*
 * Stand-in for the wearable support library (com.google.android.support:wearable), which the
 * registries here do not serve: only the members that the watch face calls or overrides. Wear OS,
 * the host that calls these callbacks, is not rebuilt.
 */
package android.support.wearable.watchface;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;

/**
 * A watch face service: the host tells its engine of the screen's properties, of ambient mode, of
 * each minute and of taps.
 */
public abstract class WatchFaceService extends WallpaperService
{
    /** Bundle key of {@link Engine#onPropertiesChanged}: the screen has few colors in ambient mode */
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

    /** Bundle key of {@link Engine#onPropertiesChanged}: the screen needs burn-in protection */
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    /** Tap type of {@link Engine#onTapCommand}: a finished tap */
    public static final int TAP_TYPE_TAP = 2;

    public class Engine extends WallpaperService.Engine
    {
        private boolean mAmbient;
        private WatchFaceStyle mWatchFaceStyle;

        public void onPropertiesChanged(Bundle properties)
        {
        }

        /** Records the mode; the host calls it on entering and leaving ambient mode */
        public void onAmbientModeChanged(boolean inAmbientMode)
        {
            mAmbient = inAmbientMode;
        }

        /** Called by the host every minute in ambient mode */
        public void onTimeTick()
        {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime)
        {
        }

        public boolean isInAmbientMode()
        {
            return mAmbient;
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle)
        {
            mWatchFaceStyle = watchFaceStyle;
        }

        /** @return the style last set, as the host reads it */
        public WatchFaceStyle getWatchFaceStyle()
        {
            return mWatchFaceStyle;
        }
    }
}
