/*
 * Stand-in for DecoView (com.hookedonplay.decoviewlib), which no registry serves: the arc view that
 * fragment_home declares for the sales goal. It keeps the series and events it is given and draws
 * each visible series as a plain arc from the start of its range to its current value. Events take
 * effect when added: no animation; their delay and duration are kept, not waited for.
 */
package com.hookedonplay.decoviewlib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.hookedonplay.decoviewlib.charts.SeriesItem
import com.hookedonplay.decoviewlib.events.DecoEvent

class DecoView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val series = mutableListOf<SeriesItem>()
    val events = mutableListOf<DecoEvent>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    fun addSeries(item: SeriesItem): Int {
        series.add(item)
        invalidate()
        return series.size - 1
    }

    /** Removes every series and event. */
    fun deleteAll() {
        series.clear()
        events.clear()
        invalidate()
    }

    /** An event without an index applies to every series. */
    fun addEvent(event: DecoEvent) {
        events.add(event)
        for (item in if (event.index < 0) series else listOf(series[event.index])) {
            if (event.type == DecoEvent.EventType.EVENT_SHOW) item.visible = true
            else item.value = event.position
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        for (item in series.filter { it.visible }) {
            paint.color = item.color
            paint.strokeWidth = item.lineWidth
            val side = Math.min(width, height) - item.lineWidth
            val oval = RectF((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2)
            canvas.drawArc(oval, -90f, 360f * (item.value - item.min) / (item.max - item.min), false, paint)
        }
    }
}
