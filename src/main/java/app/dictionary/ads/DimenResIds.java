/*
 * Holds seven integer ids, named as dimension resource ids, in public static fields that are not
 * final.
 */
package app.dictionary.ads;

public abstract class DimenResIds {
    public static int dimenResA = 2132148226;
    public static int dimenResB = 2132148227;
    public static int dimenResC = 2132148228;
    public static int dimenResD = 2132148229;
    public static int dimenResE = 2132148230;
    public static int dimenResF = 2132148231;
    public static int dimenResG = 2132148232;
}
