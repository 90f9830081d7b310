package com.app.hero.common.slot.ui

import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

/** The library calls the slot screen makes, under the names it gives them. */
fun ActionBar.k() = hide()

fun FragmentTransaction.t(containerViewId: Int, fragment: Fragment): FragmentTransaction = replace(containerViewId, fragment)

fun FragmentTransaction.j() = commit()
