/*
 * Stand-in for the face web API, a remote service that can't be had here: a small HTTP server on 127.0.0.1.
 * /oauth/2.0/token answers grant_type=client_credentials for the key pair it was started with with an
 * access_token; /rest/2.0/face/v3/match takes that token and a JSON array of two BASE64 images and answers
 * error_code 0 with result.score, 100 for identical images and lower the more their bytes differ.
 * Start: see README.md, "Stand-ins".
 */
package faceapi

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import kotlin.math.abs

class FaceApiServer(private val apiKey: String, private val secretKey: String, port: Int = 0) {
    private val tokens = mutableSetOf<String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/oauth/2.0/token") { it.reply(token(it.query())) }
        createContext("/rest/2.0/face/v3/match") { it.reply(match(it.query()["access_token"], it.requestBody.reader().readText())) }
    }
    val port get() = server.address.port

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun token(query: Map<String, String>) =
        if (query["grant_type"] == "client_credentials" && query["client_id"] == apiKey && query["client_secret"] == secretKey) {
            mapOf("access_token" to UUID.randomUUID().toString().also { tokens += it }, "expires_in" to 2592000)
        } else {
            mapOf("error" to "invalid_client", "error_description" to "unknown client id or secret")
        }

    private fun match(token: String?, body: String): Map<String, Any> {
        if (token !in tokens) return mapOf("error_code" to 1, "error_msg" to "invalid access token")
        val images = try {
            JsonParser.parseString(body).asJsonArray.map { Base64.getDecoder().decode(it.asJsonObject["image"].asString) }
        } catch (e: RuntimeException) {
            emptyList()
        }
        if (images.size != 2 || images.any { it.isEmpty() }) return mapOf("error_code" to 2, "error_msg" to "image check fail")
        val (a, b) = images
        val length = maxOf(a.size, b.size)
        val difference = (0 until length).sumOf { abs(a.unsignedAt(it) - b.unsignedAt(it)) }
        return mapOf("error_code" to 0, "error_msg" to "SUCCESS", "result" to mapOf("score" to 100.0 * (1 - difference / (255.0 * length))))
    }

    private fun ByteArray.unsignedAt(index: Int) = getOrElse(index) { 0 }.toInt() and 0xFF

    private fun HttpExchange.query() = requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun HttpExchange.reply(body: Any) {
        val bytes = Gson().toJson(body).toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(200, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    FaceApiServer(args[0], args[1], args.getOrElse(2) { "8080" }.toInt()).start()
}
