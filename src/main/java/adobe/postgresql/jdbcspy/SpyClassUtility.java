/*
 * Wraps a driver connection in a dynamic proxy that logs each call with its arguments and result
 * before handing back the real object's answer. The handler invokes the same method on its target
 * by reflection. Statements and metadata returned by a call are wrapped again, with the creating
 * proxy as owner, and result sets go into SpyResultSet, so objects reached through the connection
 * stay logged. Object's equals, hashCode and toString are answered by the proxy itself without
 * logging. A void close on the connection spy, the only spy without an owner, also calls
 * logger.close().
 */
package adobe.postgresql.jdbcspy;

import adobe.postgresql.jdbc.base.BaseConnection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Puts a spy around a connection: every call on it, and on the statements, metadata and result
 * sets it gives, goes to the spy log with its result, then to the driver's object.
 */
public class SpyClassUtility {
    private static String footprint = "$Revision$";

    public static Connection wrap(BaseConnection connection, SpyLoggerForDriver logger) {
        return (Connection) spy(connection, null, logger, "Connection");
    }

    private static Object spy(Object target, Object owner, SpyLoggerForDriver logger, String kind) {
        List<Class<?>> interfaces = new ArrayList<Class<?>>();
        // Walks every superclass because getInterfaces reports only the interfaces declared
        // directly on one class; without this, a target inheriting its JDBC interface could not be
        // cast to it.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (!interfaces.contains(i)) {
                    interfaces.add(i);
                }
            }
        }
        SpyHandler handler = new SpyHandler(target, owner, logger, logger.nextName(kind));
        Object proxy = Proxy.newProxyInstance(SpyClassUtility.class.getClassLoader(),
                interfaces.toArray(new Class<?>[0]), handler);
        // Set after creation because the proxy does not exist yet when the handler is built;
        // spyResult needs it as the owner of child spies.
        handler.proxy = proxy;
        return proxy;
    }

    private static class SpyHandler implements InvocationHandler {
        private final Object target;
        /** the spy that made this one (a statement's connection, a metadata's connection) */
        private final Object owner;
        private final SpyLoggerForDriver logger;
        private final String name;
        Object proxy;

        SpyHandler(Object target, Object owner, SpyLoggerForDriver logger, String name) {
            this.target = target;
            this.owner = owner;
            this.logger = logger;
            this.name = name;
        }

        public Object invoke(Object p, Method method, Object[] args) throws Throwable {
            Object[] arguments = (args == null) ? new Object[0] : args;
            String methodName = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                if (methodName.equals("equals")) {
                    // Equality and hashing use proxy identity, so two spies around the same target
                    // are never equal.
                    return Boolean.valueOf(p == arguments[0]);
                }
                if (methodName.equals("hashCode")) {
                    return Integer.valueOf(System.identityHashCode(p));
                }
                if (methodName.equals("toString")) {
                    return name;
                }
            }
            logger.enter(name, methodName, arguments);
            Object result;
            try {
                // The interface Method works on the target because the target implements every
                // interface the proxy was built from.
                result = method.invoke(target, arguments);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                // The driver's exception is rethrown unwrapped, so callers never see
                // InvocationTargetException; for SQLException, logger.exception supplies the
                // object actually thrown.
                if (cause instanceof SQLException) {
                    throw logger.exception((SQLException) cause);
                }
                logger.exception(cause);
                throw cause;
            }
            if (method.getReturnType() == void.class) {
                logger.result();
                if (owner == null && methodName.equals("close")) {
                    logger.close();
                }
                return null;
            }
            Object spied = spyResult(result, method.getReturnType());
            logger.result(spied);
            return spied;
        }

        private Object spyResult(Object result, Class<?> type) {
            if (result == null) {
                return null;
            }
            // The owning Statement is passed only when this spy wraps a statement; result sets
            // from a metadata spy get null.
            if (result instanceof ResultSet && type == ResultSet.class) {
                return new SpyResultSet((ResultSet) result, (proxy instanceof Statement) ? (Statement) proxy : null, logger);
            }
            // For example, stmt.getConnection() returns the connection spy, not the driver's
            // connection; on the connection spy itself, a result identical to the target maps to
            // the proxy.
            if (type == Connection.class) {
                // the connection a statement or metadata belongs to is this spy's owner
                return (owner != null) ? owner : (result == target ? proxy : result);
            }
            // Matching is by exact declared return type, so each of these checks is independent of
            // the others; any other type is returned without a spy.
            if (type == CallableStatement.class) {
                return spy(result, proxy, logger, "CallableStatement");
            }
            if (type == PreparedStatement.class) {
                return spy(result, proxy, logger, "PreparedStatement");
            }
            if (type == Statement.class) {
                return spy(result, proxy, logger, "Statement");
            }
            if (type == DatabaseMetaData.class) {
                return spy(result, proxy, logger, "DatabaseMetaData");
            }
            return result;
        }
    }
}
