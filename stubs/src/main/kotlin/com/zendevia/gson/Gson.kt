// Stand-in for the SDK's repackaged Gson (com.zendevia.gson): handed on to com.google.code.gson.
package com.zendevia.gson

typealias Gson = com.google.gson.Gson
typealias JsonSyntaxException = com.google.gson.JsonSyntaxException
