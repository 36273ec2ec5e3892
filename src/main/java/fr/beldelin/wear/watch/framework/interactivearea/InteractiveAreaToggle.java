package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;

/**
 * An on/off area: a tap flips it, and its state is saved under its name (0 or 1).
 */
public class InteractiveAreaToggle extends InteractiveArea
{
    public InteractiveAreaToggle(Context context, String name)
    {
        super(context, name);
    }

    /** @return true when on */
    public boolean get()
    {
        return mPrefs.getInt(mName, 0) != 0;
    }

    @Override
    public void onTouched()
    {
        mPrefs.edit().putInt(mName, get() ? 0 : 1).apply();
    }
}
