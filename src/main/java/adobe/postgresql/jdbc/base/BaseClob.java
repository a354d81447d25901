package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.UtilDebug;

import java.sql.SQLException;

/**
 * <code>BaseClob</code> is the abstraction of the storage and access
 * to a clob's data.  This and subclasses of BaseClob are internal
 * interfaces which reduce the number of different conversions needed
 * between the different forms of access and storage and do not directly
 * support the java.sql.Clob interface.
 *
 * Must be subclassed to implement functionality.
 *
 */
public abstract class BaseClob {

    //-- Members
    private static String footprint = "$Revision$";

    /** The exception generator. */
    protected BaseExceptions exceptions;

    /**
     * Constructor.
     *
     * @param exceptions The exception generator.  Must not be null.
     */
    public BaseClob ( BaseExceptions exceptions ) {
        UtilDebug.assertTrue(    "Must supply an exception generator",
                        ( exceptions != null ) );
        this.exceptions = exceptions;
    }

    /**
     * Returns <code>true</code> if the length of this Clob is known;
     * <code>true</code> by default.
     */
    public boolean hasKnownLength (  ) {
        // Subclasses override this when the length cannot be known in advance.
        return true;
    }

    /**
     * Returns <code>true</code> if this object supports
     * {@link #findString}.
     */

    public boolean supportsSearch (  ) {
        // Callers should test this before calling findString, whose default throws.
        return false;
    }

    /**
     * Returns the 1-based position of <code>searchString</code> in this
     * Clob, searching from <code>starting</code>.  Not supported by
     * default.
     *
     * @param searchString
     *      the pattern for which to search
     * @param starting
     *      the location where to start the search
     * @return the position of the pattern
     * @throws SQLException
     *      if searching is not supported or fails
     */

    public long findString ( String searchString, long starting )
                    throws SQLException {
        // Code 6003 is raised whenever a subclass does not override search.
        throw exceptions.createByCode( 6003 );
    }

    /**
     * Returns the current position; 0 by default.
     */

    public long getPosition (  ) {
        // ClobChunker also returns 0.
        return 0;
    }

    /**
     * Reads <code>numCharsToRead</code> characters starting at
     * <code>clobOffset</code> of the Clob into <code>buf</code> at
     * <code>bufOffset</code>.
     *
     * @return the number of characters read
     * @throws SQLException thrown if the requested Chars cannot be read
     *      from the Clob for some reason.
     */

    public abstract int readChars ( char[ ] buf, int bufOffset, long clobOffset,
                                    int numCharsToRead )
        throws SQLException;

    /**
     * Writes <code>numCharsToWrite</code> characters from
     * <code>buf</code> at <code>bufOffset</code> into the Clob starting at
     * <code>clobOffset</code>.
     *
     * @return the number of characters written
     * @throws SQLException if there is an error accessing the Clob.
     */

    public abstract int writeChars ( long clobOffset, char[ ] buf,
                                     int bufOffset, int numCharsToWrite )
        throws SQLException;

    /**
     * Truncate the persistent representation of the Clob to the
     * specified length.
     *
     * @param size
     *      the new maximum number of characters to save in the database
     * @throws SQLException
     *      if there is an error accessing the database
     */

    public abstract void truncate ( long size )
        throws SQLException;

    /**
     * Returns the length of this Clob in characters.
     *
     * @return the number of characters in the Clob.
     * @throws SQLException
     *      if there is an error accessing the Clob.
     */

    public abstract long length (  ) throws SQLException;

    /**
     * Frees the resources held by this Clob.
     *
     * @throws SQLException thrown if any of the Clob's resources cannot
     *      be freed.
     */

    public abstract void close (  ) throws SQLException;

}
