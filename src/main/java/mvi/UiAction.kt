package mvi

/** An action that a screen hands to its view model. */
interface UiAction
