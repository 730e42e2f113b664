/*
 * Parses a forecast reply, and currently stays null when the reply has no "currently" object, as
 * with {}.
 */
package com.tordeno.android.golfer.weather

import org.json.JSONObject

class Weather(json: JSONObject) {
    val currently = json.optJSONObject("currently")?.let { Currently(it) }

    class Currently(json: JSONObject) {
        val temperature = json.getDouble("temperature")
        val icon: String? = json.getString("icon")
    }
}
