package com.selvoro.game.funnysounds;

import com.selvoro.game.AddOnGame;

/**
 * Stand-in for the separate add-on game funnysounds: shows its name.
 */
public class GameFunnySoundsActivity extends AddOnGame {
}
