/*
 * Defines one tracking event per video player action or playback milestone, each a data class
 * holding the Playable and an optional play id. When initialize is called, every event passes its
 * own private name constant, all beginning with "vid:", together with the shared PATH "vid" to
 * addRequest. None of them reads the VastModel argument. The name sent is fixed by which class is
 * created, except in VideoMute, which picks one of two names from its isMuted flag.
 */
package com.zendevia.datatracking

import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.datatracking.internal.common.addRequest
import com.zendevia.player.common.Playable

sealed class VastEvent : VisitorEvent() {

    /**
     * The five Comp classes differ only in the name constant they send. Nothing here checks
     * playback position, so the caller decides when each one is created.
     */
    data class Comp0(
        override val playable: Playable,
        override var playId: String?
    ) : VisitorEvent() {
        /**
         * The vastModel parameter is ignored, so passing null gives the same request as passing a
         * model.
         */
        override fun initialize(vastModel: VastModel?) {
            addRequest(NAME, PATH)
        }

        companion object {
            private const val NAME = "vid:comp0"
        }
    }

    data class Comp100p(
        override val playable: Playable,
        override var playId: String?
    ) : VisitorEvent() {
        override fun initialize(vastModel: VastModel?) {
            addRequest(NAME, PATH)
        }

        companion object {
            private const val NAME = "vid:comp100p"
        }
    }

    data class Comp25p(
        override val playable: Playable,
        override var playId: String?
    ) : VisitorEvent() {
        override fun initialize(vastModel: VastModel?) {
            addRequest(NAME, PATH)
        }

        companion object {
            private const val NAME = "vid:comp25p"
        }
    }

    data class Comp50p(
        override val playable: Playable,
        override var playId: String?
    ) : VisitorEvent() {
        override fun initialize(vastModel: VastModel?) {
            addRequest(NAME, PATH)
        }

        companion object {
            private const val NAME = "vid:comp50p"
        }
    }

    data class Comp75p(
        override val playable: Playable,
        override var playId: String?
    ) : VisitorEvent() {
        override fun initialize(vastModel: VastModel?) {
            addRequest(NAME, PATH)
        }

        companion object {
            private const val NAME = "vid:comp75p"
        }
    }

    data class EngagedView(
        override val playable: Playable,
        override var playId: String?
    ) : VisitorEvent() {
        override fun initialize(vastModel: VastModel?) {
            addRequest(NAME, PATH)
        }

        companion object {
            private const val NAME = "vid:engaged_view"
        }
    }

    data class ExitFullScreen(
        override val playable: Playable,
        override var playId: String?
    ) : VisitorEvent() {
        override fun initialize(vastModel: VastModel?) {
            addRequest(NAME, PATH)
        }

        companion object {
            private const val NAME = "vid:exitFullscreen"
        }
    }

    data class FullScreen(
        override val playable: Playable,
        override var playId: String?
    ) : VisitorEvent() {
        override fun initialize(vastModel: VastModel?) {
            addRequest(NAME, PATH)
        }

        companion object {
            private const val NAME = "vid:fullscreen"
        }
    }

    data class Impression(
        override val playable: Playable,
        override var playId: String?
    ) : VisitorEvent() {
        override fun initialize(vastModel: VastModel?) {
            addRequest(NAME, PATH)
        }

        companion object {
            private const val NAME = "vid:impression"
        }
    }

    /**
     * Event containing information about a pause
     */
    data class Pause(
        override val playable: Playable,
        override var playId: String?
    ) : VisitorEvent() {
        override fun initialize(vastModel: VastModel?) {
            addRequest(NAME, PATH)
        }

        companion object {
            private const val NAME = "vid:pause"
        }
    }

    data class Progress(
        override val playable: Playable,
        override var playId: String?
    ) : VisitorEvent() {
        override fun initialize(vastModel: VastModel?) {
            // Only Progress attaches the INTERVAL property, with the value 1.
            addRequest(NAME, PATH) {
                withProperty(INTERVAL, 1)
            }
        }

        companion object {
            private const val NAME = "vid:progress"
        }
    }

    data class Resume(
        override val playable: Playable,
        override var playId: String?
    ) : VisitorEvent() {
        override fun initialize(vastModel: VastModel?) {
            addRequest(NAME, PATH)
        }

        companion object {
            private const val NAME = "vid:resume"
        }
    }

    /**
     * isMuted also takes part in equality, so a mute event and an unmute event for the same
     * Playable and playId are never equal.
     */
    data class VideoMute(
        override val playable: Playable,
        override var playId: String?,
        val isMuted: Boolean
    ) : VisitorEvent() {
        override fun initialize(vastModel: VastModel?) {
            // true sends vid:mute and false sends vid:unmute. One class covers both directions, so
            // callers pass the new mute state rather than choosing a class.
            addRequest(if (isMuted) MUTE else UNMUTE, PATH)
        }

        companion object {
            private const val MUTE = "vid:mute"
            private const val UNMUTE = "vid:unmute"
        }
    }

    /**
     * The nested classes use PATH and INTERVAL without qualification because those classes sit
     * inside VastEvent and can see its companion, even though they extend VisitorEvent. These are
     * plain vals rather than const, so Kotlin callers read them through the companion's getters.
     */
    companion object {
        val PATH: String = "vid"
        val INTERVAL: String = "interval"
    }
}
