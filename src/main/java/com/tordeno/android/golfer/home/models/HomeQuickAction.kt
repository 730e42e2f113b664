/*
 * Mutable holder for the quick-action label and the drawable name of its icon.
 */
package com.tordeno.android.golfer.home.models

class HomeQuickAction {
    var text: String? = null
    var iconResourceName: String? = null
}
