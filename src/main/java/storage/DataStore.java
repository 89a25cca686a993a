package storage;

import android.content.Context;

import cache.CacheRepository;

import result.DecodeResult;

// decode() stands where the app's hidden-string decoder was: no working decoder is written here, so it
// answers "not decoded" and SplashActivity.putData keeps each value as given.
public class DataStore {
    public static DataStore instance;

    private CacheRepository cache;

    /**
     * Leaves cache null, so get works only on an instance made with a Context.
     */
    public DataStore() {
    }

    public DataStore(Context context) {
        cache = new CacheRepository(context);
        // The newest instance built with a context replaces instance.
        instance = this;
    }

    public String get(String key) {
        return cache.get(key);
    }

    public static DecodeResult decode(String data) {
        return new DecodeResult(false, null);
    }
}
