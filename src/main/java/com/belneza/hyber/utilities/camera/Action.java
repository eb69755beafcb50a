/*
 * Holds two intent action strings for picking one or several items.
 */
package com.belneza.hyber.utilities.camera;

public class Action {
    /**
     * Intent Parameters
     */
    public static final String ACTION_PICK = "luminous.ACTION_PICK";
    public static final String ACTION_MULTIPLE_PICK = "luminous.ACTION_MULTIPLE_PICK";
}
