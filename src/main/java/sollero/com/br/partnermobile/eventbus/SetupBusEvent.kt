/*
 * Reports the progress of setup steps over the event bus. Status is fixed at construction, and the
 * poster sets message and isManual afterwards.
 */
package sollero.com.br.partnermobile.eventbus

class SetupBusEvent (val status: Status) {
    enum class Status {
        IP_STEP,
        IP_VALID,
        IP_INVALID,
        KEY_STEP,
        KEY_VALID,
        KEY_INVALID,

        SYNC_STEP,
        SYNC_PERMISSION_GRANTED,
        SYNC_FINISHED,
        SYNC_FAILED,

        AUTH_STEP,
        AUTH_SUCCESS,
        AUTH_FAILED,
    }

    var message: String? = null
    var isManual: Boolean = false
}
