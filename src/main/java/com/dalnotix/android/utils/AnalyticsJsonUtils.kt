/*
 * Turns analytics event JSON into Android Bundles and lookup maps. Each array entry is keyed by
 * its lookup key, so a later entry with the same key replaces an earlier one.
 */
package com.dalnotix.android.utils

import android.os.Bundle
import com.dalnotix.android.axis.analytics.AnalyticsUtils
import com.dalnotix.android.axis.analytics.EventDetails
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

fun jsonToBundle(params: JSONObject): Bundle {
    val outputBundle = Bundle()
    val keyIterator = params.keys()
    while (keyIterator.hasNext()) {
        val key = keyIterator.next()
        try {
            // getString also returns non-string values in string form. Keys it rejects are logged
            // and skipped, so the Bundle may hold fewer keys than the JSON object.
            outputBundle.putString(key, params.getString(key))
        } catch (e: JSONException) {
            LogUtils.logDebug(
                AnalyticsUtils::class.java.name,
                "Failed to create Bundle for: $key "
            )
        }
    }
    return outputBundle
}

@Throws(JSONException::class)
fun parseEventParams(
    eventName: String,
    jsonArray: JSONArray
): HashMap<String, Pair<String, Bundle>> {
    val outputHashMap: HashMap<String, Pair<String, Bundle>> = hashMapOf()
    for (index in 0 until jsonArray.length()) {
        val param = jsonArray.getJSONObject(index)
        val lookupKey = param.optString(EventDetails.LOOKUP_KEY.key)
        // Required: an entry whose value is missing or not an object throws JSONException out of
        // the whole parse, and the partial map is lost.
        val value = param.getJSONObject(EventDetails.PARAM_KEY_VALUE.key)
        outputHashMap[lookupKey] = Pair(eventName, jsonToBundle(value))
    }
    return outputHashMap
}

fun parseEventNames(jsonArray: JSONArray): HashMap<String, String> {
    val outputHashMap: HashMap<String, String> = hashMapOf()
    for (index in 0 until jsonArray.length()) {
        val param = jsonArray.getJSONObject(index)
        // optString never throws for a missing field. However, an array element that is not an
        // object still throws from getJSONObject.
        val lookupKey = param.optString(EventDetails.LOOKUP_KEY.key)
        val eventName = param.optString(EventDetails.EVENT_NAME.key)
        outputHashMap[lookupKey] = eventName
    }
    return outputHashMap
}
