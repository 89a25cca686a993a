package cache;

import android.content.Context;
import android.content.SharedPreferences;

// The app's stored values, kept in SharedPreferences so that they outlive the process
public class CacheRepository {
    private final SharedPreferences preferences;

    public CacheRepository(Context context) {
        preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as "", never null.
     */
    public String get(String key) {
        return preferences.getString(key, "");
    }

    public void put(String key, String value) {
        // apply writes in the background, but get sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }
}
