// Plain stand-in for the maker's tracking and API servers: an HTTP server on 127.0.0.1 at a free
// port that records each request and answers a path with the body its caller gave for it.
package com.zendevia.server

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.UTF_8
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class StandInServer : AutoCloseable {
    data class Received(val method: String, val path: String, val query: Map<String, String>, val body: String)

    private val answers = ConcurrentHashMap<String, String>()
    val received = CopyOnWriteArrayList<Received>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The base URL, with no trailing slash. */
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                val query = it.requestURI.rawQuery.orEmpty().split("&").filter(String::isNotEmpty).associate { pair ->
                    URLDecoder.decode(pair.substringBefore("="), UTF_8) to URLDecoder.decode(pair.substringAfter("=", ""), UTF_8)
                }
                val path = it.requestURI.path
                received += Received(it.requestMethod, path, query, it.requestBody.readAllBytes().toString(UTF_8))
                val answer = answers[path].orEmpty().toByteArray()
                it.sendResponseHeaders(200, if (answer.isEmpty()) -1 else answer.size.toLong())
                it.responseBody.write(answer)
            }
        }
        server.start()
    }

    /** Answers requests for path with body. */
    fun answer(path: String, body: String) {
        answers[path] = body
    }

    override fun close() = server.stop(0)
}
