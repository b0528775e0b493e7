/*
 * Keeps one process-wide map from string keys to ParseObjects, reached through getInstance, so one
 * screen can store an object and another can read it by the same key. Entries stay until
 * overwritten by a later putExtra with that key or removed by clear.
 */
package com.sellevex.appyard;

import com.parse.ParseObject;

import java.util.HashMap;
import java.util.Map;

public class ExtendedDataHolder
{

    private static final ExtendedDataHolder ourInstance = new ExtendedDataHolder();
    private final Map<String, ParseObject> extras;

    private ExtendedDataHolder()
    {
        extras = new HashMap<>();
    }

    public static ExtendedDataHolder getInstance()
    {
        return ourInstance;
    }

    public void putExtra(String key, ParseObject value)
    {
        extras.put(key, value);
    }

    public ParseObject getExtra(String key)
    {
        // Returns null both for a missing key and for a key stored with a null value; hasExtra
        // tells the two apart.
        return extras.get(key);
    }

    public boolean hasExtra(String key)
    {
        return extras.containsKey(key);
    }

    public void clear()
    {
        extras.clear();
    }
}
