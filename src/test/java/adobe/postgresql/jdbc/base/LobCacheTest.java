package adobe.postgresql.jdbc.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/**
 * The search caches over a Clob and a Blob stay right after a write that grows the value.
 */
class LobCacheTest {

    @Test
    void clobCacheAfterGrowingWrite() throws Exception {
        BaseExceptions ex = new BaseExceptions();
        SearchableLob clob = new SearchableLob(new PagedLob(ex), ex);
        clob.writeChars(1, "abcabc".toCharArray(), 0, 6);
        assertEquals(4, clob.findString("abc", 2));
        clob.writeChars(7, "xyz".toCharArray(), 0, 3);
        assertEquals(7, clob.findString("xyz", 1));
        char[] buf = new char[6];
        clob.readChars(buf, 0, 4, 6);
        assertEquals("abcxyz", new String(buf));
    }

    @Test
    void blobCacheAfterGrowingWrite() throws Exception {
        BaseExceptions ex = new BaseExceptions();
        BlobSearcher blob = new BlobSearcher(new TempBufferBlob(ex, new ByteArrayInputStream(new byte[0])), ex);
        blob.writeBytes(1, new byte[] {1, 2, 3, 1, 2, 3}, 0, 6);
        assertEquals(4, blob.findBytes(new byte[] {1, 2}, 2));
        blob.writeBytes(7, new byte[] {7, 8, 9}, 0, 3);
        assertEquals(7, blob.findBytes(new byte[] {7, 8}, 1));
        byte[] buf = new byte[4];
        blob.readBytes(buf, 0, 6, 4);
        assertArrayEquals(new byte[] {3, 7, 8, 9}, buf);
    }
}
