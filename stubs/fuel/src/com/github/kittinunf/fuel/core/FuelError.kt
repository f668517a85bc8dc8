// A small local stand-in for the Fuel 1.x HTTP client API that the app's code calls: the error
// passed to Handler.failure. The HTTP work itself is handed to OkHttp.
package com.github.kittinunf.fuel.core

class FuelError internal constructor(message: String, cause: Throwable? = null) : Exception(message, cause)
