package com.selvoro.game.a1to60;

import com.selvoro.game.AddOnGame;

/**
 * Stand-in for the separate add-on game a1to60: shows its name.
 */
public class Start extends AddOnGame {
}
