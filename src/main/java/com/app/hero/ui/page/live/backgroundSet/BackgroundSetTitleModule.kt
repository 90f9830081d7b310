/*
 * Holds the background picker screen: the activity fills a radio group from its view model's state
 * and sends the chosen index back as an ApplyBackground intent, and the screen finishes once the
 * view model calls onComplete.
 */
package com.app.hero.ui.page.live.backgroundSet

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import com.app.hero.ui.page.live.collectAlerts
import databinding.ActivityBackgroundSetBinding
import lifecycleext.launchWhen

/** The view-model key of the background picker's view model. */
object BackgroundSetTitleModule {
    @JvmStatic
    fun title() = "com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetViewModel"
}

/** The room's background picker: the room's backgrounds with its current one chosen; applying one sets it for the room. */
class LiveBackgroundSetActivity : BackgroundSetHiltActivity<ActivityBackgroundSetBinding>() {
    private val viewModel: LiveBackgroundSetViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBackgroundSetBinding.inflate(layoutInflater)
        setContentView(binding.root)
        collectAlerts(viewModel)
        binding.apply.setOnClickListener {
            // With nothing checked the id is -1, the lookup gives null and indexOfChild returns
            // -1, so no intent is sent.
            val index = binding.backgrounds.indexOfChild(binding.backgrounds.findViewById(binding.backgrounds.checkedRadioButtonId))
            if (index >= 0) viewModel.dispatch(BackgroundSetIntent.ApplyBackground(index) { finish() })
        }
        launchWhen(Lifecycle.State.STARTED) {
            viewModel.viewState.collect { state ->
                binding.tips.text = state.chatMsgItem.text
                // Each state rebuilds the group from scratch, so the button order always matches
                // decorateBg.items and a child's index equals its item's index.
                binding.backgrounds.removeAllViews()
                state.decorateBg.items.forEachIndexed { index, item ->
                    binding.backgrounds.addView(RadioButton(this@LiveBackgroundSetActivity).apply {
                        // RadioGroup checks buttons by id, so each new button needs an id of its
                        // own.
                        id = View.generateViewId()
                        text = item.name
                    })
                    // The button is checked right after it is added; an initialPage outside the
                    // list leaves nothing checked.
                    if (index == state.initialPage) binding.backgrounds.check(binding.backgrounds.getChildAt(index).id)
                }
            }
        }
    }
}

/** What the background picker asks of its view model. */
sealed interface BackgroundSetIntent {
    class ApplyBackground(val index: Int, val onComplete: () -> Unit) : BackgroundSetIntent
}
