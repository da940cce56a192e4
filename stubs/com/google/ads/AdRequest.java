package com.google.ads;

/**
 * Stand-in for the old AdMob SDK's AdRequest, an ad service that is not rebuilt: it asks for nothing.
 */
public class AdRequest {
}
