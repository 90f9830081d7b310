package com.app.hero.ui.page.live

import androidx.activity.ComponentActivity

/** The live room screen. */
open class LiveActivity : ComponentActivity()
