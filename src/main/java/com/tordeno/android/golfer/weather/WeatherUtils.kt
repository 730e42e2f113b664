package com.tordeno.android.golfer.weather

import android.content.Context

import com.tordeno.android.golfer.R

import kotlin.math.roundToInt

object WeatherUtils {
    fun getTemperatureString(context: Context, temperature: Double?) =
        temperature?.let { context.getString(R.string.temperature_format, it.roundToInt()) }

    // C or F in the configuration, si or us for the forecast API.
    fun finalizeUnits(unit: String) = if (unit.equals("F", true)) "us" else "si"
}
