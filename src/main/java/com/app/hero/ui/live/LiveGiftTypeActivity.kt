package com.app.hero.ui.live

import androidx.activity.ComponentActivity

/** The gifts a member received for a song. */
class LiveGiftTypeActivity : ComponentActivity()
