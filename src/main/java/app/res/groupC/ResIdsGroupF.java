package app.res.groupC;

public abstract class ResIdsGroupF {
    public static final int resIdUpperA = 2131363280;
    /**
     * The upper 0 series continues from resIdLowerZ0 (2131365077) and runs in letter order up to
     * resIdUpperZ0 (2131365104).
     */
    public static final int resIdUpperA0 = 2131365078;
    public static final int resIdUpperB = 2131363281;
    public static final int resIdUpperB0 = 2131365079;
    public static final int resIdUpperC = 2131363282;
    public static final int resIdUpperC0 = 2131365080;
    public static final int resIdUpperD = 2131363283;
    public static final int resIdUpperD0 = 2131365081;
    public static final int resIdUpperE = 2131363284;
    public static final int resIdUpperE0 = 2131365082;
    public static final int resIdUpperF = 2131363285;
    public static final int resIdUpperF0 = 2131365083;
    public static final int resIdUpperG = 2131363286;
    public static final int resIdUpperG0 = 2131365084;
    public static final int resIdUpperH = 2131363287;
    public static final int resIdUpperH0 = 2131365085;
    public static final int resIdUpperI = 2131363288;
    public static final int resIdUpperI0 = 2131365086;
    public static final int resIdUpperJ = 2131363739;
    public static final int resIdUpperJ0 = 2131365087;
    public static final int resIdUpperK = 2131363810;
    public static final int resIdUpperK0 = 2131365088;
    public static final int resIdUpperL = 2131363905;
    public static final int resIdUpperL0 = 2131365089;
    public static final int resIdUpperM = 2131363906;
    public static final int resIdUpperM0 = 2131365090;
    public static final int resIdUpperN = 2131363907;
    public static final int resIdUpperN0 = 2131365091;
    public static final int resIdUpperO = 2131363908;
    public static final int resIdUpperO0 = 2131365092;
    public static final int resIdUpperP = 2131363909;
    public static final int resIdUpperP0 = 2131365093;
    public static final int resIdUpperQ = 2131363910;
    public static final int resIdUpperQ0 = 2131365094;
    public static final int resIdUpperR = 2131363911;
    public static final int resIdUpperR0 = 2131365095;
    public static final int resIdUpperS = 2131363912;
    public static final int resIdUpperS0 = 2131365096;
    public static final int resIdUpperT = 2131363913;
    public static final int resIdUpperT0 = 2131365097;
    public static final int resIdUpperU = 2131363914;
    public static final int resIdUpperU0 = 2131365098;
    public static final int resIdUpperV = 2131363915;
    public static final int resIdUpperV0 = 2131365099;
    public static final int resIdUpperW = 2131363916;
    public static final int resIdUpperW0 = 2131365100;
    public static final int resIdUpperX = 2131363917;
    /**
     * 2131365101 is skipped here, so values cannot be derived by adding a letter offset.
     */
    public static final int resIdUpperX0 = 2131365102;
    public static final int resIdUpperY = 2131363918;
    public static final int resIdUpperY0 = 2131365103;
    public static final int resIdUpperZ = 2131364342;
    public static final int resIdUpperZ0 = 2131365104;
    public static final int resIdLowerA = 2131362019;
    /**
     * The lower 0 series starts at 2131365048 and skips 2131365062, 2131365065, 2131365067 and
     * 2131365072.
     */
    public static final int resIdLowerA0 = 2131365048;
    /**
     * The 1 series starts at 2131365106, leaving a gap after resIdUpperZ0, and is consecutive only
     * from A1 to D1.
     */
    public static final int resIdLowerA1 = 2131365106;
    public static final int resIdLowerB = 2131362572;
    public static final int resIdLowerB0 = 2131365049;
    public static final int resIdLowerB1 = 2131365107;
    public static final int resIdLowerC = 2131362758;
    public static final int resIdLowerC0 = 2131365050;
    public static final int resIdLowerC1 = 2131365108;
    public static final int resIdLowerD = 2131362759;
    public static final int resIdLowerD0 = 2131365051;
    public static final int resIdLowerD1 = 2131365109;
    public static final int resIdLowerE = 2131362760;
    public static final int resIdLowerE0 = 2131365052;
    public static final int resIdLowerE1 = 2131365167;
    public static final int resIdLowerF = 2131362761;
    public static final int resIdLowerF0 = 2131365053;
    public static final int resIdLowerF1 = 2131365168;
    public static final int resIdLowerG = 2131362914;
    public static final int resIdLowerG0 = 2131365054;
    public static final int resIdLowerG1 = 2131365989;
    /**
     * Bases H to Z run from 2131363261 to 2131363279, ending one below resIdUpperA.
     */
    public static final int resIdLowerH = 2131363261;
    public static final int resIdLowerH0 = 2131365055;
    public static final int resIdLowerH1 = 2131366408;
    public static final int resIdLowerI = 2131363262;
    public static final int resIdLowerI0 = 2131365056;
    public static final int resIdLowerI1 = 2131366716;
    public static final int resIdLowerJ = 2131363263;
    public static final int resIdLowerJ0 = 2131365057;
    public static final int resIdLowerK = 2131363264;
    public static final int resIdLowerK0 = 2131365058;
    public static final int resIdLowerL = 2131363265;
    public static final int resIdLowerL0 = 2131365059;
    public static final int resIdLowerM = 2131363266;
    public static final int resIdLowerM0 = 2131365060;
    public static final int resIdLowerN = 2131363267;
    public static final int resIdLowerN0 = 2131365061;
    public static final int resIdLowerO = 2131363268;
    public static final int resIdLowerO0 = 2131365063;
    public static final int resIdLowerP = 2131363269;
    public static final int resIdLowerP0 = 2131365064;
    public static final int resIdLowerQ = 2131363270;
    public static final int resIdLowerQ0 = 2131365066;
    public static final int resIdLowerR = 2131363271;
    public static final int resIdLowerR0 = 2131365068;
    public static final int resIdLowerS = 2131363272;
    public static final int resIdLowerS0 = 2131365069;
    public static final int resIdLowerT = 2131363273;
    public static final int resIdLowerT0 = 2131365070;
    public static final int resIdLowerU = 2131363274;
    public static final int resIdLowerU0 = 2131365071;
    public static final int resIdLowerV = 2131363275;
    public static final int resIdLowerV0 = 2131365073;
    public static final int resIdLowerW = 2131363276;
    public static final int resIdLowerW0 = 2131365074;
    public static final int resIdLowerX = 2131363277;
    public static final int resIdLowerX0 = 2131365075;
    public static final int resIdLowerY = 2131363278;
    public static final int resIdLowerY0 = 2131365076;
    public static final int resIdLowerZ = 2131363279;
    public static final int resIdLowerZ0 = 2131365077;
}
