/*
 * Holds the animation IDs for six modes, indexed 0 to 5 by array position, for each mode's
 * waiting, listening, talking and two touch states, and maps an ID back to its state by linear
 * search. Piano animations begin at ID 30, and each mode's block is 14 IDs long (44 − 30).
 */
package com.selvoro.talking.bestoftalkingfriends;

public class Animations {
	
	public static final String EXTRA_ANIMATION = "Animation";
	
	public static final int NO_ANIMATION = -1;
	public static final int[] ANIMATION_WAIT = {0, 5, 10, 15, 20, 25};
	public static final int[] ANIMATION_LISTEN = {1, 6, 11, 16, 21, 26};
	public static final int[] ANIMATION_TALK = {3, 7, 12, 17, 22, 27};
	/**
	 * Indexed first by mode, then by the tag of the touched view. For example, mode 1 with tag 1
	 * gives ID 9.
	 */
	public static final int[][] ANIMATION_TOUCH = {{2, 4}, {8, 9}, {13, 14}, {18, 19}, {23, 24}, {28, 29}};
	public static final int[] ANIMATION_PIANO_START = {30, 44, 58, 72, 86, 100};
	
	static boolean isWaitAnimation(int animationID) {
		for (int i : Animations.ANIMATION_WAIT) {
			if (i == animationID)
				return true;
		}
		return false;
	}
	
	static boolean isListenAnimation(int animationID) {
		for (int i : Animations.ANIMATION_LISTEN) {
			if (i == animationID)
				return true;
		}
		return false;
	}
	
	static boolean isTalkAnimation(int animationID) {
		for (int i : Animations.ANIMATION_TALK) {
			if (i == animationID)
				return true;
		}
		return false;
	}
	
	static boolean isTouchAnimation(int animationID) {
		for (int[] touch : Animations.ANIMATION_TOUCH) {
			for (int i : touch) {
				if (i == animationID)
					return true;
			}
		}
		return false;
	}
	
	static boolean isPianoAnimation(int animationID) {
		// Any ID from 30 upward counts as a piano animation, including IDs above the last block
		// start. NO_ANIMATION (-1) and all state IDs return false.
		if (animationID >= Animations.ANIMATION_PIANO_START[0])
			return true;
		else
			return false;
	}
	
}
