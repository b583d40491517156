package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The payload that exchangers carry: a JSON object, with helpers for lists.
 */
public class Data {
    private final JSONObject myJson;

    public Data() {
        this(new JSONObject());
    }

    /** Wraps the object itself, not a copy. */
    public Data(JSONObject json) {
        myJson = json;
    }

    public JSONObject getJson() {
        return myJson;
    }

    /** A null value removes the key. */
    public Data put(String key, Object value) {
        try {
            myJson.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** Key, value, key, value, ... */
    public Data puts(Object... keyValuePairs) {
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            put((String) keyValuePairs[i], keyValuePairs[i + 1]);
        }
        return this;
    }

    public <T> Data putCollection(String key, Collection<T> values) {
        return put(key, new JSONArray(values));
    }

    public <T> Data putCollection(String key, T[] values) {
        return putCollection(key, Arrays.asList(values));
    }

    public <I, O> Data putCollection(String key, Collection<I> values, InOut<I, O> convert) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (I value : values) {
                array.put(convert.call(value));
            }
        }
        return put(key, array);
    }

    /** The objects of the array under the key; empty when there is none. */
    public List<JSONObject> getArray(String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = myJson.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    public <T> List<T> getTypedArray(Class<T> type, String key) {
        List<T> list = new ArrayList<>();
        JSONArray array = myJson.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(type.cast(array.opt(i)));
        }
        return list;
    }

    /**
     * A new object with the source's values as strings under new keys: pairs of destination key,
     * source key. Keys the source lacks (or holds null under) are left out.
     */
    public static JSONObject transferAsStrings(JSONObject source, String... destAndSourceKeys) throws JSONException {
        JSONObject result = new JSONObject();
        for (int i = 0; i + 1 < destAndSourceKeys.length; i += 2) {
            if (!source.isNull(destAndSourceKeys[i + 1])) {
                result.put(destAndSourceKeys[i], source.getString(destAndSourceKeys[i + 1]));
            }
        }
        return result;
    }

    public static void jsonArrayPut(JSONArray array, JSONObject object) {
        array.put(object);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Data && myJson.toString().equals(((Data) other).myJson.toString());
    }

    @Override
    public int hashCode() {
        return myJson.toString().hashCode();
    }
}
