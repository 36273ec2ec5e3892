package fr.beldelin.wear.watch.framework.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Watch end of the phone link (action {@code fr.beldelin.wear.watch.BRIDGE}): extras KEY and VALUE
 * (an int or a String) store a setting, extras TYPE, VALUES (String[]) and LEVEL (int, optional)
 * store widget data, all in {@link BridgeConfig}'s file.
 */
public class BridgeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String key = intent.getStringExtra("KEY");
        if (key != null)
        {
            Object value = intent.getExtras().get("VALUE");
            SharedPreferences.Editor editor = BridgeConfig.getPreferences(context).edit();
            if (value instanceof Integer)
            {
                editor.putInt(key, (Integer) value);
            }
            else
            {
                editor.putString(key, (String) value);
            }
            editor.apply();
        }
        else if (intent.hasExtra("TYPE"))
        {
            new BridgeConfig(context).setData(intent.getIntExtra("TYPE", 0), intent.getIntExtra("LEVEL", -1),
              intent.getStringArrayExtra("VALUES"));
        }
    }
}
