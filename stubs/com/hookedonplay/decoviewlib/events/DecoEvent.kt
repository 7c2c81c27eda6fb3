/*
 * Stand-in for DecoView's DecoEvent (com.hookedonplay.decoviewlib.events), which no registry serves:
 * an event for the DecoView stand-in, either EVENT_SHOW (shows the series) or a move of a series'
 * value to a position. The Boolean given with EVENT_SHOW is kept and not used.
 */
package com.hookedonplay.decoviewlib.events

class DecoEvent private constructor(val type: EventType, val flag: Boolean, val position: Float,
                                    val index: Int, val delay: Long, val duration: Long) {
    enum class EventType { EVENT_SHOW, EVENT_MOVE }

    class Builder private constructor(private val type: EventType, private val flag: Boolean, private val position: Float) {
        constructor(type: EventType, flag: Boolean) : this(type, flag, 0f)
        constructor(position: Float) : this(EventType.EVENT_MOVE, false, position)

        private var index = -1
        private var delay = 0L
        private var duration = 0L

        fun setIndex(index: Int) = apply { this.index = index }
        fun setDelay(delay: Long) = apply { this.delay = delay }
        fun setDuration(duration: Long) = apply { this.duration = duration }
        fun build() = DecoEvent(type, flag, position, index, delay, duration)
    }
}
