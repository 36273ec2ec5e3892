package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import fr.beldelin.wear.watch.common.R;

/**
 * The lock: on means locked. Shows the locked or the unlocked icon at its place.
 */
public class InteractiveAreaLocker extends InteractiveAreaToggle
{
    private final Bitmap mLocked;
    private final Bitmap mUnlocked;

    public InteractiveAreaLocker(Context context, String name)
    {
        super(context, name);
        mLocked = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_locked);
        mUnlocked = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_unlocked);
    }

    /**
     * Draws the icon of the current state.
     * @param paint paint of the pictures
     */
    public void display(Canvas canvas, Paint paint)
    {
        drawIcon(canvas, get() ? mLocked : mUnlocked, mPosX, mPosY, mIconFactor * mTouchSize * mScale, paint);
    }
}
