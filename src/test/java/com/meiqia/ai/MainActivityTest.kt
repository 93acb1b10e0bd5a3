/*
 * Robolectric tests that play Dart against MainActivity. They send calls on com.meiqia.ai/push
 * through the engine's messenger, catch replies in a Result, and read the calls made toward Dart
 * from the messenger's received list. Work the activity posts to the main looper runs only when
 * that looper is idled, so each send and each thread hop is followed by idle().
 */
package com.meiqia.ai

import android.os.Looper
import android.util.Log
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun build() = Robolectric.buildActivity(MainActivity::class.java)

    private fun MainActivity.dart() = flutterEngine!!.dartExecutor.binaryMessenger

    private fun MainActivity.call(method: String): Any? {
        var reply: Any? = null
        dart().send("com.meiqia.ai/push", MethodCall(method, null), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() { reply = "notImplemented" }
        })
        // Runs anything queued on the main looper before reply is read. An error reply leaves
        // reply null.
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    /**
     * Every call that reached Dart must be debugLog. Their arguments are returned in the order
     * they were sent.
     */
    private fun MainActivity.debugLogs() = dart().received.map { assertEquals("debugLog", it.method); it.arguments }

    @Test
    fun initPushSdkRepliesRegIdAndPlatformAndForwardsLogs() {
        val activity = build().setup().get()
        val reply = activity.call("initPushSDK") as Map<*, *>
        val regId = reply["regId"] as String
        val platform = reply["platform"] as String
        assertTrue(regId.isNotEmpty() && platform.isNotEmpty())
        assertEquals(listOf(
            mapOf("tag" to "PushSDK", "message" to "开始初始化推送 SDK"),
            mapOf("tag" to "MixPush", "message" to "register ${activity.packageName} on $platform"),
            mapOf("tag" to "PushSDK", "message" to "获取到 regId: $regId, platform: $platform"),
        ), activity.debugLogs())
        // A second initPushSDK must give the same reply, because the stub client keeps the first
        // registration it issued.
        assertEquals(reply, activity.call("initPushSDK"))
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        assertEquals("notImplemented", build().setup().get().call("getRegId"))
    }

    @Test
    fun sendDebugLogPostsFromOtherThreadsAndOnlyLogsWithoutChannel() {
        val activity = build().setup().get()
        // A log sent from a worker thread must not reach Dart until the main looper runs.
        thread { activity.sendDebugLog("T", "off main") }.join()
        assertTrue(activity.dart().received.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(mapOf("tag" to "T", "message" to "off main")), activity.debugLogs())

        // Without setup(), onCreate never runs, so there is no engine or channel. The call must
        // then log an error under the MainActivity tag instead.
        build().get().sendDebugLog("T", "early")
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("MainActivity").single().type)
    }
}
