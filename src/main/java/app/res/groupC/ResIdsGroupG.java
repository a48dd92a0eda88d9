package app.res.groupC;

public abstract class ResIdsGroupG {
    /**
     * ResIdsGroupD holds these same two values under the same names.
     */
    public static final int resIdLowerA = 2131886337;
    public static final int resIdLowerB = 2131887035;

}
