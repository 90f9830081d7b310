/*
 * A base room screen holding a lateinit binding that subclasses must assign before reading it.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.context.BaseActivity

/** A room screen with its view binding. */
abstract class LiveBindingActivity<B : androidx.viewbinding.ViewBinding> : BaseActivity() {
    lateinit var binding: B
}
