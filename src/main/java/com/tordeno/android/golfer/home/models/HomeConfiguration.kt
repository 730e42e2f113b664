/*
 * Reads the "home" config object into three strings, or returns null when that object is absent.
 * getString throws if any of the three keys is missing.
 */
package com.tordeno.android.golfer.home.models

import com.tordeno.android.application.ApplicationPS

class HomeConfiguration(val latitude: String, val longitude: String, val unit: String) {
    companion object {
        fun tryFromConfig() = ApplicationPS.sharedInstance.config.optJSONObject("home")?.let {
            HomeConfiguration(it.getString("latitude"), it.getString("longitude"), it.getString("unit"))
        }
    }
}
