/*
 * Pairs a waiting thread with a target object under a random positive integer id held in a static
 * registry. Another thread that knows only the id can find the entry, fill in the target and wake
 * the waiter. waitForReply blocks on the target's monitor until notifyReady sets the flag or the
 * initialization timeout passes. The flag also covers a notifyReady that happens before the wait
 * begins. Entries stay registered until remove is called.
 */
package adobe.jdbc.broker;

import adobe.jdbc.broker.utilities.LogBuilder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.logging.Level;

// This class is used by the Broker Client and Server side threads
// to wait and be notified when a server becomes available.
//
/////////////////////////////////////////////////////////////////////
//
public class BrokerWaitNotify
{
	private static final SecureRandom idSource = new SecureRandom();
	private static HashMap<Integer, BrokerWaitNotify> registry = new HashMap<Integer, BrokerWaitNotify>();
	
	/**
	 * Field initializers run before the constructor body, so the id exists before the entry is
	 * registered.
	 */
	Integer id = allocateId();
	Object target;
	boolean notified;
	
	public BrokerWaitNotify( Object target )
	{
		this.target = target;
		
		synchronized( registry )
		{
			registry.put(id, this);
		}
	}
	
	private synchronized int allocateId()
	{
		synchronized( registry )
		{
			int candidate;
			do
			{
				// nextInt yields 0 to Integer.MAX_VALUE minus 1, so adding 1 gives 1 to
				// Integer.MAX_VALUE without overflow; ids already registered are drawn again.
				candidate = idSource.nextInt( Integer.MAX_VALUE ) + 1;
			}
			while( registry.containsKey( candidate ) );
			return candidate;
		}
    }
	
	public Integer getId()
	{
		return id;
	}
	
	public static BrokerWaitNotify find(int id)
	{
		synchronized( registry )
		{
			return registry.get(id);
		}
	}
	
	public static BrokerWaitNotify remove(int id)
	{
		synchronized( registry )
		{
			return registry.remove(Integer.valueOf(id));
		}
	}
	
	public void setTarget( Object target )
	{
		this.target = target;
	}
	
	// Returns the target object so the caller can
	// read the information set on it while waiting.
	//
	public Object getTarget()
	{
		return target;
	}
		
	public void waitForReply( LogBuilder logger )
	{
		synchronized( target )
		{
			int interruptCount = 0;
			// The wait repeats after spurious wakeups or interrupts until the flag is set or the
			// deadline passes.
			long deadline = System.currentTimeMillis() + Broker.serverInitializationTimeout;
			while( !notified && System.currentTimeMillis() < deadline )
			{
				try
				{
					target.wait( Broker.serverInitializationTimeout );
				}
				catch( InterruptedException e )
				{
					if( Thread.interrupted() )
					{
						// With a 30000 ms timeout, the second interrupt logs 30 * 2 = 60 seconds.
						int timeout = Broker.serverInitializationTimeout / 1000;
						timeout *= ++interruptCount;
						if( logger.isInfo() )
						{
							logger.begin( "Still waiting (" + timeout + " secs) for Data Server initial reply" );
							logger.log( Level.INFO, "BrokerWaitNotify.doWait" );
						}
					}
				}
			}
		}
	}
	
	public void notifyReady()
	{
		synchronized( target )
		{
			// The flag is set under the target's monitor, so a waiter that starts later returns
			// without waiting.
			notified = true;
			target.notifyAll();
		}		
	}
}
