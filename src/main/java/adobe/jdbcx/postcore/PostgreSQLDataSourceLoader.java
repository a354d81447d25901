/*
 * Restores PostgreSQLDataSource settings from a JNDI Reference built by
 * PostgreSQLDataSource.implAddProperties, looking up each address by name and decoding its text
 * into the matching field. Most values are assigned directly to the package-private fields, and a
 * few go through setters. An absent address leaves its field at the value it already had.
 */
package adobe.jdbcx.postcore;

import adobe.postgresql.jdbcx.base.BaseDataSource;
import adobe.postgresql.jdbcx.base.BaseDataSourceFactory;

import javax.naming.RefAddr;
import javax.naming.Reference;

/**
 * Restores the PostgreSQL DataSource properties from a JNDI reference.
 *
 */

public class PostgreSQLDataSourceLoader extends BaseDataSourceFactory
{
    private static String footprint = "$Revision$";

    
    @Override
    protected void implLoadProperties(Reference ref, BaseDataSource b )
    {
        // The cast has no check, so any other BaseDataSource subclass throws ClassCastException,
        // which no catch here handles.
        PostgreSQLDataSource ds = (PostgreSQLDataSource)b;

        // Only NullPointerException is caught at this level. It ends loading at the failing step
        // and keeps every assignment made before it.
        try
        {
            RefAddr val;
            // ref.get returns null for an absent name, so getContent throws NullPointerException.
            // This inner catch absorbs that, and a NumberFormatException from bad text, so the
            // field keeps its value.
            try
            {
                String sVal;
                sVal = (String)ref.get("varcharClobThreshold").getContent();
                ds.m_varcharClobThreshold = Integer.parseInt(sVal);        
            }
            catch (final Exception e)
            {
            }
            try
            {
                String sVal;
                sVal = (String)ref.get("prepareThreshold").getContent();
                ds.prepareThreshold = Integer.parseInt(sVal);        
            }
            catch (final Exception e) 
            {
            }
            // From here each name is tested for null first, so an absent address is skipped
            // without raising an exception.
            if((val = ref.get("TransactionErrorBehavior")) != null)
            {
                ds.m_transactionErrorBehavior = (String)val.getContent();
            }
            if((val = ref.get("encryptionMethod")) != null)
            {
                // encryptionMethod, batchMechanism and authenticationMethod go through setters;
                // the rest are assigned directly, which bypasses any subclass override of their
                // setters.
                ds.setEncryptionMethod((String)val.getContent());
            }
            if((val = ref.get("keyStore")) != null)
            {
                ds.keyStore = (String)val.getContent();
            }
            if((val = ref.get("keyStorePassword")) != null)
            {
                ds.keyStorePassword = (String)val.getContent();
            }
            if((val = ref.get("keyPassword")) != null)
            {
                ds.keyPassword = (String)val.getContent();
            }
            if((val = ref.get("trustStore")) != null)
            {
                ds.trustStore = (String)val.getContent();
            }
            if((val = ref.get("trustStorePassword")) != null)
            {
                ds.trustStorePassword = (String)val.getContent();
            }
            if((val = ref.get("validateServerCertificate")) != null)
            {
                // parseBoolean gives true only for "true" in any case; other text, and null
                // content, give false.
                ds.validateServerCertificate = Boolean.parseBoolean(
                        (String)val.getContent());
            }
            if((val = ref.get("hostNameInCertificate")) != null)
            {
                ds.hostNameInCertificate = (String)val.getContent();
            }
            if((val = ref.get("supportsCatalogs")) != null)
            {
                ds.supportsCatalogs = Boolean.parseBoolean(
                        (String)val.getContent());
            }
            if((val = ref.get("extendedColumnMetaData")) != null)
            {
                ds.extendedColumnMetaData = Boolean.parseBoolean(
                        (String)val.getContent());
            }
            if((val = ref.get("fetchTWFSasTime")) != null)
            {
                ds.fetchTWFSasTime = Boolean.parseBoolean(
                        (String)val.getContent());
            }
            // These four parses sit outside any inner try. Text such as "10MB" throws
            // NumberFormatException, which the outer catch does not cover, so it leaves the method
            // and every later field stays unset.
            if((val = ref.get("maxVarcharSize")) != null)
            {
                ds.maxVarcharSize = Integer.parseInt((String)val.getContent());
            }
            if((val = ref.get("maxLongVarcharSize")) != null)
            {
                ds.maxLongVarcharSize = Integer.parseInt((String)val.getContent());
            }
            if((val = ref.get("maxNumericPrecision")) != null)
            {
                ds.maxNumericPrecision = Integer.parseInt((String)val.getContent());
            }
            if((val = ref.get("maxNumericScale")) != null)
            {
                ds.maxNumericScale = Integer.parseInt((String)val.getContent());
            }
            if((val = ref.get("batchMechanism")) != null)
            {
                ds.setBatchMechanism((String)val.getContent());
            }
            if((val = ref.get("authenticationMethod")) != null)
            {
                ds.setAuthenticationMethod((String)val.getContent());  
            }
            if((val = ref.get("callEscapeBehavior")) != null)
            {
                // Assigned directly, unlike the two string settings just above, which use setters.
                ds.callEscapeBehavior =  (String)val.getContent();
            }
            
        }
        catch (final NullPointerException e) 
        {
        }
    }
}
