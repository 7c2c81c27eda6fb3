/*
 * Sets up a client search dialog's view: the search button passes the typed text to the fragment's
 * searchClient, and its callback installs a fresh ClientAdapter over the matches.
 */
package sollero.com.br.partnermobile.views.sale

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.adapters.ClientAdapter
import sollero.com.br.partnermobile.views.client.ClientActivity

import android.content.Intent
import android.support.v7.app.AppCompatDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText

import br.com.sollero.core.extensions.initialize
import br.com.sollero.core.model.Client

/**
 * The client picker: searches the typed text and hands the tapped client to result. Its add button
 * opens ClientActivity, whose saved client the next search finds.
 */
class SelectClientSearch(private val fragment: DetailsFragment, private val result: (Client) -> Unit) : (View, AppCompatDialog) -> Unit {
    override fun invoke(view: View, dialog: AppCompatDialog) {
        val list = view.findViewById<RecyclerView>(R.id.rview_search)
        list.initialize()
        // apply returns the same button, so it is made visible and then given the listener that
        // opens ClientActivity.
        view.findViewById<View>(R.id.btn_new).apply { visibility = View.VISIBLE }.setOnClickListener {
            it.context.startActivity(Intent(it.context, ClientActivity::class.java))
        }
        view.findViewById<View>(R.id.btn_search).setOnClickListener {
            // Each search replaces the list's adapter, so earlier results are dropped rather than
            // merged.
            fragment.searchClient(view.findViewById<EditText>(R.id.search_input).text.toString(), { clients ->
                list.adapter = ClientAdapter(clients.toMutableList()) {
                    result(it)
                    // Dismissed only after result has received the client, so the picker closes
                    // once a client is chosen.
                    dialog.dismiss()
                }
            }, view.context)
        }
    }
}
