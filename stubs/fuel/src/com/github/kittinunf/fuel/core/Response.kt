// A small local stand-in for the Fuel 1.x HTTP client API that the app's code calls: the reply as
// passed to a Handler. The HTTP work itself is handed to OkHttp.
package com.github.kittinunf.fuel.core

/** [statusCode] is -1 when no reply came; [message] is then the I/O error. */
class Response internal constructor(private val url: String, private val statusCode: Int, private val message: String) {

    override fun toString(): String =
        if (statusCode < 0) "No response from $url: $message" else "HTTP $statusCode $message".trim() + " ($url)"
}
