package adobe.jdbc.broker.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketUtils {

    /**
     * Closes the streams and then the socket. Any of them may be null; close errors are ignored
     * because the connection is being dropped anyway.
     */
    public static void close(Socket socket, InputStream in, OutputStream out) {

        // Streams are closed before the socket. Each close has its own try, so a failure on one
        // still lets the others run.
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
