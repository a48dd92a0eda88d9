/*
 * Holds three integer id constants in an abstract holder class.
 */
package res.ids;

public abstract class ResourceIds {

    public static final int stringIdFirst = 2131828944;
    public static final int stringIdSecond = 2131828951;
    public static final int stringIdThird = 2131828953;

}
