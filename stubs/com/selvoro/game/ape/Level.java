package com.selvoro.game.ape;

import com.selvoro.game.AddOnGame;

/**
 * Stand-in for the separate add-on game ape: shows its name.
 */
public class Level extends AddOnGame {
}
