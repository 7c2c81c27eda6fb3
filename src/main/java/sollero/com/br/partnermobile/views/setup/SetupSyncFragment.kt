/*
 * Runs the first-sync step of setup. On SYNC_STEP it asks for write-storage permission. If the
 * permission is granted, it shows a spinner, keeps the screen on, starts SynchronizationService
 * with SYNC_MODULE set to FIRST_SYNC and posts SYNC_PERMISSION_GRANTED. SYNC_FINISHED and
 * SYNC_FAILED events hide the spinner, and a failure also shows the event message. When Hawk holds
 * first_sync_finished as true at onStart, the fragment reposts SYNC_FINISHED, hides the spinner,
 * resets the flag and clears the keep-screen-on flag.
 */
package sollero.com.br.partnermobile.views.setup

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import sollero.com.br.partnermobile.services.SynchronizationService
import sollero.com.br.partnermobile.utilities.askPermission
import sollero.com.br.partnermobile.utilities.snack
import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import com.karumi.dexter.Dexter
import com.orhanobut.hawk.Hawk
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SetupSyncFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setup_sync, container, false)
    }


    /**
     * view!! throws if the view does not exist, so this depends on being called only while the
     * fragment's view is created.
     */
    private fun sync() {
        view!!.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        // This flag is cleared only in onStart when first_sync_finished is set, not by the
        // SYNC_FINISHED or SYNC_FAILED handlers.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val intent = Intent(activity, SynchronizationService::class.java)
        intent.putExtra("SYNC_MODULE", "FIRST_SYNC")
        activity?.startService(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SetupBusEvent) {
        if (event.status == SetupBusEvent.Status.SYNC_STEP) {
            // Nothing happens when the callback reports false, so the step stays idle until
            // SYNC_STEP is posted again.
            Dexter.withActivity(activity)
                .askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) { permission ->
                    if(permission) {
                        sync()
                        // Posted after sync() has already asked the activity to start the service.
                        EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.SYNC_PERMISSION_GRANTED))
                    }
                }

        } else if (event.status == SetupBusEvent.Status.SYNC_FINISHED) {
            if (view!!.findViewById<ProgressBar>(R.id.progress) != null)
                view!!.findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
        } else if (event.status == SetupBusEvent.Status.SYNC_FAILED) {
            if (view!!.findViewById<ProgressBar>(R.id.progress) != null) {
                view!!.findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
            }
            // A SYNC_FAILED event must carry a message, or the !! throws NullPointerException.
            activity?.snack(event.message!!)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering before the post below means this fragment also receives its own reposted
        // SYNC_FINISHED. Because onStart runs on the main thread, that event is delivered
        // immediately.
        EventBus.getDefault().register(this)

        val firstSyncFinished = Hawk.get<Boolean>("first_sync_finished", false)
        if (firstSyncFinished) {
            EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.SYNC_FINISHED))
            if (view!!.findViewById<ProgressBar>(R.id.progress) != null) {
                view!!.findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
            }

            // Resetting the flag keeps the repost from happening again on the next onStart.
            Hawk.put("first_sync_finished", false)
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

}
