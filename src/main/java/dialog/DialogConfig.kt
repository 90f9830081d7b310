package dialog

import androidx.annotation.StringRes

/** An alert dialog that a view model asks the screen to show: its texts and what confirming does. */
data class DialogConfig(
    @StringRes val titleRes: Int = 0,
    @StringRes val msgRes: Int = 0,
    @StringRes val cancelTextRes: Int = 0,
    @StringRes val confirmTextRes: Int = 0,
    val content: String? = null,
    @StringRes val positiveText: Int = 0,
    val onConfirm: (() -> Unit)? = null,
)
