package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import fr.beldelin.wear.watch.common.R;

/**
 * A shortcut: its type is an index in R.array.shortcut_names and R.array.shortcut_actions. Type 0
 * is none; the last type starts the application whose package is saved under the store name.
 */
public class InteractiveAreaShortcut extends InteractiveArea
{
    private final String mStoreName;
    private int mType;

    /**
     * @param name key of the saved type
     * @param storeName key of the package of the application started by the last type
     * @param position type used if none is saved
     */
    public InteractiveAreaShortcut(Context context, String name, String storeName, int position)
    {
        super(context, name);
        mStoreName = storeName;
        mType = mPrefs.getInt(name, position);
    }

    public void setType(int type)
    {
        mType = type;
    }

    public int getType()
    {
        return mType;
    }

    /**
     * Draws the shortcut's name along a path, nothing for type 0.
     */
    public void displayAsTextOnPath(Canvas canvas, Path path, float hOffset, float vOffset, Paint paint)
    {
        if (mType != 0)
        {
            String label = mContext.getResources().getStringArray(R.array.shortcut_names)[mType];
            canvas.drawTextOnPath(label, path, hOffset, vOffset, paint);
        }
    }

    /** Starts the shortcut's action */
    @Override
    public void onTouched()
    {
        if (mType == 0)
        {
            return;
        }
        String[] actions = mContext.getResources().getStringArray(R.array.shortcut_actions);
        Intent intent = mType < actions.length - 1 ? new Intent(actions[mType])
          : mContext.getPackageManager().getLaunchIntentForPackage(mPrefs.getString(mStoreName, ""));
        if (intent != null)
        {
            mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
