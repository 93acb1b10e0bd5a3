// Stand-in for Flutter's method channels: no Dart VM runs here, so the messenger plays Dart:
// it sends calls and keeps (and prints) what reaches Dart.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?)

class BinaryMessenger {
    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    val received = ArrayList<MethodCall>()

    // Dart's invokeMethod
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.handlers[name] = handler
    }

    /**
     * It only records and prints the call, unlike Flutter, which encodes the call and sends it to
     * Dart.
     */
    fun invokeMethod(method: String, arguments: Any?) {
        messenger.received.add(MethodCall(method, arguments))
        println("$name $method $arguments")
    }
}
