/*
 * Runs a SCRAM-SHA-256 exchange with a fixed client nonce and a recorded server-first message, so
 * every client message and the server signature check are deterministic. The failure test checks
 * that two bad inputs are refused with DataException: a changed server signature, and a server
 * nonce that does not extend the client nonce.
 */
package adobe.postgresql.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The SCRAM-SHA-256 example exchange of RFC 7677, section 3.
 */
class ScramSessionTest
{
	private static final String SERVER_FIRST =
		"r=rOprNGfwEbeRWgbNEkqO%hvYDpWUa2RaTCAfuxFIlj)hNlF$k0,s=W22ZaJ0SNY7soEsUEjb6gQ==,i=4096";

	private ScramSession session() throws DataException
	{
		// Passing the nonce in fixes the client messages, and each call builds a fresh session.
		return (new ScramSession("user", "pencil", ScramSession.HashAlgorithm.SHA256, "rOprNGfwEbeRWgbNEkqO"));
	}

	@Test
	void proofAndServerSignatureMatchRfc7677() throws Exception
	{
		ScramSession s = session();
		assertEquals("n,,n=user,r=rOprNGfwEbeRWgbNEkqO",
			new String(s.getClientFirstMessage(), StandardCharsets.UTF_8));
		s.processServerFirst(SERVER_FIRST);
		assertEquals("c=biws,r=rOprNGfwEbeRWgbNEkqO%hvYDpWUa2RaTCAfuxFIlj)hNlF$k0,"
			+ "p=dHzbZapWIk4jUhN+Ute9ytag9zjfMHgsqmmiz7AndVQ=",
			new String(s.getClientFinalMessage(), StandardCharsets.UTF_8));
		s.verifyServerFinal("v=6rriTRBi23WpRR/wtup+mMhUZUn/dB5nLTJRsjl95G4=");
	}

	@Test
	void wrongServerSignatureOrForeignNonceFails() throws Exception
	{
		ScramSession s = session();
		s.processServerFirst(SERVER_FIRST);
		// The result is not used; the call keeps the same order of steps as the successful
		// exchange.
		s.getClientFinalMessage();
		assertThrows(DataException.class,
			() -> s.verifyServerFinal("v=AAAATRBi23WpRR/wtup+mMhUZUn/dB5nLTJRsjl95G4="));
		assertThrows(DataException.class,
			() -> session().processServerFirst("r=otherNonce123,s=W22ZaJ0SNY7soEsUEjb6gQ==,i=4096"));
	}
}
