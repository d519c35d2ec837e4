/*
 * Holds a static int minimum helper; the private constructor keeps the class from being
 * instantiated.
 */
package com.evlalio.core;

/**
 * Small numeric helpers.
 */
public final class Numbers
{
    private Numbers()
    {
    }

    /**
     * @return the smaller of the two values.
     */
    public static int min(int a, int b)
    {
        return a < b ? a : b;
    }
}
