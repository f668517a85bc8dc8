// A small local stand-in for the Fuel 1.x HTTP client API that the app's code calls: the callback
// given to Request.responseString. The HTTP work itself is handed to OkHttp.
package com.github.kittinunf.fuel.core

/** Called on the Android main thread: [success] for a 2xx reply, [failure] otherwise. */
interface Handler<T> {
    fun success(request: Request, response: Response, value: T)
    fun failure(request: Request, response: Response, error: FuelError)
}
