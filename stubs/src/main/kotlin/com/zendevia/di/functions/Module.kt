// Stand-in for the SDK's DI container (com.zendevia.di): the module builder.
package com.zendevia.di.functions

import com.zendevia.di.module.DiModule

fun module(declarations: DiModule.() -> Unit): DiModule = DiModule().apply(declarations)
