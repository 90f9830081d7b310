/*
 * Holds one user-profile request: its ids, merged tag string, version and result.
 */
package com.app.hero.ui.live.kt

import p5.UserInfo

class QueueTask {

    var status: Int = 0 // 0 未执行，1 执行中，-1 取消执行
    var userId: String = ""
    var roomId: String = ""
    var otherStr: String = ""
    var userInfo: UserInfo? = null
    var version: Int = -1000

}
