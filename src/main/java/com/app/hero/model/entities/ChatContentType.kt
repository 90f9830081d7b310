package com.app.hero.model.entities

/** What a private chat line holds. */
enum class ChatContentType { TEXT }
