/*
 * Builds the menu title and items from the "menu" config object, or returns null when it is
 * absent. A missing items array gives an empty list.
 */
package com.tordeno.android.golfer.menu.mainmenu

import com.tordeno.android.application.ApplicationPS
import com.tordeno.android.golfer.entities.ExecutableAction

class Menu(val title: String?, val items: ArrayList<ExecutableAction>) {
    companion object {
        fun tryFromConfig() = ApplicationPS.sharedInstance.config.optJSONObject("menu")?.let {
            Menu(it.optString("title"), ExecutableAction.listFrom(it.optJSONArray("items")))
        }
    }
}
