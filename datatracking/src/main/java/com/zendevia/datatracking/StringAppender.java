package com.zendevia.datatracking;

/**
 * Appends a string and a character to the builder and returns the builder's full contents.
 */
public abstract class StringAppender {
    public static String appendWithChar(StringBuilder stringBuilder, String str, char charToAppend) {
        // The caller's builder keeps the appended text, so earlier contents appear in the result.
        return stringBuilder.append(str).append(charToAppend).toString();
    }
}
