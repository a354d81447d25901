/*
 * Manages one physical connection for a pool and at most one logical handle on it. getConnection
 * creates a handle through DriverHelper.classCreator. The handle calls handleClosed on close and
 * connectionError on failures, and both lead to fireConnectionEvent toward the registered
 * listeners. Between handles, resetConnection rolls back open work and restores auto-commit. The
 * handle field is guarded by this object's monitor, and the listener lists by their own.
 */
package adobe.postgresql.jdbcx.base;

import adobe.jdbc.extensions.ExtPooledConnection;
import adobe.postgresql.jdbc.base.BaseConnection;
import adobe.postgresql.jdbc.base.BaseExceptions;
import adobe.postgresql.jdbc.base.DriverHelper;

import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

/**
 * A physical connection held for a pool. getConnection hands out one logical handle at a time
 * (a new one closes the one before); closing the handle gives the connection back and fires
 * connectionClosed, a fatal error on it fires connectionErrorOccurred.
 */
public class BasePooledConnection implements PooledConnection, ExtPooledConnection {
    private static String footprint = "$Revision$";

    /**
     * The physical connection; null once this pooled connection is closed.
     */
    protected BaseConnection connection;

    protected BaseExceptions exceptions;

    /**
     * The only handle that may use the connection; null when none is out.
     */
    protected BaseConnectionWrapper currentHandle;

    private final List<ConnectionEventListener> listeners = new ArrayList<ConnectionEventListener>();

    private final List<StatementEventListener> statementListeners = new ArrayList<StatementEventListener>();

    public BasePooledConnection() {
    }

    public BasePooledConnection(BaseConnection connection) {
        this.initialize(connection);
    }

    /**
     * Also caches the connection's exceptions object, which stays set after close so later calls
     * can still build their errors.
     */
    public void initialize(BaseConnection connection) {
        this.connection = connection;
        this.exceptions = connection.getExceptions();
    }

    public synchronized java.sql.Connection getConnection() throws SQLException {
        if (this.connection == null || this.connection.isClosed()) {
            throw this.exceptions.createByCode(6150);
        }
        if (this.currentHandle != null) {
            // only the newest handle works
            this.currentHandle.invalidate();
            this.currentHandle = null;
            this.resetConnection();
        }
        this.currentHandle = DriverHelper.classCreator.createConnectionWrapper(this, this.exceptions);
        return this.currentHandle;
    }

    public synchronized void close() throws SQLException {
        if (this.currentHandle != null) {
            this.currentHandle.invalidate();
            this.currentHandle = null;
        }
        BaseConnection c = this.connection;
        // The field is cleared before closing so later calls fail fast even if c.close throws.
        this.connection = null;
        if (c != null) {
            c.close();
        }
    }

    /**
     * Called by a handle's close: the connection goes back to the state of a new handle and the
     * listeners learn it is free.
     */
    void handleClosed(BaseConnectionWrapper handle) throws SQLException {
        synchronized (this) {
            // A stale handle, such as one invalidated by a later getConnection, closes without
            // resetting the connection or firing an event.
            if (handle != this.currentHandle) {
                return;
            }
            this.currentHandle = null;
        }
        // Reset and event happen outside the monitor, so listener callbacks from here do not run
        // while this object is locked.
        try {
            this.resetConnection();
        } catch (SQLException e) {
            // A reset failure is reported to listeners if fatal, and is still thrown to the
            // handle's caller.
            this.connectionError(e);
            throw e;
        }
        this.fireConnectionEvent(null);
    }

    /**
     * Tells the listeners of an error that leaves the physical connection unusable.
     */
    void connectionError(SQLException e) {
        BaseConnection c = this.connection;
        // Non-fatal errors leave the connection with no event, so the pool keeps it.
        if (c != null && c.isFatalError(e)) {
            this.fireConnectionEvent(e);
        }
    }

    private void resetConnection() throws SQLException {
        BaseConnection c = this.connection;
        if (c == null || c.isClosed()) {
            return;
        }
        // Rollback must come first: setting auto-commit to true during a transaction would commit
        // it under JDBC rules.
        if (!c.getAutoCommit()) {
            c.rollback();
            c.setAutoCommit(true);
        }
        c.clearWarnings();
    }

    private void fireConnectionEvent(SQLException e) {
        ConnectionEventListener[] targets;
        synchronized (this.listeners) {
            // Listeners are copied under the list lock, so one may add or remove listeners from
            // its callback without disturbing the loop.
            targets = this.listeners.toArray(new ConnectionEventListener[0]);
        }
        ConnectionEvent event = (e == null) ? new ConnectionEvent(this) : new ConnectionEvent(this, e);
        for (ConnectionEventListener listener : targets) {
            if (e == null) {
                listener.connectionClosed(event);
            } else {
                listener.connectionErrorOccurred(event);
            }
        }
    }

    void fireStatementClosed(PreparedStatement statement) {
        StatementEventListener[] targets;
        synchronized (this.statementListeners) {
            targets = this.statementListeners.toArray(new StatementEventListener[0]);
        }
        StatementEvent event = new StatementEvent(this, statement);
        for (StatementEventListener listener : targets) {
            listener.statementClosed(event);
        }
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    public void addStatementEventListener(StatementEventListener listener) {
        synchronized (this.statementListeners) {
            this.statementListeners.add(listener);
        }
    }

    public void removeStatementEventListener(StatementEventListener listener) {
        synchronized (this.statementListeners) {
            this.statementListeners.remove(listener);
        }
    }

    /**
     * Unlike getConnection, this only checks for close() here, not whether the physical connection
     * has closed.
     */
    private BaseConnection physical() throws SQLException {
        BaseConnection c = this.connection;
        if (c == null) {
            throw this.exceptions.createByCode(6150);
        }
        return c;
    }

    public String getCurrentUser() throws SQLException {
        return this.physical().getCurrentUser();
    }

    public void setCurrentUser(String user) throws SQLException {
        this.physical().setCurrentUser(user);
    }

    public NClob createNClob() throws SQLException {
        return this.physical().createNClob();
    }

    public SQLXML createSQLXML() throws SQLException {
        return this.physical().createSQLXML();
    }
}
