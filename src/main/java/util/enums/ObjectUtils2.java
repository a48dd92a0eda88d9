package util.enums;

import java.util.Arrays;

/**
 * Utility functions for Object operations.
 */
public abstract class ObjectUtils2
{

	/**
	 * Compares two objects that may be null.
	 * 
	 * @param a
	 *            The first object to be compared.
	 * @param b
	 *            The second object to be compared.
	 * 
	 * @return True if the two objects are equal, false otherwise.
	 */
	public static boolean equalsNullable(Object a, Object b)
	{
		// Two nulls are equal, and null versus non-null is not. equals is only called on a
		// non-null a.
		return a == b || (a != null && a.equals(b));
	}

	/**
	 * Calculates hash code for multiple objects.
	 * 
	 * @param objs
	 *            The objects to calculate hash code.
	 * 
	 * @return The hash code for the given objects.
	 */
	public static int hashAll(Object... objs)
	{
		// Argument order matters. No arguments give 1, and a null array gives 0.
		return Arrays.hashCode(objs);
	}
}
