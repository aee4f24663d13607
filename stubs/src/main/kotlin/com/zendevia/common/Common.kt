// Stand-in for the SDK's common module (com.zendevia.common): its logger and its asterisk matcher.
package com.zendevia.common

import java.util.logging.Logger

object FWLogger {
    private val logger = Logger.getLogger("FW")

    fun i(message: String) = logger.info(message)

    fun d(message: String) = logger.fine(message)
}

/** Matches a value against patterns in which `*` stands for any run of characters. */
class AsteriskNotationFilterMatcher {
    fun matches(value: String, patterns: List<String>): Boolean = patterns.any { pattern ->
        Regex(pattern.split("*").joinToString(".*") { Regex.escape(it) }).matches(value)
    }
}
