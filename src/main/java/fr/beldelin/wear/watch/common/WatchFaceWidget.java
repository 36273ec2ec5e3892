/*
 * Renders the watch face into a home-screen widget. onUpdate builds a fresh painter in widget
 * mode, loads the saved settings, sets a round 320-pixel surface and draws the current time into a
 * bitmap that is pushed to the given widget ids. onEnabled sets a repeating alarm whose broadcast
 * comes back through onReceive, which redraws every widget of this provider. onDisabled cancels
 * that alarm. The provider also serves as the painter's area user, with empty callbacks.
 */
package fr.beldelin.wear.watch.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.RemoteViews;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;

/**
 * The face as a home-screen widget: a painter in widget mode draws it into a bitmap, again every
 * minute.
 */
public class WatchFaceWidget extends AppWidgetProvider implements IInteractiveAreaUser
{
    /** Side of the drawn face, in pixels */
    private static final int SIZE = 320;

    /** Action of the minute alarm */
    private static final String ACTION_MINUTE = "fr.beldelin.wear.watch.WIDGET_MINUTE";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // A new painter is built on each update, so it reads the current preferences every time;
        // WatchFace::rangePath gives the same level arc as the face.
        WatchFacePainter painter = new WatchFacePainter(context, this, WatchFace::rangePath, new BridgeConfig(context), true);
        painter.loadConfig(this);
        // Round lets draw clear the corners outside the circle when the painter has set its
        // preview overlay flag.
        painter.setRound(true);
        painter.setSurface(SIZE, SIZE);
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        painter.draw(new Canvas(bitmap), System.currentTimeMillis());

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setImageViewBitmap(R.id.widget_image, bitmap);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The base class still handles the standard widget broadcasts; only the minute action
        // triggers a redraw here.
        super.onReceive(context, intent);
        if (ACTION_MINUTE.equals(intent.getAction()))
        {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, WatchFaceWidget.class)));
        }
    }

    /** Updates the widgets at the start of each minute */
    @Override
    public void onEnabled(Context context)
    {
        // Rounds up to the next whole minute: at 125000 ms, 125000 / 60000 = 2, plus 1 gives 3, so
        // the first alarm is at 180000.
        long nextMinute = (System.currentTimeMillis() / 60000 + 1) * 60000;
        context.getSystemService(AlarmManager.class).setRepeating(AlarmManager.RTC, nextMinute, 60000, minuteIntent(context));
    }

    @Override
    public void onDisabled(Context context)
    {
        context.getSystemService(AlarmManager.class).cancel(minuteIntent(context));
    }

    private static PendingIntent minuteIntent(Context context)
    {
        Intent intent = new Intent(context, WatchFaceWidget.class).setAction(ACTION_MINUTE);
        // The same intent, request code and flags yield an equal PendingIntent, so the cancel in
        // onDisabled matches the alarm set in onEnabled.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /** A widget has no watch face style */
    @Override
    public void computeWatchFaceStyle()
    {
    }

    /** A widget takes no taps */
    @Override
    public void onWidgetTouched(InteractiveAreaWidget widget)
    {
    }
}
