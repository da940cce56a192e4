package com.selvoro.game.reaction;

import com.selvoro.game.AddOnGame;

/**
 * Stand-in for the separate add-on game reaction: shows its name.
 */
public class Level extends AddOnGame {
}
