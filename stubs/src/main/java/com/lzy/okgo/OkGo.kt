/*
 * Stand-in for the OkGo HTTP client (not served by any registry): hands each request on to OkHttp.
 */
package com.lzy.okgo

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object OkGo {
    private val client = OkHttpClient()

    @JvmStatic
    fun <T> post(url: String) = PostRequest<T>(url)

    class PostRequest<T>(private val url: String) {
        private var body = RequestBody.create(null, ByteArray(0))

        fun upJson(json: String) = apply { body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json) }

        fun execute(): Response = client.newCall(Request.Builder().url(url).post(body).build()).execute()
    }
}
