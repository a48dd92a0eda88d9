package app.res.groupB;

public abstract class ResIdsGroupC {
    public static final int resIdLowerA = 2131168745;
    /**
     * Same value as ResIdsGroupE.resIdLowerA.
     */
    public static final int resIdLowerB = 2131168835;
    public static final int resIdLowerC = 2131168924;
    public static final int resIdLowerD = 2131169021;
}
