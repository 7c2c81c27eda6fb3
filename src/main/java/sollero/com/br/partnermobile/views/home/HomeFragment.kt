/*
 * Fills the home screen with two dashboards: a bar chart of sales by month and an arc showing
 * progress toward the sales goal. Both onStart and the swipe-to-refresh gesture go through
 * runWithContext into loadCharts, which rereads both DAOs and rebuilds each chart from scratch on
 * every call. Each dashboard switches between its chart and an empty-state view, and the refresh
 * spinner is cleared half a second after a load ends.
 */
package sollero.com.br.partnermobile.views.home

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.utilities.delay

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import br.com.sollero.core.dao.SaleDashboardDAO
import br.com.sollero.core.dao.SaleGoalDashboardDAO
import br.com.sollero.core.extensions.runWithContext

import com.db.chart.view.animation.Animation
import com.db.chart.view.AxisController
import com.db.chart.view.ChartView
import com.db.chart.model.BarSet
import com.hookedonplay.decoviewlib.charts.SeriesItem
import com.hookedonplay.decoviewlib.events.DecoEvent

import kotlinx.android.synthetic.main.fragment_home.view.*

import java.math.BigDecimal
import java.text.NumberFormat

class HomeFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)

        // A pull-to-refresh reruns the same full load as onStart, so both charts are rebuilt
        // rather than updated in place.
        view.swipe_refresh.setOnRefreshListener {
            runWithContext(context, result = { context ->
                loadCharts(view, context)
            })
        }


        return view
    }

    override fun onStart() {
        super.onStart()

        // There is nothing to draw into without a view, and the view!! call below relies on this
        // check.
        if (view == null)
            return

        // The bar chart is reset here as well as inside loadCharts, so old bars are cleared before
        // runWithContext is entered.
        view?.hbchart?.reset()

        runWithContext(context, result = { context ->

            loadCharts(view!!, context)
        })
    }


    /**
     * Currency formatter for the goal texts, using the device's default locale.
     */
    var format: NumberFormat = NumberFormat.getCurrencyInstance()!!

    private fun loadCharts(view: View, context: Context){
        // A failure anywhere in the sales part is printed and swallowed, so the goal arc below
        // still loads.
        try {
            // Sales are read with the fragment's own context
            val sales = SaleDashboardDAO(this.context).all

            view.hbchart.reset()
            // Clearing the data before addData keeps a reload from adding a second set of bars on
            // top of the first.
            view.hbchart.data.clear()


            val labels = arrayListOf<String>()
            val values = arrayListOf<Float>()

            // all returns true for an empty list too, so having no sales rows shows the empty view
            // just as rows whose totals are all zero do.
            if (sales.all { it -> it.valor == 0.0 }) {
                view.sales_chart.visibility = View.GONE
                view.sales_empty.visibility = View.VISIBLE
            } else {
                view.sales_chart.visibility = View.VISIBLE
                view.sales_empty.visibility = View.GONE

                // labels and values stay index-aligned, one pair per row in DAO order. The click
                // listener relies on this to find a bar's month and value by entryIndex.
                for (item in sales) {
                    labels.add(item.mes)
                    values.add(item.valor.toFloat())
                }

                val barSet = BarSet(labels.toTypedArray(), values.toFloatArray())
                barSet.setColor(ContextCompat.getColor(context, R.color.chart_progress)) // Cor da barra

                val animation = Animation(1000)

                view.hbchart.addData(barSet)
                view.hbchart.setBarSpacing(32.0F)
                view.hbchart.setAxisColor(ContextCompat.getColor(context, R.color.chart_progress_click))
                val gridPaint = Paint()
                gridPaint.color = ContextCompat.getColor(context, R.color.grey)
                // Draws a grey grid with six rows and six columns.
                view.hbchart.setGrid(ChartView.GridType.FULL, 6, 6, gridPaint)
                // WilliamChart 2.2 labels the value axis at every unit: left out, each bar's value shows on tap
                view.hbchart.setXLabels(AxisController.LabelPosition.NONE)

                // For example, tapping the third bar gives entryIndex 2 and shows that month's
                // label with its value as currency.
                view.hbchart.setOnEntryClickListener { setIndex: Int, entryIndex: Int, rect: Rect ->
                    val label = labels[entryIndex]
                    val value = values[entryIndex]
                    val formatter = NumberFormat.getCurrencyInstance()
                    Toast.makeText(activity, "$label - ${formatter.format(value)}", Toast.LENGTH_SHORT).show()
                }

                view.hbchart.show(animation)
            }
        } catch (ex: Exception){
            ex.printStackTrace()
        }

        //region Meta de Venda
        val saleGoalDashboard = SaleGoalDashboardDAO(context).saleGoal
        val meta = saleGoalDashboard.Meta
        val valorAtual = saleGoalDashboard.ValorAtual

        // The arc is shown only when there is a positive goal to divide by and a non-negative
        // current value; otherwise the empty state is shown.
        if (meta > 0 && valorAtual >= 0) {
            view.meta_chart.visibility = View.VISIBLE
            view.meta_empty.visibility = View.GONE

            try {
                //Create data series track
                val trackSeries = SeriesItem.Builder(Color.argb(255, 218, 218, 218))
                        .setRange(0f, 100f, 100f)
                        .setInitialVisibility(false)
                        .setLineWidth(62f)
                        .build()

                // For example, valorAtual 750.0 and meta 1000.0 give 75.0, shown as "75.00%" after
                // half-up rounding to two decimals.
                val percentualRedondo = BigDecimal((valorAtual / meta) * 100).setScale(2, BigDecimal.ROUND_HALF_UP)

                view.porcentagem.text = "${percentualRedondo}%"
                view.valores.text = "${format.format(valorAtual)} de ${format.format(meta)}"


                // Below 50 percent is red, 50 up to under 80 is amber, and 80 or more, including
                // over 100, uses the secondary colour; the 75 percent example is amber.
                val color = if ((valorAtual / meta) * 100 < 50)
                        ContextCompat.getColor(context, R.color.red_800)
                    else if ((valorAtual / meta) * 100 < 80 && (valorAtual / meta) * 100 >= 50)
                        ContextCompat.getColor(context, R.color.amber_800)
                    else
                        ContextCompat.getColor(context, R.color.secondary)

                // The goal series spans 0 to meta and starts at 0, so its position is measured in
                // the same units as valorAtual, not as a percentage.
                val metaSeries = SeriesItem.Builder(color).setRange(0f, meta.toFloat(), 0f).setLineWidth(62f).build()

                // Clears the previous load's series and events so a refresh doesn't stack a second arc.
                view.dynamicArcView.deleteAll()
                view.dynamicArcView.addSeries(trackSeries)
                // addSeries returns the index that the move event below uses to target this
                // series.
                val metaSeriesIndex = view.dynamicArcView.addSeries(metaSeries)

                // Reveals the series after 500 ms, over a 500 ms duration.
                view.dynamicArcView.addEvent(DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                        .setDelay(500)
                        .setDuration(500).build())

                // At 1000 ms, once the reveal has ended, the goal arc animates from 0 up to
                // valorAtual.
                view.dynamicArcView.addEvent(DecoEvent.Builder(valorAtual.toFloat()).setIndex(metaSeriesIndex).setDelay(1000).build())
            } catch (ex: Exception){

            }
        } else {
            view.meta_chart.visibility = View.GONE
            view.meta_empty.visibility = View.VISIBLE
        }
        //endregion

        delay ({
            // Stops the refresh spinner half a second after the load, whether it was started by a
            // swipe or by onStart.
            view.swipe_refresh.isRefreshing = false
        }, 500)
    }
}
