/*
 * Declares the loader contract and resolves a context for it. An Activity is its own context, a
 * Fragment gives requireContext, and any other lifecycle owner throws IllegalArgumentException.
 */
package com.app.hero.ui.page.live

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

/** Shows a loading indicator with a text, modal or not, and hides it. */
interface LoaderDialog {
    fun showLoading(text: String, loading: Boolean)
    fun dismiss()
}

/** The context of an Activity or a Fragment owner. */
internal fun getContext(owner: LifecycleOwner): Context = when (owner) {
    is Activity -> owner
    is Fragment -> owner.requireContext()
    else -> throw IllegalArgumentException("only Activity or Fragment can show a loader, current#$owner")
}
