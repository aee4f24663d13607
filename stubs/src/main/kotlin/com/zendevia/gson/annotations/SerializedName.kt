// Stand-in for the SDK's repackaged Gson (com.zendevia.gson): handed on to com.google.code.gson.
package com.zendevia.gson.annotations

typealias SerializedName = com.google.gson.annotations.SerializedName
