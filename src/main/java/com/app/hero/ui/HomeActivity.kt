package com.app.hero.ui

import androidx.activity.ComponentActivity

/** The app's home screen. */
class HomeActivity : ComponentActivity()
