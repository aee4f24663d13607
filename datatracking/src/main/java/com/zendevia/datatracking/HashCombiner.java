package com.zendevia.datatracking;

public abstract class HashCombiner {
    // Adds value1 to the string's hash code and scales the sum by multiplier
    public static int combineHash(String str, int value1, int multiplier) {
        // Integer overflow wraps silently, and a null str throws NullPointerException.
        return (str.hashCode() + value1) * multiplier;
    }
}
