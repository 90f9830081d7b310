/*
 * Builds a non-cancelable alert dialog with a countdown label and up to three buttons, each of
 * which forwards to the onStart or onGiveUp callback. The binding is assigned inside the builder
 * block, and updateCountdown and the visibility setup both depend on it being set there. After
 * construction, the caller shows the dialog and feeds remaining seconds to updateCountdown. The
 * DialogInterface cancel and dismiss calls go straight to the wrapped dialog.
 */
package com.app.hero.ui.page.live.utils

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import com.app.hero.ui.R
import databinding.SpecifySingBinding
import extensions.bind
import extensions.buildAlertDialog
import extensions.inflater
import model.ImageInfo

internal class FigureCountdownDialog(
    private val figureShow: ImageInfo?,
    private val sptHighDefinition: Boolean,
    private val context: Activity,
    private val remainTime: Int,
    private val onStart: (Boolean) -> Unit,
    private val onGiveUp: () -> Unit,
    private val message: String?,
) : DialogInterface {
    private lateinit var binding: SpecifySingBinding

    /**
     * Skip calls onStart(false), while the optional start button calls onStart(true).
     */
    private fun onSkipClick(clickedView: View) {
        onStart(false)
    }

    private fun onGiveUpClick(clickedView: View) {
        onGiveUp()
    }

    private fun onStartClick(clickedView: View) {
        onStart(true)
    }

    /**
     * The binding is assigned at the start of this block, before any view setup or the first
     * updateCountdown call that reads it.
     */
    private val dialog = buildAlertDialog(context, R.style.Live_Theme_Dialog_Alert) {
        binding = SpecifySingBinding.inflate(context.inflater)
        with(binding) {
            button1.setOnClickListener(::onSkipClick)
            button2.setOnClickListener(::onGiveUpClick)

            if (sptHighDefinition) {
                button1.setText(R.string.specify_start_song_smooth)
                button3.visibility = View.VISIBLE
                button3.setOnClickListener(::onStartClick)
            }
            // A non-empty message switches to a plain prompt layout. That layout hides button3
            // even when sptHighDefinition has just shown it, and it also hides the figure.
            if (message.isNullOrEmpty()) {
                specialTip.visibility = View.GONE
            } else {
                title.setText(R.string.dia_warm_prompt)
                button3.visibility = View.GONE
                figureLayout.visibility = View.GONE
                specialTip.visibility = View.VISIBLE
                specialTip.text = message
                button1.setText(R.string.specify_start_song_go)
                button2.setText(R.string.specify_give_up)
            }
        }
        // The initial label comes from remainTime, so a remainTime of zero or less opens the
        // dialog already in its finished state.
        updateCountdown(remainTime)
        figureShow?.let {
            bind(it, this@FigureCountdownDialog.context, binding.figureLayout)
        }
        setView(binding.root)
        setCancelable(false)
    }

    /**
     * The value is seconds: 5 shows "5s". At zero or below, the text and buttons are hidden
     * instead, and the label keeps its last value.
     */
    fun updateCountdown(timestamp: Int) {
        if (timestamp > 0) {
            binding.text1.text = "${timestamp}s"
        } else {
            // Countdown is over: show the final text and hide the actions
            binding.text2.visibility = View.VISIBLE
            binding.text1.visibility = View.INVISIBLE
            binding.button1.visibility = View.INVISIBLE
            binding.button2.visibility = View.INVISIBLE
            val btn3 = binding.button3
            // Only a visible button3 turns INVISIBLE; one that is GONE stays GONE, so it takes up
            // no space.
            if (btn3.visibility == View.VISIBLE)
                btn3.visibility = View.INVISIBLE
        }
    }

    override fun cancel() {
        dialog.cancel()
    }

    override fun dismiss() {
        dialog.dismiss()
    }

    fun show() {
        dialog.show()
    }
}
