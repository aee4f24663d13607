// Stand-in for the SDK's repackaged Gson (com.zendevia.gson): handed on to com.google.code.gson.
package com.zendevia.gson.reflect

typealias TypeToken<T> = com.google.gson.reflect.TypeToken<T>
