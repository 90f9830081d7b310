/*
 * Hosts one activity-result request in a dialog fragment that doesn't dim the screen. launch()
 * stores the callback, input and options and then shows the fragment. The coroutine started in
 * init then registers the contract with this fragment as receiver and fires the request. The
 * result is passed on, and the fragment dismisses itself.
 */
package com.app.hero.ui.page.live.utils

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

class ResultLauncherDialog<I, O>(contract: ActivityResultContract<I, O>) : DialogFragment(), ActivityResultCallback<O> {
    private var callback: ActivityResultCallback<O>? = null
    private var options: ActivityOptionsCompat? = null
    private var input: I? = null

    init {
        // 创建后注册结果启动器，并以当前对话框作为回调立即发起请求
        lifecycleScope.launchWhenCreated {
            // Waits for CREATED, which follows show() in launch(), so input and options are set by
            // then.
            registerForActivityResult(contract, this@ResultLauncherDialog).launch(input as I, options)
        }
    }

    override fun onActivityResult(result: O) {
        callback?.onActivityResult(result)
        // Allowing state loss avoids an exception when the result arrives after the host has saved
        // its state.
        dismissAllowingStateLoss()
    }

    fun launch(fragmentManager: FragmentManager, input: I, options: ActivityOptionsCompat? = null, callback: ActivityResultCallback<O>) {
        this.callback = callback
        this.options = options
        this.input = input
        show(fragmentManager, TAG)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val onCreateDialog = super.onCreateDialog(savedInstanceState)
        onCreateDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        return onCreateDialog
    }

    companion object {
        private const val TAG = "UniversalResultLauncher"
    }
}
