package com.app.hero.model

/**
 * Codes are strings and not in numeric order. Lookups go by value, so each value must stay unique.
 */
enum class MessageType(val value: String) {
    /**未知消息**/
    UNKNOWN("-10000"),

    /**系統通知**/
    SYSTEM("0"),

    /**文字**/
    TEXT("1"),

    /**禮物通知**/
    GIFT("2"),

    /**汽車進入訊息**/
    CAR("5"),

    /**私信**/
    PRIVATE_CHAT("4"),

    /**抽獎結果**/
    LOTTERY_RESULT("9"),

    /**禁言**/
    MUTE("10"),

    /**LEVEL_UP**/
    LEVEL_UP("-2"),

    /**登麦类型**/
    PLAY_STATUS("10000"),

    /**IOS汽车消息**/
    CAR_TITLE_IOS("12"),

    /**专属汽车消息**/
    CAR_TITLE("13"),


    /**房间氛围礼物消息**/
    ROOM_DECORATE_BG("17"),
    /**奖池**/
    LOTTERY("15"),
    /**AI对话消息**/
    AI_QA("20"),
    /**lv消息**/
    PRIORITY("-1000"),
    ;

    /** The room router's names for some of the types. */
    companion object {
        val CHAT get() = TEXT
        val DECORATE get() = ROOM_DECORATE_BG
        val LM get() = PLAY_STATUS
    }
}
