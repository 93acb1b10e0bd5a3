// Stand-in for the MixPush push SDK: no vendor push service is reached; register issues a random
// registration id on the device maker's platform and keeps it.
package com.mixpush.core

import android.content.Context
import android.os.Build
import java.util.UUID

interface MixPushLogger {
    fun log(tag: String, content: String, throwable: Throwable)
    fun log(tag: String, content: String)
}

class MixPushPlatform(val platformName: String, val regId: String)

abstract class GetRegisterIdCallback {
    abstract fun callback(platform: MixPushPlatform?)
}

class MixPushClient private constructor() {
    private var logger: MixPushLogger? = null
    private var platform: MixPushPlatform? = null

    fun setLogger(logger: MixPushLogger) {
        this.logger = logger
    }

    fun register(context: Context) {
        val name = Build.MANUFACTURER.lowercase()
        if (platform == null) platform = MixPushPlatform(name, UUID.randomUUID().toString())
        logger?.log("MixPush", "register ${context.packageName} on $name")
    }

    fun getRegisterId(context: Context, callback: GetRegisterIdCallback) = callback.callback(platform)

    companion object {
        private val instance = MixPushClient()
        fun getInstance() = instance
    }
}
