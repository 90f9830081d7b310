/*
 * Shows the private chat screen's header; the host activity decides when to call showUserInfo with
 * the other member's details.
 */
package com.app.hero.ui.page.live.audience

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.app.hero.ui.R
import com.bumptech.glide.Glide
import extensions.loadAvatar
import extensions.loadLevelIcon

/** The private chat with a member ("recUserId"): their name, avatar, level and whether they are online. */
class LivePrivateChatActivity : LivePrivateChatHostActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate runs, so any view lookup the host makes there
        // already finds this layout's views.
        setContentView(R.layout.activity_private_chat)
        super.onCreate(savedInstanceState)
    }

    override fun showUserInfo(isOnline: Boolean, userName: String, userAvatar: String, userLevel: Int) {
        findViewById<TextView>(R.id.user_name).text = userName
        // The online flag only picks which string resource is shown.
        findViewById<TextView>(R.id.online).setText(if (isOnline) R.string.user_online else R.string.user_offline)
        Glide.with(this).loadAvatar(userAvatar, findViewById<ImageView>(R.id.user_avatar))
        Glide.with(this).loadLevelIcon(userLevel, findViewById<ImageView>(R.id.user_level))
    }
}
