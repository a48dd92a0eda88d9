package app.res.groupC;

public abstract class ResIdsGroupE {
    /**
     * Same value as ResIdsGroupC.resIdLowerB.
     */
    public static final int resIdLowerA = 2131168835;
    public static final int resIdLowerB = 2131168999;

}
