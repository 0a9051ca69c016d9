package com.umeng.analytics;

/**
 * Stand-in for Umeng's Gender.
 */
public enum Gender {
    Male, Female
}
