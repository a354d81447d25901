/*
 * Answers searches by loading the characters from start to the end into the ClobCache cache and
 * running a UtilSearchStrategy over that char array. Patterns of one character use
 * SingleCharSearchStrategy, and longer ones use the DefaultSearchStrategy created in the
 * constructor.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.DataException;
import adobe.postgresql.util.DefaultSearchStrategy;
import adobe.postgresql.util.SingleCharSearchStrategy;
import adobe.postgresql.util.UtilSearchStrategy;

import java.sql.SQLException;

// A clob that is searched through its cached characters.
public class SearchableLob extends ClobCache
{
    private static String footprint = "$Revision$";
    private UtilSearchStrategy strategy; 
    
    public SearchableLob(BaseClob internal, BaseExceptions exceptions) 
    {
        super(internal, exceptions);
        this.strategy = new DefaultSearchStrategy();
    }

    @Override
    public long findString(String searchStr, long start) throws SQLException 
    {
        UtilSearchStrategy strategy = this.strategy;
        if (searchStr.length() == 1)
            strategy = new SingleCharSearchStrategy();
        // Cache positions are ints, so larger starts are rejected with 6068.
        if (start > Integer.MAX_VALUE)
			throw this.exceptions.createByCode(6068);
        // Asks for length-(start-1) characters, which reaches the last one: length 10 and start 4
        // ask for 7.
        this.fillCache(start, (int)(this.length()-(start-1)));
        int cacheStart = (int)start;
        char[] toSearch = searchStr.toCharArray();
        try {
			return strategy.search(this.getCacheChars(), toSearch, cacheStart);
		} catch (DataException e) {
			throw this.exceptions.translateException(e);
		}
    }

    @Override
    public boolean supportsSearch() 
    {
        return true;
    }

}
