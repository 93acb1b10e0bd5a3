/*
 * Connects a Flutter method channel to the MixPush SDK, so that Dart can start push registration
 * and get back a registration id. When Dart sends "initPushSDK", a main-thread coroutine installs
 * a logger, registers the app and asks for the id. The logger relays every SDK log line to Dart
 * through sendDebugLog. The reply to Dart comes from the SDK's callback. methodChannel is set in
 * configureFlutterEngine, and until then sendDebugLog only writes to logcat.
 */
package com.meiqia.ai

import android.os.Looper
import android.util.Log
import com.mixpush.core.GetRegisterIdCallback
import com.mixpush.core.MixPushClient
import com.mixpush.core.MixPushLogger
import com.mixpush.core.MixPushPlatform
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity: FlutterActivity() {
    /**
     * The same name carries both the incoming calls and the outgoing "debugLog" calls.
     */
    private val CHANNEL = "com.meiqia.ai/push"
    /**
     * Stays null until configureFlutterEngine runs, which is why sendDebugLog checks it.
     */
    private var methodChannel: MethodChannel? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL).also { channel ->

            channel.setMethodCallHandler { call, result ->
                if (call.method == "initPushSDK") {
                    sendDebugLog("PushSDK", "开始初始化推送 SDK")
                    // The try/catch only catches exceptions thrown synchronously by these SDK
                    // calls, not any raised later inside the register-id callback.
                    CoroutineScope(Dispatchers.Main).launch {
                        try {
                            // The logger is set before register() so that logs written during
                            // registration also reach Dart.
                            MixPushClient.getInstance().setLogger(object : MixPushLogger {
                                override fun log(tag: String, content: String, throwable: Throwable) {
                                    Log.d(tag, content, throwable)
                                    sendDebugLog(tag, content)
                                }

                                override fun log(tag: String, content: String) {
                                    Log.d(tag, content)
                                    sendDebugLog(tag, content)
                                }
                            })
                            MixPushClient.getInstance().register(applicationContext)
                            // The Dart call is answered inside this callback, not when the
                            // coroutine ends, so if the callback never fires, Dart gets no reply.
                            MixPushClient.getInstance().getRegisterId(
                                applicationContext,
                                object : GetRegisterIdCallback() {
                                    override fun callback(platform: MixPushPlatform?) {
                                        val regId = platform?.regId
                                        val platformName = platform?.platformName
                                        // Both values are required; if either is null, Dart
                                        // receives a null success rather than an error.
                                        if (regId != null && platformName != null) {
                                            sendDebugLog("PushSDK", "获取到 regId: $regId, platform: $platformName")
                                            result.success(hashMapOf("regId" to regId, "platform" to platformName))
                                        } else {
                                            result.success(null)
                                        }
                                    }
                                }
                            )
                        } catch (e: Exception) {
                            sendDebugLog("PushSDK", "初始化推送 SDK 失败: ${e.message}")
                            result.error("PUSH_INIT_ERROR", e.message, null)
                        }
                    }
                } else {
                    // Any method name other than "initPushSDK" is answered as not implemented.
                    result.notImplemented()
                }
            }
        }
    }

    // Forwards a log line to the Flutter side, always invoking the channel on the main thread.
    fun sendDebugLog(tag: String, message: String) {
        if (methodChannel != null) {
            val args = hashMapOf("tag" to tag, "message" to message)
            // Checks whether this is the main thread: the calling path is used directly, while SDK
            // logger calls from other threads are posted to the UI thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                methodChannel?.invokeMethod("debugLog", args)
            } else {
                // The args map is built first, and methodChannel is read again with a null-safe
                // call when the posted block runs.
                runOnUiThread {
                    methodChannel?.invokeMethod("debugLog", args)
                }
            }
        } else {
            Log.e("MainActivity", "MethodChannel 尚未初始化，无法发送日志")
        }
    }
}
