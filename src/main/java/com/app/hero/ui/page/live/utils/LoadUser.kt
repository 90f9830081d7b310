/*
 * Resolves a user entry to a Track through updateUserInfo, which may return null.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.Track
import w1.UserEntry

suspend fun loadUser(sdk: OkeLiveSdk, entry: UserEntry): Track? {
    return sdk.updateUserInfo(entry.header.uid, entry.info)
}
