/*
 * Application that starts the analytics SDK once per process, before any activity runs.
 */
package com.obraren.main

import android.app.Application

import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

/**
 * The app's Application: starts the analytics SDK, which sends to the server_url setting.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // The SDK is started here, so events tracked later, such as the privacy dialogs' show and
        // click events, go through an SDK already running.
        SensorsDataAPI.startWithConfigOptions(this, SAConfigOptions(getString(R.string.server_url)))
    }
}
