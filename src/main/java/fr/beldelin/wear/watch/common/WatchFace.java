package fr.beldelin.wear.watch.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveArea;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;

/**
 * The watch face service: Wear OS binds it and calls its {@link Engine}, which hands each call on
 * to the {@link WatchFacePainter}.
 */
public class WatchFace extends CanvasWatchFaceService
{
    /** Asks the phone for fresh data of the widget type in extra TYPE */
    public static final String ACTION_REQUEST = "fr.beldelin.wear.watch.REQUEST";

    @Override
    public Engine onCreateEngine()
    {
        return new Engine();
    }

    /**
     * The range arc of a complication, shared by the face and the home-screen widget.
     * @see PathGiver#getPath(RectF, float)
     */
    public static Path rangePath(RectF oval, float percent)
    {
        Path path = new Path();
        path.addArc(oval, -90, 360 * percent / 100);
        return path;
    }

    public class Engine extends CanvasWatchFaceService.Engine implements IInteractiveAreaUser, PathGiver,
      SharedPreferences.OnSharedPreferenceChangeListener
    {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        /** Redraws every second in interactive mode, for the seconds and the dots */
        private final Runnable mSecondTick = new Runnable()
        {
            @Override
            public void run()
            {
                invalidate();
                updateTimer();
            }
        };

        /** Stores the watch battery percentage as widget data of type 18 */
        private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                int percent = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                  / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                mConfig.setData(18, percent, String.valueOf(percent));
            }
        };

        private BridgeConfig mConfig;
        private WatchFacePainter mPainter;

        @Override
        public void onCreate(SurfaceHolder holder)
        {
            super.onCreate(holder);
            mConfig = new BridgeConfig(WatchFace.this);
            mPainter = new WatchFacePainter(WatchFace.this, this, this, mConfig, false);
            mPainter.loadConfig(this);
            BridgeConfig.getPreferences(WatchFace.this).registerOnSharedPreferenceChangeListener(this);
            registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            computeWatchFaceStyle();
        }

        @Override
        public void onDestroy()
        {
            mHandler.removeCallbacks(mSecondTick);
            BridgeConfig.getPreferences(WatchFace.this).unregisterOnSharedPreferenceChangeListener(this);
            unregisterReceiver(mBatteryReceiver);
            super.onDestroy();
        }

        @Override
        public void onPropertiesChanged(Bundle properties)
        {
            super.onPropertiesChanged(properties);
            mPainter.setProperties(properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false),
              properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false));
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets)
        {
            super.onApplyWindowInsets(insets);
            mPainter.setRound(insets.isRound());
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            super.onSurfaceChanged(holder, format, width, height);
            mPainter.setSurface(width, height);
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode)
        {
            super.onAmbientModeChanged(inAmbientMode);
            mPainter.setAmbientMode(inAmbientMode);
            invalidate();
            updateTimer();
        }

        @Override
        public void onTimeTick()
        {
            super.onTimeTick();
            invalidate();
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            super.onVisibilityChanged(visible);
            updateTimer();
        }

        /**
         * The locker first, when activated: a tap on it flips it, and while locked other taps do
         * nothing. Then the toggle, the shown shortcuts and, unless toggled, the shown batteries and
         * complications.
         */
        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime)
        {
            if (tapType != TAP_TYPE_TAP)
            {
                return;
            }
            if (mConfig.getLockerActivated() && (tap(mPainter.mLocker, x, y) || mPainter.mLocker.get()))
            {
                invalidate();
                return;
            }
            tap(mPainter.mToggle, x, y);
            if (!mConfig.getShortcutHide())
            {
                for (InteractiveArea shortcut : new InteractiveArea[] {mPainter.mShortcutTLeft,
                  mPainter.mShortcutTRight, mPainter.mShortcutBLeft, mPainter.mShortcutBRight})
                {
                    tap(shortcut, x, y);
                }
            }
            if (!mPainter.mToggle.get())
            {
                if (!mConfig.getHideBattW())
                {
                    tap(mPainter.mWBatteryWatch, x, y);
                }
                if (!mConfig.getHideBattM())
                {
                    tap(mPainter.mWBatteryMobile, x, y);
                }
                for (InteractiveAreaWidget widget : new InteractiveAreaWidget[] {mPainter.mWidgetLeft,
                  mPainter.mWidgetCenter, mPainter.mWidgetRight})
                {
                    if (!widget.isNone())
                    {
                        tap(widget, x, y);
                    }
                }
            }
            invalidate();
        }

        /** @return true when (x, y) is on the area, whose action then runs */
        private boolean tap(InteractiveArea area, int x, int y)
        {
            boolean touched = area.isTouched(x, y);
            if (touched)
            {
                area.onTouched();
            }
            return touched;
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds)
        {
            mPainter.draw(canvas, System.currentTimeMillis());
        }

        /**
         * A setting or widget data changed: an int setting goes to the painter, widget data lets it
         * draw the phone's data, and the face is drawn again on new backgrounds.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
        {
            mPainter.applyConfig(this, key, preferences.getAll().get(key));
            mPainter.needGenerateBackgroundAmbient();
            mPainter.needGenerateBackgroundInteractive();
            invalidate();
        }

        /** Runs {@link #mSecondTick} at the next second while visible and interactive */
        private void updateTimer()
        {
            mHandler.removeCallbacks(mSecondTick);
            if (isVisible() && !isInAmbientMode())
            {
                mHandler.postDelayed(mSecondTick, 1000 - System.currentTimeMillis() % 1000);
            }
        }

        /** Cards peek short while a bottom shortcut is shown, to leave it free */
        @Override
        public void computeWatchFaceStyle()
        {
            boolean bottomShortcut = !mConfig.getShortcutHide()
              && (mPainter.mShortcutBLeft.getType() != 0 || mPainter.mShortcutBRight.getType() != 0);
            setWatchFaceStyle(new WatchFaceStyle.Builder(WatchFace.this)
              .setAcceptsTapEvents(true)
              .setShowSystemUiTime(false)
              .setCardPeekMode(bottomShortcut ? WatchFaceStyle.PEEK_MODE_SHORT : WatchFaceStyle.PEEK_MODE_VARIABLE)
              .build());
        }

        /** Asks the phone for fresh data of the tapped widget's type */
        @Override
        public void onWidgetTouched(InteractiveAreaWidget widget)
        {
            sendBroadcast(new Intent(ACTION_REQUEST).putExtra("TYPE", widget.getType()));
        }

        @Override
        public Path getPath(RectF oval, float percent)
        {
            return rangePath(oval, percent);
        }
    }
}
