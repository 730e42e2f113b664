/*
 * Calls the backend version endpoint on a new thread and returns LiveData that later receives one
 * Resource. It holds SUCCESS with the parsed reply, or ERROR with the exception text when the
 * request or the parsing throws.
 */
package com.tordeno.android.golfer.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tordeno.android.application.ApplicationPS
import com.tordeno.android.golfer.R
import com.tordeno.android.golfer.versionupdate.VersionUpdateResponse
import com.tordeno.android.util.Resource

import org.json.JSONObject

import java.net.URL

import kotlin.concurrent.thread

class HomeRepository {
    fun checkAppVersion(clientId: String, version: String): LiveData<Resource<VersionUpdateResponse>> {
        val result = MutableLiveData<Resource<VersionUpdateResponse>>()
        val url = ApplicationPS.getInstance().getString(R.string.base_url) + "version?clientId=$clientId&version=$version"
        thread {
            // postValue is used because this runs off the main thread, and observers see no value
            // until the request ends.
            result.postValue(try {
                Resource(Resource.Status.SUCCESS, VersionUpdateResponse(JSONObject(URL(url).readText())))
            } catch (ex: Exception) {
                Resource(Resource.Status.ERROR, null, ex.toString())
            })
        }
        return result
    }
}
