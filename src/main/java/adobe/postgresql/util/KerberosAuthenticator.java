package adobe.postgresql.util;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * GSSAPI (Kerberos 5) client tokens through the JDK. The credentials come
 * from the JAAS login entry named by the caller, or, without one, from the
 * JDK's default credentials. A plain host name gets the PostgreSQL service
 * name: postgres@host.
 */
public class KerberosAuthenticator
{
	private static String footprint = "$Revision$";

	/**
	 * The GSS-API object identifier of the Kerberos 5 mechanism.
	 */
	private static final String KRB5_MECHANISM = "1.2.840.113554.1.2.2";

	private final GSSContext context;
	private final Subject subject;

	private KerberosAuthenticator(GSSContext context, Subject subject)
	{
		this.context = context;
		this.subject = subject;
	}

	/**
	 * Runs inside Subject.doAs when a login subject exists, so that subject's credentials are
	 * used.
	 */
	private class TokenStep implements PrivilegedExceptionAction<byte[]>
	{
		private final byte[] input;

		TokenStep(byte[] input)
		{
			this.input = input;
		}

		@Override
		public byte[] run() throws GSSException
		{
			return (context.initSecContext(input, 0, input.length));
		}
	}

	public static KerberosAuthenticator create(String principal, String loginConfigName)
		throws DataException
	{
		if (principal == null || principal.isEmpty())
		{
			throw new DataException(1051, "no service principal");
		}
		try
		{
			Subject subject = null;
			// Without a login entry, the subject stays null and getToken calls initSecContext
			// directly.
			if (loginConfigName != null && !loginConfigName.isEmpty())
			{
				LoginContext login = new LoginContext(loginConfigName);
				login.login();
				subject = login.getSubject();
			}
			GSSManager manager = GSSManager.getInstance();
			// A bare host such as "db1" becomes postgres@db1.
			boolean hostBased = principal.indexOf('@') < 0 && principal.indexOf('/') < 0;
			GSSName server = hostBased
				? manager.createName("postgres@" + principal, GSSName.NT_HOSTBASED_SERVICE)
				: manager.createName(principal, principal.indexOf('/') >= 0 ? null : GSSName.NT_HOSTBASED_SERVICE);
			GSSContext context = manager.createContext(server, new Oid(KRB5_MECHANISM), null,
				GSSContext.DEFAULT_LIFETIME);
			// Asks the server to prove its identity as well.
			context.requestMutualAuth(true);
			return (new KerberosAuthenticator(context, subject));
		}
		catch (LoginException e)
		{
			throw new DataException(e, 1051, e.getMessage());
		}
		catch (GSSException e)
		{
			throw new DataException(e, 1051, e.getMessage());
		}
	}

	/**
	 * The next token for the server; in is the server's last token (null at the
	 * start). Returns null once the context is established and nothing is left
	 * to send.
	 */
	public byte[] getToken(byte[] in) throws DataException
	{
		// At the start there is no server token, but initSecContext needs an array, so an empty
		// one is passed.
		final byte[] input = in == null ? new byte[0] : in;
		try
		{
			TokenStep step = new TokenStep(input);
			return (subject == null ? step.run() : Subject.doAs(subject, step));
		}
		catch (GSSException e)
		{
			throw new DataException(e, 1051, e.getMessage());
		}
		catch (PrivilegedActionException e)
		{
			// Unwraps the doAs wrapper so the GSSException becomes the cause.
			throw new DataException(e.getException(), 1051, e.getException().getMessage());
		}
	}
}
