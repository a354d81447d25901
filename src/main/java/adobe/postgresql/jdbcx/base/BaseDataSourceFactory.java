/*
 * Rebuilds a data source from a JNDI reference. It checks that the reference names a loadable
 * BaseDataSource subclass, creates it through its no-argument constructor, copies each base
 * setting that has an address, then lets the subclass read its own. Returning null for anything
 * else lets the naming system try other factories.
 */
package adobe.postgresql.jdbcx.base;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Makes a data source back from the JNDI reference that BaseDataSource.getReference gave: the
 * class the reference names, the base settings, then the subclass settings
 * (implLoadProperties).
 */
public abstract class BaseDataSourceFactory implements ObjectFactory {
    private static String footprint = "$Revision$";

    /**
     * Restores the subclass settings written by implAddProperties.
     */
    protected abstract void implLoadProperties(Reference ref, BaseDataSource dataSource);

    public Object getObjectInstance(Object refObj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
        if (!(refObj instanceof Reference)) {
            return null;
        }
        Reference ref = (Reference) refObj;
        Class<?> dataSourceClass;
        try {
            // Resolved with Class.forName from this class's loader; an unknown name yields null
            // rather than an error.
            dataSourceClass = Class.forName(ref.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
        if (!BaseDataSource.class.isAssignableFrom(dataSourceClass)) {
            return null;
        }
        // Needs an accessible no-argument constructor; any failure creating the instance
        // propagates out of this method.
        BaseDataSource ds = (BaseDataSource) dataSourceClass.getDeclaredConstructor().newInstance();
        String value;
        if ((value = content(ref, "serverName")) != null) {
            ds.setServerName(value);
        }
        // Numbers are parsed with Integer.parseInt, so a non-numeric address throws
        // NumberFormatException out of this method.
        if ((value = content(ref, "portNumber")) != null) {
            ds.setPortNumber(Integer.parseInt(value));
        }
        if ((value = content(ref, "databaseName")) != null) {
            ds.setDatabaseName(value);
        }
        if ((value = content(ref, "user")) != null) {
            ds.setUser(value);
        }
        if ((value = content(ref, "password")) != null) {
            ds.setPassword(value);
        }
        if ((value = content(ref, "description")) != null) {
            ds.setDescription(value);
        }
        if ((value = content(ref, "dataSourceName")) != null) {
            ds.setDataSourceName(value);
        }
        if ((value = content(ref, "loginTimeout")) != null) {
            ds.setLoginTimeout(Integer.parseInt(value));
        }
        // Runs after the base setters, so subclass code can rely on them being applied.
        implLoadProperties(ref, ds);
        return ds;
    }

    private static String content(Reference ref, String name) {
        RefAddr addr = ref.get(name);
        // Absent addresses give null; the cast assumes String content, as StringRefAddr holds.
        return (addr == null) ? null : (String) addr.getContent();
    }
}
