// Stand-in for the SDK's logger (com.zendevia.logger): writes through java.util.logging.
package com.zendevia.logger

import java.util.logging.Level
import java.util.logging.Logger

enum class LogTarget { CONSOLE }

/** Every level has default bodies; an implementer gives only its tag. */
interface DefaultLogWriter {
    val tag: String

    fun d(target: LogTarget = LogTarget.CONSOLE, e: Throwable? = null, function: () -> String) = d(function(), target, e)
    fun d(s: String, target: LogTarget = LogTarget.CONSOLE, e: Throwable? = null) = write(Level.FINE, s, e)
    fun e(target: LogTarget = LogTarget.CONSOLE, e: Throwable? = null, function: () -> String) = e(function(), target, e)
    fun e(s: String, target: LogTarget = LogTarget.CONSOLE, e: Throwable? = null) = write(Level.SEVERE, s, e)
    fun i(target: LogTarget = LogTarget.CONSOLE, e: Throwable? = null, function: () -> String) = i(function(), target, e)
    fun i(s: String, target: LogTarget = LogTarget.CONSOLE, e: Throwable? = null) = write(Level.INFO, s, e)
    fun v(target: LogTarget = LogTarget.CONSOLE, e: Throwable? = null, function: () -> String) = v(function(), target, e)
    fun v(s: String, target: LogTarget = LogTarget.CONSOLE, e: Throwable? = null) = write(Level.FINER, s, e)
    fun w(target: LogTarget = LogTarget.CONSOLE, e: Throwable? = null, function: () -> String) = w(function(), target, e)
    fun w(s: String, target: LogTarget = LogTarget.CONSOLE, e: Throwable? = null) = write(Level.WARNING, s, e)
    fun wtf(target: LogTarget = LogTarget.CONSOLE, e: Throwable? = null, function: () -> String) = wtf(function(), target, e)
    fun wtf(s: String, target: LogTarget = LogTarget.CONSOLE, e: Throwable? = null) = write(Level.SEVERE, s, e)

    fun write(level: Level, s: String, e: Throwable?) = Logger.getLogger(tag).log(level, s, e)
}
