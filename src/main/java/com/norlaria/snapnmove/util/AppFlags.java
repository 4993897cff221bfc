/*
 * Mutable static state without synchronization; the booleans start false and persist until the
 * process ends.
 */
package com.norlaria.snapnmove.util;

/**
 * Flags shared by the screens for the life of the process.
 */
public class AppFlags {

    public static boolean galleryShown;
    public static boolean flowing;
    public static boolean hasAnimated;
    public static boolean hasQuotesAnimated;
    public static boolean hasUploaded;
    public static boolean entryAnimationSkipped;
    public static boolean initialAnimationSkipped;
    public static boolean firstTransitionSkipped;
    public static boolean entryAnimationSuppressed;
    public static boolean flagThree;
    public static boolean addressToDone;

    /**
     * Starts as "" rather than null, so callers can compare it without a null check.
     */
    public static String comeFrom = "";
}
