/*
 * Shows a test screen that initialises AppLovin through AppLovinHelper when it is created. Tapping
 * the tv_ad_debugger text view opens the AppLovin SDK's mediation debugger.
 */
package com.lorvera.free.puzzle.multiplayer

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.applovin.sdk.AppLovinSdk

import app.boot.ads.applovin.AppLovinHelper

class TestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        AppLovinHelper.initApplovin(this)

        findViewById<TextView>(R.id.tv_ad_debugger).setOnClickListener {
            AppLovinSdk.getInstance(this@TestActivity).showMediationDebugger()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
