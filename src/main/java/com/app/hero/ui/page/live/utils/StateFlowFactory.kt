/*
 * Creates a new MutableSharedFlow of PayloadKind with no replay and no buffer.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.MutableSharedFlow

internal object StateFlowFactory : () -> MutableSharedFlow<PayloadKind> {
    override fun invoke(): MutableSharedFlow<PayloadKind> {
        return MutableSharedFlow()
    }
}
