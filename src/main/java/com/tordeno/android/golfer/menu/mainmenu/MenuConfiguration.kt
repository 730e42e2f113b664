/*
 * Reads the badge text from the "menuConfiguration" config object, returning null when that object
 * is missing.
 */
package com.tordeno.android.golfer.menu.mainmenu

import com.tordeno.android.application.ApplicationPS

class MenuConfiguration(val badge: String?) {
    companion object {
        fun tryFromConfig() = ApplicationPS.sharedInstance.config.optJSONObject("menuConfiguration")?.let {
            MenuConfiguration(it.optString("badge"))
        }
    }
}
