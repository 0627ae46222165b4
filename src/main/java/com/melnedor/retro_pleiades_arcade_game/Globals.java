package com.melnedor.retro_pleiades_arcade_game;

/** The name under which GStates reaches the shared GameState. */
final class Globals extends GameState {
}
