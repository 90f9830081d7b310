/*
 * Shows a loading indicator for a lifecycle owner in one of two forms, chosen on each call. When
 * loading is true it shows a non-cancelable dialog; otherwise it shows a lightweight overlay view.
 * Only one form is kept at a time, because each branch tears down the other before showing its
 * own. A form that already exists is reused and only its text is updated. dismiss removes both
 * forms.
 */
package com.app.hero.ui.page.live

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.PixelFormat
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.app.hero.ui.R
import databinding.ViewCreator
import logging.LiveLog
import theming.withTheme
import uikit.buildAlertDialog
import uikit.layoutInflater
import viewkit.removeFromParent

/**
 * Loading 浮层
 * - 模态：使用 Dialog
 * - 非模态：有窗口 token 时通过 WindowManager 添加一个顶层 View，否则添加到当前 Activity 的 content 布局上
 * - 顶层 View 的窗口不获取焦点，也不消费触摸事件
 */
internal class LoadingOverlay(
    private val lifecycleOwner: LifecycleOwner
) : LoaderDialog {

    /**
     * Non-null only while the dialog form is in use; dismissDialog resets it.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Holds the overlay form; its tag tells removeOverlayView how the view was attached.
     */
    private var overlayView: View? = null

    /**
     * The lookup is lazy, so the system service is fetched only when a window-managed overlay is
     * first added or removed.
     */
    private val windowManagerLazy = lazy {
        getContext(lifecycleOwner).getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    override fun showLoading(text: String, loading: Boolean) {
        val context = getContext(lifecycleOwner)
        val textView: TextView? = if (loading) {
            // Dropping the overlay first keeps the two forms from being on screen together.
            removeOverlayView()

            // A dialog that already exists is not rebuilt; repeated loading calls only change its
            // text.
            if (loadingDialog == null) {
                loadingDialog = buildAlertDialog(context, R.style.Live_Theme_Dialog_Loading) {
                    setView(R.layout.live_layout_loading)
                    setCancelable(false)
                }
                loadingDialog?.show()
            }
            loadingDialog?.findViewById<TextView>(R.id.loading_text)
        } else {
            dismissDialog()

            if (overlayView == null) {

                val contextThemed = context.withTheme(R.style.Live_Theme)

                overlayView = ViewCreator.inflate(
                    layoutInflater(contextThemed)
                ).root

                // With a token, the overlay becomes its own panel window; without one, it falls
                // back to the Activity content layout.
                val token = findWindowToken()
                if (token == null) {
                    // The tag marks a view kept out of WindowManager (in the content layout, or
                    // nowhere), so removeOverlayView detaches it from its parent, if any.
                    overlayView!!.tag = true
                    // For an owner that is not an Activity, the view is inflated and kept, but it
                    // is attached nowhere.
                    if (lifecycleOwner is Activity) {
                        lifecycleOwner.window.decorView
                            .findViewById<FrameLayout>(android.R.id.content)
                            .addView(
                                overlayView!!,
                                FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    Gravity.CENTER
                                )
                            )
                    }
                } else {
                    // TYPE_APPLICATION_PANEL must be attached to the parent window through the
                    // token set below. The two flags let focus and touches pass through to the
                    // window underneath.
                    val lp = WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSPARENT
                    ).apply {
                        gravity = Gravity.CENTER
                        this.token = token
                        title = "Loading Window"
                    }
                    getWindowManager().addView(overlayView, lp)
                }
            }
            overlayView?.findViewById<TextView>(R.id.loading_text)
        }

        // An empty text hides the label while the loader itself stays visible.
        textView?.let {
            it.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
            it.text = text
        }
    }

    override fun dismiss() {
        // Any exception is logged, not thrown. If dismissDialog throws, removeOverlayView is
        // skipped for this call.
        try {
            dismissDialog()
            removeOverlayView()
        } catch (e: Exception) {
            LiveLog.error("dismiss", e)
        }
    }

    private fun dismissDialog() {
        loadingDialog?.dismiss()
        // Clearing the field makes the next loading call build a new dialog.
        loadingDialog = null
    }

    private fun removeOverlayView() {
        overlayView?.let { v ->
            if(v.tag == true) {
                v.removeFromParent()
            } else {
                getWindowManager().removeViewImmediate(v)
            }
        }
        // The field is cleared either way, so the next non-loading call inflates a new view.
        overlayView = null
    }

    private fun getWindowManager(): WindowManager =
        windowManagerLazy.value

    private fun findWindowToken(): IBinder? {
        // An Activity supplies its decor view's application window token. A Fragment supplies its
        // view's token, which is null while the view is absent or not attached. Any other owner
        // gets null.
        return when (lifecycleOwner) {
            is Activity -> lifecycleOwner.window.decorView.applicationWindowToken
            is Fragment -> lifecycleOwner.view?.windowToken
            else -> null
        }
    }
}
