package app.res.groupA;

public abstract class ResIdsGroupA {
    /**
     * resIdLowerB is exactly resIdLowerA plus one.
     */
    public static final int resIdLowerA = 2131364946;
    public static final int resIdLowerB = 2131364947;
}
