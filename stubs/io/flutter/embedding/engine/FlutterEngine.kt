// Stand-in for the Flutter engine: only the messenger that plays the Dart side.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

/**
 * It takes no Context, unlike Flutter's constructor.
 */
class FlutterEngine {
    val dartExecutor = DartExecutor()
}

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
