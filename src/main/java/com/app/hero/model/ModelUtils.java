/*
 * Empty final class: it declares no fields, constructors or methods.
 */
package com.app.hero.model;

public final class ModelUtils {}
