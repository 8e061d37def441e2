package com.hd.fashion.videosong.dpstatus.storyvideo.validation;

/**
 * Package-private helpers that stop on a failed argument check, each throwing a different
 * unchecked type.
 */
class Preconditions {
    /**
     * Validate that the specified argument condition is <code>true</code>; otherwise
     * throwing an {@link AssertionError} with the specified message. This method is useful when
     * performing argument validation, as illustrated in the following example.
     * <pre>
     * Preconditions.checkTrue(age > 0, "You must be positive!");
     * </pre>
     *
     * @param expression   the boolean expression to check
     * @param errorMessage the detailed error message if check failed
     */
    public static void checkTrue(boolean expression, String errorMessage) {
        // An AssertionError is thrown here, not an Exception, so handlers that catch only
        // Exception will not stop it.
        if (!expression) {
            throw new AssertionError(errorMessage);
        }
    }

    /**
     * Validate that the specified reference argument is not <code>null</code>; otherwise
     * throwing an exception with the specified message. This method is useful when
     * performing argument validation.
     *
     * @param reference    the object reference to check for nullity
     * @param errorMessage the detailed error message if check failed
     * @param <T>          the type of the reference
     * @return the non-<code>null</code> reference that was validated
     * @throws IllegalArgumentException if <code>reference</code> is <code>null</code>
     */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            // The message is built as the given name plus " should not be null!", so callers pass
            // a name, not a sentence.
            throw new IllegalArgumentException(errorMessage + " should not be null!");
        }

        // Returning the checked value lets a caller check and assign in one expression.
        return reference;
    }
}
