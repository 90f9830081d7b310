/*
 * Runs a countdown of about fifteen seconds for a requested song and publishes it as a nullable
 * view state, where null means nothing is shown. startCountdown launches a coroutine that emits
 * the remaining seconds once per second. When time runs out and state is still present, it
 * dispatches a reset that pauses the live room and clears the state. showError, clearState and
 * each dispatch branch cancel the running job first, so a single countdown coroutine writes the
 * ticking state.
 */
package com.app.hero.ui.page.live.utils

import android.content.Context
import android.os.SystemClock
import com.app.hero.model.LiveSong
import common.Codec
import common.Haptic
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 自定义歌曲倒计时控制器
 */
class LiveCountdownController(
    context: CoroutineContext,
    private val applicationContext: Context,
    private val live: LiveRoomApi,
) : LiveStateSource, CoroutineScope {

    /**
     * Adding Dispatchers.IO keeps the ticking loop, and the reset it dispatches, off the caller's
     * dispatcher whatever context is passed in.
     */
    override val coroutineContext: CoroutineContext = context + Dispatchers.IO

    private val stateFlow = MutableStateFlow<SpecifySingViewState?>(null)
    override val states = stateFlow.asStateFlow()

    private var job: Job? = null
    /**
     * Set on every start, so a restart counts the full duration again; uptime does not advance
     * during deep sleep.
     */
    private var startUptime = 0L

    fun onHook() {}

    fun close() {
        cancel()
        clearState()
    }

    override fun dispatch(action: LiveAction) {
        when (action) {
            LiveAction.ResetAction -> {
                live.pause()
                clearState()
            }
            is LiveAction.ToggleAction -> {
                live.setAutoPlay(action.hd)
                cancelJob()
                // Keeps the song shown but with zero time left; does nothing when no state is
                // present.
                stateFlow.update { it?.copy(remainTime = 0) }
            }
            LiveAction.StopAction -> {
                clearState()
            }
        }
    }

    /**
     * 显示错误提示
     */
    fun showError(song: LiveSong, tips: String) {
        // A countdown still running would tick over the error.
        cancelJob()
        stateFlow.update {
            SpecifySingViewState(song, 0, tips)
        }
    }

    /**
     * 开始倒计时
     */
    fun startCountdown(song: LiveSong) {
        cancelJob()
        startUptime = SystemClock.uptimeMillis()
        val baseState = SpecifySingViewState(song, 0, null)
        job = launch {
            val haptic = if (Codec.hapticMode() == 1) Haptic(4) else null
            try {
                do {
                    val remaining = computeRemainingSeconds()
                    stateFlow.emit(baseState.copy(remainTime = remaining))
                    // With a 15.5 s total the first reading is 15, so the tick fires at 15, 10 and
                    // 5 but never at 0.
                    if (remaining > 0 && remaining % 5 == 0) {
                        haptic?.tick()  // 每 5 秒触发一次
                    }
                    delay(1000L)
                } while (computeRemainingSeconds() > 0 && isActive)
                // 倒计时结束仍处于非空状态则重置
                if (stateFlow.value != null) {
                    dispatch(LiveAction.ResetAction)
                }
            } finally {
                // Releases the haptic even when the job is cancelled during delay.
                haptic?.release()
            }
        }
    }

    /**
     * 清除状态
     */
    fun clearState() {
        cancelJob()
        stateFlow.value = null
    }

    private fun cancelJob() {
        job?.cancel()
        job = null
    }

    private fun computeRemainingSeconds(): Int {
        // 15_500 rather than 15_000 so the first reading truncates to 15, not 14, after a few
        // milliseconds have passed.
        val total = 15_500L
        val elapsed = SystemClock.uptimeMillis() - startUptime
        val remainMs = total - elapsed
        // toSeconds truncates, e.g. 4_999 ms gives 4; max turns any overrun into 0.
        return max(TimeUnit.MILLISECONDS.toSeconds(remainMs).toInt(), 0)
    }

    companion object
}
