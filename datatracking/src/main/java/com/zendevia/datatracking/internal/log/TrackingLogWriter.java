/*
 * Supplies the "DataTracking" tag and forwards every log call to DefaultLogWriter's default
 * implementations. Each of the six levels (d, e, i, v, w, wtf) has two overloads: one takes the
 * message as a Function0, the other as a String. Each passes this instance as the receiver.
 */
package com.zendevia.datatracking.internal.log;

import com.zendevia.logger.DefaultLogWriter;
import com.zendevia.logger.LogTarget;

import kotlin.jvm.functions.Function0;

public final class TrackingLogWriter implements DefaultLogWriter {
    @Override
    public final String getTag() {
        // Fixed tag for this writer; the same value is returned on every call.
        return "DataTracking";
    }

    @Override
    public final void d(LogTarget target, Throwable e, Function0 function) {
        // Java classes do not inherit Kotlin interface default bodies, so each override must
        // forward to DefaultImpls explicitly, passing this as the receiver.
        DefaultLogWriter.DefaultImpls.d(this, target, e, function);
    }

    @Override
    public final void d(String s, LogTarget target, Throwable e) {
        // The String overloads take the message first and the target second, which is the reverse
        // of the Function0 overloads.
        DefaultLogWriter.DefaultImpls.d(this, s, target, e);
    }

    @Override
    public final void e(LogTarget target, Throwable e, Function0 function) {
        DefaultLogWriter.DefaultImpls.e(this, target, e, function);
    }

    @Override
    public final void e(String s, LogTarget target, Throwable e) {
        DefaultLogWriter.DefaultImpls.e(this, s, target, e);
    }

    @Override
    public final void i(LogTarget target, Throwable e, Function0 function) {
        DefaultLogWriter.DefaultImpls.i(this, target, e, function);
    }

    @Override
    public final void i(String s, LogTarget target, Throwable e) {
        DefaultLogWriter.DefaultImpls.i(this, s, target, e);
    }

    @Override
    public final void v(LogTarget target, Throwable e, Function0 function) {
        DefaultLogWriter.DefaultImpls.v(this, target, e, function);
    }

    @Override
    public final void v(String s, LogTarget target, Throwable e) {
        DefaultLogWriter.DefaultImpls.v(this, s, target, e);
    }

    @Override
    public final void w(LogTarget target, Throwable e, Function0 function) {
        DefaultLogWriter.DefaultImpls.w(this, target, e, function);
    }

    @Override
    public final void w(String s, LogTarget target, Throwable e) {
        DefaultLogWriter.DefaultImpls.w(this, s, target, e);
    }

    @Override
    public final void wtf(LogTarget target, Throwable e, Function0 function) {
        DefaultLogWriter.DefaultImpls.wtf(this, target, e, function);
    }

    @Override
    public final void wtf(String s, LogTarget target, Throwable e) {
        // Routing every level through DefaultImpls keeps this writer's output the same as the
        // interface defaults.
        DefaultLogWriter.DefaultImpls.wtf(this, s, target, e);
    }
}
