/*
 * Handles the users sync response. On HTTP 200 it parses the JSON body into User records and
 * writes them with UserDAO.updateTable inside await blocks. It then reports the "USERS" module as
 * finished to the controller and stores the current time in Hawk. A non-200 status or a parse or
 * write failure also reports the module as finished. The only path that skips this call is an
 * empty body.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.dao.UserDAO

import br.com.sollero.core.model.User

import co.metalab.asyncawait.async

import com.bluelinelabs.logansquare.LoganSquare

import com.orhanobut.hawk.Hawk

import retrofit2.Response

internal class SyncUsersResponseHandler(private val controller: SyncController) : (Response<String>) -> Unit {


    override fun invoke(response: Response<String>) {
        if(response.code() != 200){
            controller.moduleFinished("USERS")
        }else {
            async(controller) {
                try {
                    // Without a body the coroutine ends here, before the module is marked finished
                    val json = response.body() ?: return@async
                    val listItems:List<User> = await {LoganSquare.parseList(json,User::class.java)}
                    val dao = UserDAO(controller.context)
                    await { dao.updateTable(listItems) }
                }catch (e:Exception){
                    controller.moduleFinished("USERS")
                    e.printStackTrace()
                    return@async
                }
                try {
                    // This call comes before the timestamp write, so the controller is told the
                    // module is done even if storing the date then fails.
                    controller.moduleFinished("USERS")
                    Hawk.put("users_sync_date", System.currentTimeMillis())
                }catch (e:Exception){
                    controller.moduleFinished("USERS")
                    e.printStackTrace()
                }
            }
        }
    }
}
