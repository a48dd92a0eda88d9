/*
 * Map.forEach adapter used by stop. It casts each entry to a type and a listener, then stops that
 * listener's discovery on the stored manager.
 */
package nsd;


import java.util.function.BiConsumer;

final public class StopDiscoveryConsumer implements BiConsumer
{
	public final ServiceDiscoveryManager manager;

	public StopDiscoveryConsumer(final ServiceDiscoveryManager manager)
	{
		super();
		this.manager = manager;
	}

	@Override
	final public void accept(Object serviceType, Object listener)
	{
		String type = (String) serviceType;
		ServiceDiscoveryManager.stopDiscoveryFor(this.manager, type, (NsdDiscoveryListener) listener);
	}
}
