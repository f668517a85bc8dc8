// A small local stand-in for the Fuel 1.x HTTP client API that the app's code calls: a request
// that is started by responseString and can be cancelled. The HTTP work is handed to OkHttp.
package com.github.kittinunf.fuel.core

import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import java.io.IOException

private val client = OkHttpClient()

class Request internal constructor(private val request: okhttp3.Request) {

    @Volatile
    private var cancelled = false
    private var call: Call? = null

    /**
     * Sends the request in the background and hands the body to [handler] on the main thread: to
     * success for a 2xx status, else to failure (also for an I/O error). Returns this request.
     */
    fun responseString(handler: Handler<String>): Request {
        val url = request.url.toString()
        val newCall = client.newCall(request)
        call = newCall
        newCall.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                val message = e.message ?: e.toString()
                deliver { handler.failure(this@Request, Response(url, -1, message), FuelError(message, e)) }
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                val body = try {
                    response.use { it.body!!.string() }
                } catch (e: IOException) {
                    return onFailure(call, e)
                }
                val reply = Response(url, response.code, response.message)
                if (response.isSuccessful) {
                    deliver { handler.success(this@Request, reply, body) }
                } else {
                    deliver { handler.failure(this@Request, reply, FuelError("HTTP ${response.code} ${response.message}".trim())) }
                }
            }
        })
        return this
    }

    /** Cancels the call; a callback not yet run is not delivered. */
    fun cancel() {
        cancelled = true
        call?.cancel()
    }

    private fun deliver(callback: () -> Unit) {
        android.os.Handler(Looper.getMainLooper()).post { if (!cancelled) callback() }
    }
}
