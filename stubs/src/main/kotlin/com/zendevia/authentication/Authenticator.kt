// Plain stand-in for the SDK's sign-in (com.zendevia.authentication): it hands back the token it
// was given, and signs in to nothing.
package com.zendevia.authentication

class Token(private val accessToken: String) {
    fun isValid() = accessToken.isNotEmpty()

    fun buildHeadersWithoutAuthorization(): Map<String, String> = emptyMap()

    fun buildHeaders() = buildHeadersWithoutAuthorization() + ("Authorization" to "Bearer $accessToken")
}

class Authenticator(private val token: Token) {
    fun getRefreshedToken() = token
}
