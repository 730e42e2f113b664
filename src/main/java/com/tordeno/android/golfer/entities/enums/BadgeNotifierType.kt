/*
 * Maps an action string to a badge kind ignoring case, so "News" gives NEWS, while null or any
 * other text gives NOT_SUPPORTED.
 */
package com.tordeno.android.golfer.entities.enums

enum class BadgeNotifierType {
    NEWS, NOT_SUPPORTED;

    companion object {
        fun valueFromString(action: String?) = entries.firstOrNull { it != NOT_SUPPORTED && it.name.equals(action, true) } ?: NOT_SUPPORTED
    }
}
