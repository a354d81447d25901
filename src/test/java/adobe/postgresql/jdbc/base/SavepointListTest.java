package adobe.postgresql.jdbc.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Savepoint;

import org.junit.jupiter.api.Test;

/**
 * The connection's savepoint list: releases of the head and of a middle entry keep the rest.
 */
class SavepointListTest {

    @Test
    void releasingHeadOrMiddleKeepsTheOthers() throws Exception {
        BaseConnection conn = new BaseConnection();
        SavepointManager m = new SavepointManager(new BaseExceptions(), conn);
        Savepoint a = m.createSavepoint("a");
        Savepoint b = m.createSavepoint("b");
        Savepoint c = m.createSavepoint(null);
        // a new savepoint of the same name replaces the old one, which is in the middle
        Savepoint b2 = m.createSavepoint("b");
        assertFalse(m.isValid(b, true));
        assertTrue(m.isValid(c, true));
        // An unnamed savepoint is named "SPMN" followed by its id.
        assertEquals("SPMN" + ((BaseSavepoint) c).getSavepointId(), m.getName(c));
        Savepoint d = m.createSavepoint(null);
        // Ids keep rising after b is replaced, so a new savepoint never reuses an old id.
        assertTrue(((BaseSavepoint) d).id > ((BaseSavepoint) b2).id);
        // a non-forward release of the head
        m.release(a, false);
        // c was created after a, yet it stays valid.
        assertTrue(m.isValid(c, true));
        // releaseAll invalidates every entry left, whatever its place in the list.
        m.releaseAll();
        assertFalse(m.isValid(c, true));
        assertFalse(m.isValid(b2, true));
        assertFalse(m.isValid(d, true));
    }
}
