/*
 * Chains string appends on one StringBuilder and gives back the text through toString.
 */
package com.zj.adx.sdk.text;

/**
 * A StringBuilder that starts with the given text; append returns the same builder.
 */
public class TextBuilder {

    /**
     * Public, so callers may also append to it directly; both paths change the same text.
     */
    public final StringBuilder builder;

    public TextBuilder(String start) {
        builder = new StringBuilder(start);
    }

    /**
     * Does the same as the constructor, for use in call chains.
     */
    public static TextBuilder create(String start) {
        return new TextBuilder(start);
    }

    /**
     * A null value is written as "null", as StringBuilder does.
     */
    public TextBuilder append(String value) {
        builder.append(value);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
