package adobe.postgresql.jdbc.base;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * Tracks a connection's savepoints as a doubly linked list from first to last, with ids ascending.
 */
final class SavepointManager
{
    private static String footprint = "$Revision$";

    /**
     * Cached copy of the exceptions object.
     */
    private BaseExceptions exceptions;

    /**
     * Cached copy of the connection object.
     */
    private BaseConnection connection;


    /**
     * Local copy of the first savepoint in this connection's list of savepoints.
     */
    private BaseSavepoint first;

    /**
     * Local copy of the last savepoint in this connection's list of savepoints.
     */
    private BaseSavepoint last;

    /**
     * The next savepoint id to use.  This is a counter that gets incremented
     * each time a savepoint is created.
     */
    int nextId = 0;

    /**
     * Creates the savepoint manager, and assigns it to a connection.
     * @param inExceptions An exception factory.
     * @param inConnection The Connection that this manager will work on.
     */
    SavepointManager( BaseExceptions inExceptions, BaseConnection inConnection )
    {
        exceptions = inExceptions;
        connection = inConnection;
    }


    /**
     * Creates a savepoint.
     * @param savepointName The name of the savepoint, or null for no name.
     */
    Savepoint createSavepoint( String savepointName )
    {
        // Creating a savepoint with an existing name (compared case-insensitively) releases the
        // older one first, so each name appears only once in the list.
        releaseByName( savepointName );
        BaseSavepoint result = new BaseSavepoint();
        result.exceptions = exceptions;
        result.owner = connection;
        // Ids start at 0 and are reused after a release, because release resets nextId to the
        // released id.
        result.id = nextId++;
        result.savepointName = savepointName;

        if( first == null )
            first = result;

        if( last != null )
        {
            last.next = result;
            result.previous = last;
        }

        last = result;
        return result;
    }


    /**
     * Releases the specified savepoint.  If the forward parameter is true, this
     * method also recursively releases all savepoints that follow this savepoint.
     */
    void release( Savepoint savepoint, boolean forward )
    {
        BaseSavepoint sp = (BaseSavepoint)savepoint;
        if( sp == null )
            return;

        // Releasing the head moves first on to the next savepoint.
        if( first == sp )
            first = sp.next;

        // A forward release (or of the last one) resets the id counter
        // to sp.id and ends the list before sp.
        if( last != null && last.id >= sp.id && ( forward || last == sp ) )
        {
            nextId = sp.id;
            last = sp.previous;
        }

        sp.released = true;
        if( sp.previous != null )
            sp.previous.next = sp.next;

        if( sp.next != null )
            sp.next.previous = sp.previous;

        // next is captured before the links are cleared so that the recursion can continue down
        // the list.
        BaseSavepoint next = sp.next;
        sp.next = null;
        sp.previous = null;

        if( forward )
            release( next, true );
    }


    /**
     * Releases all savepoints associated with this connection.
     */
    void releaseAll()
    {
        if( this.first != null )
            release( this.first, true );
    }


    /**
     * Finds the savepoint with the specified name and releases it.
     */
    private void releaseByName( String name )
    {
        // The search runs from last back to first, so the newest matching name is released.
        for( BaseSavepoint sp = last; sp != null; sp = sp.previous )
        {
            if( sp.savepointName != null && sp.savepointName.equalsIgnoreCase( name ) )
            {
                release( sp, false );
                return;
            }
        }
    }


    /**
     * Returns the SQL name of the specified savepoint.  Unnamed savepoints
     * get a name generated from their id.
     */
    String getName( Savepoint savepoint )
        throws SQLException
    {
        BaseSavepoint sp = (BaseSavepoint)savepoint;
        // Unnamed savepoints get names such as "SPMN3" for id 3. Because ids are reused, a later
        // savepoint can end up with the same generated name.
        if( sp.savepointName == null )
            return( "SPMN" + Integer.toString( sp.id ) );
        else
            return sp.savepointName;
    }


    /**
     * Find the savepoint for a name.
     * @param name The savepoint name, compared case-insensitively.
     * @return Returns the savepoint, or null if none was found.
     */
    Savepoint findSavepoint( String name )
    {
        for( BaseSavepoint sp = last; sp != null; sp = sp.previous )
        {
            if( sp.savepointName != null && sp.savepointName.equalsIgnoreCase( name ) )
            {
                return( sp );
            }
        }
        return( null );
    }


    /**
     * Checks the validity of a savepoint.
     * @param savepoint The savepoint to be validated.
     */
    boolean isValid( Savepoint savepoint, boolean include )
    {
        // Savepoint objects from other implementations are always reported as valid. The include
        // flag adds the check that the savepoint has not been released.
        if( savepoint instanceof BaseSavepoint )
        {
            BaseSavepoint sp = (BaseSavepoint)savepoint;
            if( sp.owner != connection )
                return false;
            if( include && sp.released )
                return false;
        }

        return true;
    }

}
