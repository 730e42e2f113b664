/*
 * True only for a non-null string that holds at least one non-whitespace character.
 */
package com.tordeno.android.util

object StringUtil {
    fun isStringValid(s: String?) = !s.isNullOrBlank()
}
