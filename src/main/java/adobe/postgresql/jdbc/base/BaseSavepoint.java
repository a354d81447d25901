package adobe.postgresql.jdbc.base;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * Entries form a doubly linked list kept by SavepointManager in order of creation, which is also
 * ascending id order.
 */
public final class BaseSavepoint
    implements Savepoint
{
    private static String footprint = "$Revision$";

    /**
     * Exception factory.
     */
    BaseExceptions exceptions;

    /**
     * The savepoint's owner
     */
    Object owner;

    /**
     * Id of this savepoint.
     */
    int id;

    /**
     * Name of this savepoint.  In case of savepoints with no name, the name
     * is null.
     */
    String savepointName;

    /**
     * Flag indicating whether the savepoint has been released.
     */
    boolean released = false;

    /**
     * The savepoint that precedes this one in the list.
     */
    BaseSavepoint previous;

    /**
     * The savepoint that follows this one in the list.
     */
    BaseSavepoint next;


    /**
     * Returns this savepoint's id.
     */
    @Override
    public int getSavepointId()
        throws SQLException
    {
        // Under the Savepoint contract a savepoint is either named or identified by its id; asking
        // a named one for its id fails with 6080, and an unnamed one fails with 6081 for its name.
        if( savepointName != null )
        {   // This is a NAMED savepoint.  getSavepointId() throws an exception.
            throw exceptions.createException( 6080 );
        }
        else return id;
    }
    

    /**
     * Returns this savepoint's name.
     */
    @Override
    public String getSavepointName()
        throws SQLException
    {
        if( savepointName == null )
        {
            throw exceptions.createException( 6081 );
        }
        else
            return savepointName;
    }

}
