package com.app.hero.model

/** The member a gift is given to. */
typealias GiftTarget = Track
