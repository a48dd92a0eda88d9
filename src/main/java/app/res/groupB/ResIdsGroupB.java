package app.res.groupB;

public abstract class ResIdsGroupB {
    public static final int resIdLowerA = 2131099982;
    public static final int resIdLowerB = 2131099994;
}
