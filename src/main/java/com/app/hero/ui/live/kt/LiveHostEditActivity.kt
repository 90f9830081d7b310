package com.app.hero.ui.live.kt

import androidx.activity.ComponentActivity

/** The host's room editor. */
class LiveHostEditActivity : ComponentActivity()
