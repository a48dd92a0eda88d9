package util.enums;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Interface for enums that has a value.
 */
public interface EnumWithValue
{
	/**
	 * Gets the value of the enumeration.
	 *
	 * @return The value of the enumeration.
	 */
	public long getValue();

	// EnumValues
	/**
	 * Helper class for EnumWithValue enums.
	 */
	public abstract static class EnumValues
	{

		/**
		 * Returns first non-null enum instance.
		 *
		 * @param a
		 *            The first enum.
		 * @param b
		 *            The second enum.
		 *
		 * @return If a is not null, returns a; otherwise returns b.
		 */
		@SuppressWarnings("unchecked")
		public static Enum orDefault(Enum a, Enum b)
		{
			// Returns a itself when non-null, otherwise b as is, so two nulls give null.
			return a != null ? a : b;
		}

		/**
		 * Returns the set if it is not null; otherwise, creates and returns an
		 * empty set.
		 *
		 * @param set
		 *            The set.
		 * @param enumClass
		 *            The class of the enum.
		 *
		 * @return If set is not null, returns set; otherwise return an empty
		 *         set.
		 */
		@SuppressWarnings("unchecked")
		public static Set orEmptySet(Set set, Class enumClass)
		{
			// A non-null set is returned as the same instance. Otherwise a new mutable EnumSet is
			// created, which requires enumClass to be an enum class.
			return set != null ? set : EnumSet.noneOf(enumClass);
		}

		/**
		 * Checks if a value mask contains the specified flag value.
		 *
		 * @param valueMask
		 *            The value mask.
		 * @param flag
		 *            The flag.
		 *
		 * @return true if the value mask contains the specified flag value;
		 *         otherwise, false.
		 */
		public static boolean hasFlag(long valueMask, EnumWithValue flag)
		{
			// A flag valued 0 is never found. Any shared bit counts: mask 0b0110 with flag 0b0010
			// gives true.
			return (valueMask & flag.getValue()) > 0;
		}

		/**
		 * Converts a value mask to an enum set.
		 *
		 * @param valueMask
		 *            The value mask.
		 * @param enumClass
		 *            The enum class.
		 *
		 * @return An enum set converted from the value mask.
		 */
		@SuppressWarnings("unchecked")
		public static EnumSet fromValueMask(long valueMask, Class enumClass)
		{
			if (!EnumWithValue.class.isAssignableFrom(enumClass))
				throw new IllegalArgumentException("Can only be used with EnumWithValue enums.");

			// Each constant is tested on its own, so several can match one mask. A multi-bit
			// constant matches if any of its bits is set: mask 0b0100 includes a constant valued
			// 0b0110.
			EnumSet set = EnumSet.noneOf(enumClass);
			for (Object o : enumClass.getEnumConstants())
			{
				Enum e = (Enum) o;
				if (hasFlag(valueMask, (EnumWithValue) e))
				{
					set.add(e);
				}
			}

			return set;
		}

		/**
		 * Converts a set of enum values to value mask.
		 *
		 * @param values
		 *            The enum values.
		 *
		 * @return A value mask converted from the enum values.
		 */
		public static long toValueMask(Collection values)
		{
			// An empty collection yields 0.
			long valueMask = 0;

			for (Object o : values)
			{
				// A null element also fails this check and throws.
				if (!(o instanceof EnumWithValue))
					throw new IllegalArgumentException("Can only be used with EnumWithValue enums.");

				EnumWithValue e = (EnumWithValue) o;
				valueMask |= e.getValue();
			}

			return valueMask;
		}

		/**
		 * Finds an enum by value, or returns the default value if the value is
		 * not found.
		 *
		 * @param value
		 *            The value to lookup.
		 * @param enumClass
		 *            The enum class.
		 * @param defaultValue
		 *            The default value.
		 *
		 * @return The enum instance whose value matches
		 */
		public static EnumWithValue findByValue(long value, Class enumClass, EnumWithValue defaultValue)
		{
			// enumClass must be an enum implementing EnumWithValue. With duplicate values, the
			// first declared constant wins.
			EnumWithValue[] enumValues = (EnumWithValue[]) enumClass.getEnumConstants();
			for (EnumWithValue item : enumValues)
			{
				if (item.getValue() == value)
					return item;
			}

			return defaultValue;
		}

	}
}
