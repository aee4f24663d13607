// Stand-in for the SDK's player lifecycle (com.zendevia.player.lifecycle).
package com.zendevia.player.lifecycle

sealed interface PlayerEvent {
    sealed interface OnProgress : PlayerEvent {
        object OnFirstQuartile : OnProgress
        object OnSecondQuartile : OnProgress
        object OnThirdQuartile : OnProgress
        object OnLast90PercentOfTheVideo : OnProgress
    }
}
