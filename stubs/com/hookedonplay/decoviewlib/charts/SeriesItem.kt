/*
 * Stand-in for DecoView's SeriesItem (com.hookedonplay.decoviewlib.charts), which no registry serves:
 * one arc of the DecoView stand-in, with its colour, range, current value, visibility and line width.
 */
package com.hookedonplay.decoviewlib.charts

class SeriesItem private constructor(val color: Int, val min: Float, val max: Float, var value: Float,
                                     var visible: Boolean, val lineWidth: Float) {
    class Builder(private val color: Int) {
        private var min = 0f
        private var max = 100f
        private var initial = 0f
        private var visible = true
        private var lineWidth = 30f

        fun setRange(min: Float, max: Float, initial: Float) = apply { this.min = min; this.max = max; this.initial = initial }
        fun setInitialVisibility(visible: Boolean) = apply { this.visible = visible }
        fun setLineWidth(lineWidth: Float) = apply { this.lineWidth = lineWidth }
        fun build() = SeriesItem(color, min, max, initial, visible, lineWidth)
    }
}
