/*
 * Holds two integer resource identifiers, assigned once in a static initializer.
 */
package app.resources;

public final class ResourceIds {
    public static final int firstResId;
	
    public static final int secondResId;

    static {
        firstResId = 2131427429;
        secondResId = 2131427456;
    }

}
