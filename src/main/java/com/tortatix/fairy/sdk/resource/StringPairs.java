package com.tortatix.fairy.sdk.resource;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value pairs describing one event, gathered into a map under "id".
 */
public class StringPairs {

    public static String[] pairOf(String key, String value) {
        return new String[]{key, value};
    }

    /**
     * Example: id "x" and the pair (action, open_shop) give {id=x, action=open_shop}.
     */
    public static Map<String, String> buildResourceMap(Context context, String id, String[][] pairs) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        for (String[] pair : pairs) {
            map.put(pair[0], pair[1]);
        }
        return map;
    }
}
