package nsd;

import androidx.appcompat.app.j_2;

import java.util.function.BiConsumer;

/**
 * Counterpart of StartDiscoveryConsumer. Stops discovery for each service-type key in discoveries.
 */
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
		j_2.a(listener);
		ServiceDiscoveryManager.stopDiscoveryFor(this.manager, type, null);
	}
}
