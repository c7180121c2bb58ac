/*
 * Holds two integer ids, named as style resource ids, in public static fields that are not final.
 */
package app.dictionary.ads;

public abstract class StyleResIds {
    public static int styleResA = 2131951618;
    public static int styleResB = 2131951619;
}
