package com.app.hero.ui.page.live

/**
 * 错误消息
 */
internal suspend fun LiveErrorHandler(model: LiveViewModel, b: Throwable?) = model.handleError(b, true)
