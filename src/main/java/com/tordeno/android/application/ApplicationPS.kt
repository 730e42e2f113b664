/*
 * Loads config.json from the app assets when the process starts and keeps this instance in a
 * static field, so the config readers elsewhere can reach it without a Context.
 */
package com.tordeno.android.application

import android.app.Application

import com.tordeno.android.golfer.entities.ExecutableAction

import org.json.JSONObject

class ApplicationPS: Application() {
    lateinit var config: JSONObject
    /**
     * Each read parses the config array again into new ExecutableAction objects.
     */
    val homeDetails get() = ExecutableAction.listFrom(config.optJSONArray("homeDetails"))
    val tabBarDetails get() = ExecutableAction.listFrom(config.optJSONArray("tabBarDetails"))

    companion object {
        lateinit var sharedInstance: ApplicationPS

        fun getInstance() = sharedInstance
    }

    override fun onCreate() {
        super.onCreate()
        sharedInstance = this
        // config is lateinit, so any reader must run after this assignment.
        config = JSONObject(assets.open("config.json").reader().readText())
    }
}
