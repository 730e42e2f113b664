/*
 * Returns a cold flow that fetches the forecast for the given coordinates and units each time it
 * is collected, then emits one SUCCESS resource. flowOn moves the network read onto the IO
 * dispatcher.
 */
package com.tordeno.android.golfer.weather

import com.tordeno.android.application.ApplicationPS
import com.tordeno.android.golfer.R
import com.tordeno.android.util.Resource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import org.json.JSONObject

import java.net.URL

class WeatherService {
    fun getForecast(latitude: String, longitude: String, units: String): Flow<Resource<Weather>> = flow {
        val url = ApplicationPS.getInstance().getString(R.string.base_url) + "forecast?lat=$latitude&lon=$longitude&units=$units"
        // Network and parse errors are not caught here, so they reach the collector as exceptions.
        emit(Resource(Resource.Status.SUCCESS, Weather(JSONObject(URL(url).readText()))))
    }.flowOn(Dispatchers.IO)
}
