/*
 * Holds room message display toggles, and its companion RoomMsgSetStore persists one boolean
 * switch per message type in SpStore. Types 100 and 101 are read from the Codec config instead,
 * where a value of 1 means on. loadSetting and observeSetting share the same keys and defaults.
 */
package com.app.hero.ui.page.live.utils

import common.Codec
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import prefs.SpStore
import v4.ContentFormatter

data class RoomMsgSet(
    var enter: Boolean = true,
    var honor: Boolean = false,
    var luckyStar: Boolean = true,
    var redEnvelop: Boolean = true,
    var carPrompt: Boolean = true,
    var carEffect: Boolean = true,
) {
    /** Whether the song car and the room notice are shown. */
    var songCarEnabled: Boolean = true
    /**
     * These two body properties sit outside the primary constructor, so the data class equals,
     * hashCode, copy and toString ignore them.
     */
    var roomNoticeEnabled: Boolean = true

    companion object RoomMsgSetStore {
        /**
         * For example, type 7 maps to "key_room_msg_set_7".
         */
        private fun settingKey(type: Int): String {
            return "key_room_msg_set_$type"
        }

        /**
         * This default applies only when nothing is stored. Types 100 and 101 never reach it
         * through load or observe, because those branches read the config first.
         */
        private fun isSettingEnabled(type: Int): Boolean {
            return when (type) {
                100, 101 -> true
                102 -> false
                else -> 1 == ContentFormatter.defaultSwitch(type)
            }
        }

        // As observeSetting: 100 and 101 come from the Codec config, the rest from local storage.
        fun loadSetting(type: Int): Boolean {
            return when (type) {
                100 -> Codec.getConfig().getMsgSwitch100() == 1
                101 -> Codec.getConfig().getMsgSwitch101() == 1
                else -> SpStore.get(settingKey(type), isSettingEnabled(type))
            }
        }

        fun saveSetting(type: Int, value: Boolean) {
            SpStore.put(settingKey(type), value)
        }

        // 100、101 取自 Codec 配置，其余读本地存储
        fun observeSetting(type: Int): Flow<Boolean> {
            return when (type) {
                // For 100 and 101, the flow emits a single snapshot and completes, so later config
                // changes are not seen. Other types follow SpStore.observe.
                100 -> flowOf(Codec.getConfig().getMsgSwitch100() == 1)
                101 -> flowOf(Codec.getConfig().getMsgSwitch101() == 1)
                else -> SpStore.observe(settingKey(type), isSettingEnabled(type))
            }
        }
    }
}
