package uikit

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater

fun buildAlertDialog(context: Context, style: Int, build: AlertDialog.Builder.() -> Unit): AlertDialog =
    AlertDialog.Builder(context, style).apply(build).create()

fun layoutInflater(context: Context): LayoutInflater = LayoutInflater.from(context)
