package fr.beldelin.wear.watch.framework.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Saved configuration of the watch face: one {@link SharedPreferences} file holding the settings
 * (ints, booleans as 0/1, keys named after their getters), the state of each interactive area under
 * the area's name, and the widget data that the phone sends for each type.
 */
public class BridgeConfig
{
    /** Name of the one preferences file of the watch face */
    public static final String PREFS_NAME = "watchface";

    /** Key prefix of the values of a widget data type */
    public static final String DATA = "DATA_";

    /** Key prefix of the level of a widget data type */
    public static final String LEVEL = "LEVEL_";

    /** Separator of the values of one type */
    private static final String SEPARATOR = "\n";

    private final SharedPreferences mPrefs;

    /**
     * @param context any context of the application
     */
    public BridgeConfig(Context context)
    {
        mPrefs = getPreferences(context);
    }

    /**
     * @param context any context of the application
     * @return the one preferences file of the watch face
     */
    public static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private boolean is(String key)
    {
        return mPrefs.getInt(key, 0) != 0;
    }

    /** @return 0: ambient draws the least, 1: with decoration, 2: everything as in interactive mode */
    public int getAmbientFull()
    {
        return mPrefs.getInt("AMBIENT_FULL", 0);
    }

    /** @return 0 for none, else the position in R.array.timezones plus one */
    public int getSecondTimezone()
    {
        return mPrefs.getInt("SECOND_TIMEZONE", 0);
    }

    public boolean getTwelveMode()
    {
        return is("TWELVE_MODE");
    }

    public boolean getLeadingZero()
    {
        return is("LEADING_ZERO");
    }

    public boolean getDateAmb()
    {
        return is("DATE_AMB");
    }

    public boolean getForcedUsDate()
    {
        return is("FORCED_US_DATE");
    }

    /** @return true unless turned off: the second dots are shown by default */
    public boolean getDisplaySecondDots()
    {
        return mPrefs.getInt("DISPLAY_SECOND_DOTS", 1) != 0;
    }

    public boolean getShortcutHide()
    {
        return is("SHORTCUT_HIDE");
    }

    public boolean getAmbientDeco()
    {
        return is("AMBIENT_DECO");
    }

    public boolean getLockerActivated()
    {
        return is("LOCKER_ACTIVATED");
    }

    public boolean getHideBattW()
    {
        return is("HIDE_BATT_W");
    }

    public boolean getHideBattM()
    {
        return is("HIDE_BATT_M");
    }

    public boolean getBatteryAmb()
    {
        return is("BATTERY_AMB");
    }

    public boolean getBrandName()
    {
        return is("BRAND_NAME");
    }

    /** @return the watch face name written on the background, empty for none */
    public String getWfName()
    {
        return mPrefs.getString("WF_NAME", "");
    }

    /**
     * Stores the data of a widget type.
     * @param type widget type
     * @param level 0 to 100, -1 for none
     * @param values values shown through the type's format
     */
    public void setData(int type, int level, String... values)
    {
        mPrefs.edit().putString(DATA + type, TextUtils.join(SEPARATOR, values)).putInt(LEVEL + type, level).apply();
    }

    /**
     * @param type widget type
     * @return the stored values of the type, null when none came
     */
    public String[] getData(int type)
    {
        String data = mPrefs.getString(DATA + type, null);
        return data == null ? null : data.split(SEPARATOR, -1);
    }

    /**
     * @param type widget type
     * @return the stored level of the type, 0 to 100, -1 for none
     */
    public int getLevel(int type)
    {
        return mPrefs.getInt(LEVEL + type, -1);
    }
}
