package com.app.hero.model

/**
 * Where a stream or a guide vocal comes from.
 */
interface Source
