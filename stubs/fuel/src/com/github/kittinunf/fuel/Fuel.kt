// A small local stand-in for the Fuel 1.x HTTP client API that the app's code calls
// (Fuel.post / Fuel.get from Java and Kotlin, String.httpPost), handing the HTTP work to OkHttp.
package com.github.kittinunf.fuel

import com.github.kittinunf.fuel.core.Request
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl

object Fuel {

    /** A POST of [parameters] as a form-encoded body. Pairs with a null value are left out. */
    @JvmStatic
    fun post(path: String, parameters: List<Pair<String, Any?>>?): Request {
        val body = FormBody.Builder()
        parameters?.forEach { (name, value) -> if (value != null) body.add(name, value.toString()) }
        return Request(okhttp3.Request.Builder().url(path).post(body.build()).build())
    }

    /** A GET with [parameters] appended to the query. Pairs with a null value are left out. */
    @JvmStatic
    @JvmOverloads
    fun get(path: String, parameters: List<Pair<String, Any?>>? = null): Request {
        val url = path.toHttpUrl().newBuilder()
        parameters?.forEach { (name, value) -> if (value != null) url.addQueryParameter(name, value.toString()) }
        return Request(okhttp3.Request.Builder().url(url.build()).build())
    }
}

fun String.httpPost(parameters: List<Pair<String, Any?>>?): Request = Fuel.post(this, parameters)
