/*
 * Runs the client side of SCRAM-SHA-256 authentication over the message stream, leaving the
 * challenge math to ScramSession. Calls must come in order: start reads the server's mechanism and
 * creates the session, sendClientFirst sends the mechanism and first message, processServerFirst
 * reads the server challenge and answers with the final message, and processServerFinal checks the
 * server's proof. Each DataException from the session is rethrown as SQLException through the
 * connection's exceptions.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.postcore.stream.MessageStream;
import adobe.postgresql.jdbc.postcore.stream.OutputBuffer;
import adobe.postgresql.util.DataException;
import adobe.postgresql.util.ScramSession;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

public class ScramClient {
    private final String user;
    private final String password;
    private final MessageStream stream;
    private ScramSession scram;
    private String mechanism;
    private PostgresConnection connection;

    private static final Charset UTF8 = StandardCharsets.UTF_8;

    public ScramClient(String user, String password, MessageStream stream, PostgresConnection con) {
        this.user = user;
        this.password = password;
        this.stream = stream;
		connection = con;
    }

    public void start() throws SQLException {
        if (!connection.postgreSql) {
            throw connection.exceptions.getException(ErrorMessages.ERROR_7030);
        }

        // Read the SASL authentication mechanism
        String mech = stream.readString();
        // The session is built for SHA-256 only, so the -PLUS name is replaced and the plain name
        // is what sendClientFirst sends back.
        if ("SCRAM-SHA-256-PLUS".equals(mech)) {
            mech = "SCRAM-SHA-256";
        }
        this.mechanism = mech;

        try {
            // A session that cannot be set up fails here through wrapException.
            this.scram = new ScramSession("*", password, ScramSession.HashAlgorithm.SHA256, 24);        } catch (DataException e) {
			throw connection.exceptions.wrapException(e);
        }
    }

    public void sendClientFirst() throws SQLException {
        String	clientFirst = null;
        /*
         * Build the client-first message
         */ 
        try {
            // clientFirst holds the client-first message that is sent next.
            clientFirst = new String(scram.getClientFirstMessage());
        }
        catch (DataException e) {
			throw connection.exceptions.wrapException(e);
        }

        // Send client-first message
        byte[] saslInitData = clientFirst.getBytes(UTF8);
        byte[] mechBytes = mechanism.getBytes(UTF8);
        stream.clearOutput();
        // The 'p' message carries the mechanism as a terminated string, then an int length and the
        // client-first bytes; clearOutput first drops anything left in the output buffer.
        OutputBuffer out = stream.startMessage('p');
        out.write(mechBytes, 0, mechBytes.length);
        out.writeTerminator();
        out.writeInt(saslInitData.length);
        out.write(saslInitData, 0, saslInitData.length);
        stream.flush();
    }

    public void processServerFirst(int length) throws SQLException {
        // The caller supplies length, and exactly that many bytes are read as the server-first
        // message.
        byte[] serverFirst = new byte[length];
        stream.getInput().readFully(serverFirst, 0, length);
        String serverFirstString = new String(serverFirst);

        // Continue challenge-response
		byte[] response = null;
        try {
            scram.processServerFirst(serverFirstString);
            response = scram.getClientFinalMessage();
        }
        catch(DataException e)
        {
			throw connection.exceptions.wrapException(e);
        }
        stream.clearOutput();
        // Unlike the first message, this 'p' message holds only the response bytes, with no
        // mechanism name or length.
        OutputBuffer out = stream.startMessage('p');
        out.write(response, 0, response.length);
        stream.flush();
    }

    public void processServerFinal(int length) throws SQLException {
        byte[] serverFinal = new byte[length];
        stream.getInput().readFully(serverFinal, 0, length);
        String serverFinalString = new String(serverFinal);
        
		try
		{
	        // A failed check is rethrown as SQLException; on success nothing is sent.
	        scram.verifyServerFinal(serverFinalString);
		}
        catch(DataException e)
        {
			throw connection.exceptions.wrapException(e);
        }
    }

    public String getMechanism() {
        return mechanism;
    }
}
