package com.selvoro.game.house;

import com.selvoro.game.AddOnGame;

/**
 * Stand-in for the separate add-on game house: shows its name.
 */
public class GameHouseActivity extends AddOnGame {
}
