/*
 * Reads homeIcon and hideMenuTab from the "tabBar" config object, returning null when it is
 * absent. A missing hideMenuTab reads as false.
 */
package com.tordeno.android.golfer.tabbar

import com.tordeno.android.application.ApplicationPS

class TabBarConfiguration(val homeIcon: String?, val hideMenuTab: Boolean) {
    companion object {
        fun tryFromConfig() = ApplicationPS.sharedInstance.config.optJSONObject("tabBar")?.let {
            TabBarConfiguration(it.optString("homeIcon"), it.optBoolean("hideMenuTab"))
        }
    }
}
