/*
 * Four int constants with consecutive values, held as static fields of an abstract class.
 */
package radio.core;

public abstract class RadioResourceIds
{
    public static final int resIdOne = 2131824791;
    public static final int resIdTwo = 2131824792;
    public static final int resIdThree = 2131824793;
    public static final int resIdFour = 2131824794;
}
