/*
 * Resolves a drawable name to its resource id, giving 0 for a null, empty or unknown name, and
 * reads the client id string.
 */
package com.tordeno.android.util

import android.content.Context

import com.tordeno.android.golfer.R

object Common {
    fun getImageResource(context: Context, name: String?) =
        if (name.isNullOrEmpty()) 0 else context.resources.getIdentifier(name, "drawable", context.packageName)

    fun getClientID(context: Context) = context.getString(R.string.client_id)
}
