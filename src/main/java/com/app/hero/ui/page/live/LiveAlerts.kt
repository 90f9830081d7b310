package com.app.hero.ui.page.live

import android.app.Activity
import android.app.Dialog
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.FlowCollector
import l1.BaseViewModel
import l1.UiState
import q1.AlertItem
import r6.DialogFactory
import t1.launch
import common.show

/** Resolves a [Context] from either an [Activity] or [Fragment] receiver. */
private fun LifecycleOwner.getContext(): Context = when (this) {
    is Activity -> this
    is Fragment -> requireContext()
    else -> throw IllegalArgumentException("only Activity or Fragment can collectUiState, current#$this")
}

/**
 * Loader
 * créer Loader dialog
 */
fun LifecycleOwner.createLoader(): LoaderDialog = LoadingOverlay(this)

/**
 * Collects the UI state of [viewModel] while at least started: shows toasts and alert dialogs,
 * and shows or hides the loader according to the state's command.
 */
fun LifecycleOwner.collectAlerts(viewModel: BaseViewModel<*, *, *>) {
    this.launch(Lifecycle.State.STARTED) {
        // Created inside the launched block, so the finally below always has this loader to
        // dismiss.
        val loader: LoaderDialog = this@collectAlerts.createLoader()
        // Dialogs currently shown, keyed by alert id
        val alerts: MutableMap<Long, Dialog> by lazy { mutableMapOf<Long, Dialog>() }
        try {
            viewModel.states.collect(object : FlowCollector<UiState> {
                override suspend fun emit(state: UiState) {
                    when (val item = state.item) {
                        is AlertItem.Toast -> {
                            item.message.show()
                            viewModel.dispose(item.id)
                        }

                        is AlertItem.Dialog -> {
                            // Only one dialog per alert id; the entry is dropped once the dialog is dismissed
                            alerts.getOrPut(item.id) {
                                // Throws IllegalArgumentException when the owner is neither an
                                // Activity nor a Fragment; requireContext throws for a Fragment
                                // without a context.
                                DialogFactory.create(getContext(), item.content)
                                .also { dialog ->
                                    dialog.setOnDismissListener {
                                        // Dropping the entry lets a later alert with the same id
                                        // create a new dialog.
                                        alerts.remove(item.id)
                                    }
                                }
                            }
                            viewModel.dispose(item.id)
                        }

                        else -> {}
                    }

                    // Every state sets the loader: a command shows it and no command hides it, so
                    // a state without one hides an earlier loader.
                    state.command?.run {
                        loader.showLoading(message, cancelable)
                    } ?: loader.dismiss()
                }
            })
        } finally { // Hide the loader when collection stops
            // Also runs on cancellation.
            loader.dismiss()
        }
    }
}
