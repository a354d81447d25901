package adobe.postgresql.util;

/**
 * Allows multiple producer/consumer access to a shared queue.  The feature
 * of using a poll with a timeout allows the WaitingQueue to be used as
 * a repetitive timer.  The timeout does not set an exact granularity -
 * the poll thread can pre-empt the posting thread and so this timeout
 * value actually corresponds to the *minimum* timeout.
 *
 **/
public class WaitingQueue
{
	private static String footprint = "$Revision$";
	ObjectFifo queue = new ObjectFifo();
	/**
	 * Returned by poll when the timeout expires with nothing queued.
	 */
	public static final Object EMPTY_MARKER = new Object();

	/**
	 * Blocks until an item is present; a queued null is returned as null.
	 */
	public synchronized Object take() throws InterruptedException
	{
		while (queue.isEmpty())
		{
			wait();
		}
		return queue.removeFirst();
	}

	/**
	 * Returns the first item at once if any; otherwise waits at least timeout milliseconds in
	 * total across wakeups and returns EMPTY_MARKER if nothing arrived. A timeout of zero or less
	 * returns EMPTY_MARKER without waiting.
	 */
	public synchronized Object poll(long timeout) throws InterruptedException
	{
		Object retVal = null;

		if (queue.isEmpty() == false)
		{
			retVal = queue.removeFirst();
		}

		else
		{
			long start = System.currentTimeMillis();
			long waited = 0;

			while (waited < timeout)
			{
				wait(timeout - waited);

				if (queue.isEmpty())
				{
					waited = System.currentTimeMillis() - start;
				}
				else
				{
					return (queue.removeFirst());
				}
			}

			retVal = EMPTY_MARKER;
		}

		return (retVal);
	}

	public synchronized boolean isEmpty()
	{
		return (queue.isEmpty());
	}

	public synchronized void put(Object obj)
	{
		queue.add(obj);

		// One item wakes one waiter.
		notify();
	}

	public final void putNull()
	{
		put(null);
	}
}
