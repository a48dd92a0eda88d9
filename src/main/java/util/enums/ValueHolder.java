package util.enums;

/**
 * The object holds a value.
 */
public interface ValueHolder
{

	public abstract Object getData();

	
	/**
	 * Adds a name alongside the held data.
	 */
	public interface NamedValueHolder extends ValueHolder
	{
		public String getName();
	}
}
