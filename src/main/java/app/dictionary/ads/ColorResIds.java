/*
 * Holds a fixed table of integer ids, named as color resource ids, in public static fields that
 * the rest of the program reads by name.
 */
package app.dictionary.ads;

/**
 * Declared abstract and with no methods, so the class exists only to hold its static fields.
 */
public abstract class ColorResIds {
    /**
     * The fields are not final, so they are not compile-time constants. They cannot be used as
     * switch case labels, they are read at run time instead of being inlined into callers, and any
     * code can reassign them.
     */
    public static int colorResA = 2131886183;
    public static int colorResA0 = 2131886277;
    public static int colorResA1 = 2131886529;
    public static int colorResB = 2131886184;
    public static int colorResB0 = 2131886278;
    public static int colorResB1 = 2131886530;
    public static int colorResC = 2131886185;
    public static int colorResC0 = 2131886279;
    public static int colorResC1 = 2131886531;
    public static int colorResD = 2131886186;
    public static int colorResD0 = 2131886322;
    public static int colorResD1 = 2131886532;
    public static int colorResE = 2131886190;
    public static int colorResE0 = 2131886323;
    public static int colorResE1 = 2131886533;
    public static int colorResF = 2131886191;
    public static int colorResF0 = 2131886324;
    public static int colorResF1 = 2131886537;
    public static int colorResG = 2131886192;
    public static int colorResG0 = 2131886387;
    public static int colorResG1 = 2131886538;
    public static int colorResH = 2131886195;
    public static int colorResH0 = 2131886391;
    public static int colorResH1 = 2131886539;
    public static int colorResI = 2131886196;
    public static int colorResI0 = 2131886392;
    public static int colorResI1 = 2131886541;
    public static int colorResJ = 2131886197;
    public static int colorResJ0 = 2131886394;
    public static int colorResK = 2131886198;
    public static int colorResK0 = 2131886395;
    public static int colorResL = 2131886199;
    public static int colorResL0 = 2131886396;
    public static int colorResM = 2131886200;
    public static int colorResM0 = 2131886400;
    public static int colorResN = 2131886201;
    public static int colorResN0 = 2131886411;
    public static int colorResO = 2131886206;
    public static int colorResO0 = 2131886412;
    public static int colorResP = 2131886207;
    public static int colorResP0 = 2131886413;
    public static int colorResQ = 2131886208;
    public static int colorResQ0 = 2131886414;
    public static int colorResR = 2131886209;
    public static int colorResR0 = 2131886415;
    public static int colorResS = 2131886210;
    public static int colorResS0 = 2131886416;
    public static int colorResT = 2131886211;
    public static int colorResT0 = 2131886420;
    public static int colorResU = 2131886212;
    public static int colorResU0 = 2131886421;
    public static int colorResV = 2131886214;
    public static int colorResV0 = 2131886422;
    public static int colorResW = 2131886215;
    public static int colorResW0 = 2131886423;
    public static int colorResX = 2131886216;
    public static int colorResX0 = 2131886424;
    public static int colorResY = 2131886217;
    public static int colorResY0 = 2131886425;
    public static int colorResZ = 2131886218;
    public static int colorResZ0 = 2131886433;
    /**
     * Each lowercase letter, a to z, has a plain entry, a 0 entry and a 1 entry.
     */
    public static int colorResa = 2131886080;
    public static int colorResa0 = 2131886219;
    public static int colorResa1 = 2131886434;
    public static int colorResb = 2131886081;
    public static int colorResb0 = 2131886220;
    public static int colorResb1 = 2131886436;
    public static int colorResc = 2131886110;
    public static int colorResc0 = 2131886221;
    public static int colorResc1 = 2131886446;
    public static int colorResd = 2131886111;
    public static int colorResd0 = 2131886223;
    public static int colorResd1 = 2131886478;
    /**
     * The e entries are spelled colorrese, colorrese0 and colorrese1, unlike the colorRes prefix
     * of every other field, so callers must use this exact spelling.
     */
    public static int colorrese = 2131886113;
    public static int colorrese0 = 2131886226;
    public static int colorrese1 = 2131886480;
    public static int colorResf = 2131886120;
    public static int colorResf0 = 2131886228;
    public static int colorResf1 = 2131886481;
    public static int colorResg = 2131886122;
    public static int colorResg0 = 2131886229;
    public static int colorResg1 = 2131886482;
    public static int colorResh = 2131886123;
    public static int colorResh0 = 2131886230;
    public static int colorResh1 = 2131886485;
    public static int colorResi = 2131886126;
    public static int colorResi0 = 2131886231;
    public static int colorResi1 = 2131886493;
    public static int colorResj = 2131886127;
    public static int colorResj0 = 2131886232;
    public static int colorResj1 = 2131886500;
    public static int colorResk = 2131886128;
    public static int colorResk0 = 2131886233;
    public static int colorResk1 = 2131886504;
    public static int colorResl = 2131886129;
    public static int colorResl0 = 2131886235;
    public static int colorResl1 = 2131886507;
    public static int colorResm = 2131886130;
    public static int colorResm0 = 2131886237;
    public static int colorResm1 = 2131886509;
    public static int colorResn = 2131886131;
    public static int colorResn0 = 2131886240;
    public static int colorResn1 = 2131886510;
    public static int colorReso = 2131886140;
    public static int colorReso0 = 2131886243;
    public static int colorReso1 = 2131886511;
    public static int colorResp = 2131886142;
    public static int colorResp0 = 2131886244;
    public static int colorResp1 = 2131886512;
    public static int colorResq = 2131886143;
    public static int colorResq0 = 2131886248;
    public static int colorResq1 = 2131886513;
    public static int colorResr = 2131886144;
    public static int colorResr0 = 2131886249;
    public static int colorResr1 = 2131886514;
    public static int colorRess = 2131886145;
    public static int colorRess0 = 2131886253;
    public static int colorRess1 = 2131886515;
    public static int colorRest = 2131886147;
    public static int colorRest0 = 2131886254;
    public static int colorRest1 = 2131886516;
    public static int colorResu = 2131886148;
    public static int colorResu0 = 2131886257;
    public static int colorResu1 = 2131886517;
    public static int colorResv = 2131886152;
    public static int colorResv0 = 2131886258;
    public static int colorResv1 = 2131886518;
    public static int colorResw = 2131886154;
    public static int colorResw0 = 2131886268;
    public static int colorResw1 = 2131886525;
    public static int colorResx = 2131886155;
    public static int colorResx0 = 2131886273;
    public static int colorResx1 = 2131886526;
    public static int colorResy = 2131886156;
    public static int colorResy0 = 2131886274;
    public static int colorResy1 = 2131886527;
    public static int colorResz = 2131886178;
    public static int colorResz0 = 2131886276;
    public static int colorResz1 = 2131886528;
}
