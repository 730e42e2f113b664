/*
 * Models one configurable action parsed from a JSON object, with subDetails parsed recursively
 * through listFrom; it is Serializable so lists of it can travel in fragment arguments.
 */
package com.tordeno.android.golfer.entities

import org.json.JSONArray
import org.json.JSONObject

import java.io.Serializable

class ExecutableAction(json: JSONObject): Serializable {
    val title: String? = json.optString("title")
    val subtitle: String? = json.optString("subtitle")
    val action: String? = json.optString("action")
    val iconName: String? = json.optString("iconName")
    val isPermissioned = json.optBoolean("isPermissioned")
    val args: List<String>? = json.optJSONArray("args")?.let { a -> List(a.length()) { a.getString(it) } }
    val subDetails: ArrayList<ExecutableAction>? = json.optJSONArray("subDetails")?.let { listFrom(it) }

    companion object {
        /**
         * A null array gives an empty list, and the !! is reached only when the length came from a
         * non-null array.
         */
        fun listFrom(array: JSONArray?) = ArrayList(List(array?.length() ?: 0) { ExecutableAction(array!!.getJSONObject(it)) })
    }
}
