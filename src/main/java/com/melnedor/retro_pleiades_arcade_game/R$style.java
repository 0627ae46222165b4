/*
 * Empty final class; its private constructor stops other classes creating instances.
 */
package com.melnedor.retro_pleiades_arcade_game;

public final class R$style {    private R$style() {}}
