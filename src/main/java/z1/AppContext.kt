package z1

import common.DeviceInfo

/** What the app tells the backend about itself. */
class AppContext {
    /** The tag that marks this install's requests: its device id. */
    fun requestTag(): String = DeviceInfo.getDeviceId()

    companion object {
        val instance = AppContext()
    }
}
