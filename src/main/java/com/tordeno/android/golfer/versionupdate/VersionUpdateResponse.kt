/*
 * Parses the version endpoint reply, and getBoolean throws when updateNeeded is absent.
 */
package com.tordeno.android.golfer.versionupdate

import org.json.JSONObject

class VersionUpdateResponse(json: JSONObject) {
    val updateNeeded = json.getBoolean("updateNeeded")
}
