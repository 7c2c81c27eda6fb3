/*
 * Runs a three-page sale screen in which a ViewPager and a bottom navigation bar are kept in step.
 * Tapping a tab moves the pager, and swiping the pager selects the matching tab; both paths set
 * the title. Both paths also post a PaymentBus event on the default EventBus whenever the payment
 * page is reached. The save action copies the stored payment forms into new Forma objects and asks
 * the SaleController singleton to validate them. If that passes, it finishes the sale for the
 * current user and closes the screen.
 */
package sollero.com.br.partnermobile.views.sale

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.utilities.SaleController
import sollero.com.br.partnermobile.utilities.currentUser
import sollero.com.br.partnermobile.utilities.toast
import sollero.com.br.partnermobile.views.settings.SettingsActivity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem

import br.com.sollero.core.dao.FormaDAO

import com.velnevia.infrastructure.entities.Forma

import kotlinx.android.synthetic.main.activity_sale.*

import org.greenrobot.eventbus.EventBus

class SaleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sale)

        setupViewPager()

        title = "Detalhes da venda"
    }

    private fun setupViewPager() {
        // The adapter's positions 0, 1 and 2 are the indices that both listeners below map to the
        // three tabs.
        val adapter = SalePageAdapter(supportFragmentManager)
        sale_view_pager.adapter = adapter

        // Tab-to-page direction; returning true at the end tells BottomNavigationView to show the
        // tapped item as selected.
        bottom_navigation.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.nav_sale_detais -> {
                    sale_view_pager.currentItem = 0
                    title = "Detalhes da venda"
                }
                R.id.nav_sale_items -> {
                    sale_view_pager.currentItem = 1
                    title = "Itens da venda"
                }
                R.id.nav_sale_payment -> {
                    sale_view_pager.currentItem = 2
                    title = "Parcelamento"

                    EventBus.getDefault().post(PaymentFragment.PaymentBus())
                }
                else -> {
                    // Any unexpected item id falls back to the first page.
                    sale_view_pager.currentItem = 0
                    title = "Detalhes da venda"
                }
            }
            true
        }

        // Page-to-tab direction, so a swipe also updates the highlighted tab and the title.
        sale_view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageSelected(position: Int) {
                when(position){
                    0 -> {
                        bottom_navigation.selectedItemId = R.id.nav_sale_detais
                        title = "Detalhes da venda"
                    }

                    1 -> {
                        bottom_navigation.selectedItemId = R.id.nav_sale_items
                        title = "Itens da venda"
                    }

                    2 -> {
                        bottom_navigation.selectedItemId = R.id.nav_sale_payment
                        title = "Parcelamento"

                        EventBus.getDefault().post(PaymentFragment.PaymentBus())
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The save, cancel and settings items handled below come from this menu.
        menuInflater.inflate(R.menu.menu_activity_sale, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when(item?.itemId){
            R.id.action_save -> {
                try {
                    val sc = SaleController.instance
                    val formList  = ArrayList<Forma>()

                    // Each stored form is copied field by field (Dias, Id, TVD, NForma) into a
                    // fresh Forma before validation.
                    FormaDAO(this).formas.forEach {
                        val forma = Forma()
                        forma.Dias = it.Dias
                        forma.Id = it.Id
                        forma.TVD = it.TVD
                        forma.NForma = it.NForma

                        formList.add(forma)
                    }

                    // A null result means the forms passed; any other value is the text shown to
                    // the user.
                    val message = sc.isValid(formList)

                    if(message == null){
                        // The !! operators throw if there is no current user or either field is
                        // null; the catch below turns that into a toast.
                        sc.finishSale(currentUser()?.cCliFor!!, currentUser()?.cUsuario!!)
                        toast("A venda foi salva com sucesso!")
                        finish()
                    } else {
                        toast(message)
                    }
                } catch (exception: Exception){
                    toast(exception.message ?: exception.toString())
                }

            }

            // Cancel does nothing here beyond the superclass call.
            R.id.action_cancel -> {
            }

            R.id.action_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
        }
        // Every branch falls through to the superclass result.
        return super.onOptionsItemSelected(item)
    }
}
