package com.cyvarel.achievement;

import org.json.JSONArray;

/**
 * Continues the cached add-fields handling once a replay succeeds, for the cache type "AddFileds".
 */
final class AddFieldsCatchCallback extends AddCountCatchCallback {
    AddFieldsCatchCallback(JSONArray cachedArray, String cacheKey) {
        // Only this cache type string differs from the add-count replay.
        super(cachedArray, cacheKey, "AddFileds");
    }
}
