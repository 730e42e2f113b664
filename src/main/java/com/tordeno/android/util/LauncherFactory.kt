/*
 * Turns an action and its first argument into a Runnable that starts an activity. "web" and "news"
 * open the argument as a URI, and "phone" dials it, so "+34910000000" becomes tel:+34910000000. A
 * null or empty args array, or any other action, returns null instead.
 */
package com.tordeno.android.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

object LauncherFactory {
    fun CreateLauncher(activity: Activity, extras: Bundle?, forResult: Boolean, title: String?, subtitle: String?,
                       action: String?, args: Array<String>?, newTask: Boolean): Runnable? {
        val arg = args?.firstOrNull() ?: return null
        val intent = when (action) {
            "web", "news" -> Intent(Intent.ACTION_VIEW, Uri.parse(arg))
            "phone" -> Intent(Intent.ACTION_DIAL, Uri.parse("tel:$arg"))
            else -> return null
        }
        return Runnable { activity.startActivity(intent) }
    }
}
