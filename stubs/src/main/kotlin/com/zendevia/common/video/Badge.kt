// Stand-in for the SDK's video model (com.zendevia.common.video).
package com.zendevia.common.video

enum class Badge { AD }
