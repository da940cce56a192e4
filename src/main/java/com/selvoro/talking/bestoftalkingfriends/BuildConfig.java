package com.selvoro.talking.bestoftalkingfriends;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
