/*
 * Holds static int arrays of attribute ids for styleable lookups; four are written as literal ids,
 * and two reuse arrays from the generated R class.
 */
package com.alvira.datingapp;

import com.appspartner.flirtme.R;

/** Attribute id sets for styleable lookups. */
public final class StyleableAttrs {
    public static final int[] attrSetA = new int[]{2130969301, 2130969312};
    public static final int[] attrSetB = new int[]{2130968969, 2130969395, 2130969457, 2130969516};
    public static final int[] attrSetC = new int[]{2130968921, 2130969226, 2130969425, 2130969467, 2130969468, 2130969469, 2130969470, 2130969471};
    public static final int[] attrSetD = new int[]{2130968704, 2130968825};
    /**
     * Shares the same array object as R.styleable.NetworkImage, so it is not a copy.
     */
    public static final int[] NetworkImage = R.styleable.NetworkImage;
    public static final int[] RoundActionButton = R.styleable.RoundActionButton;
}
