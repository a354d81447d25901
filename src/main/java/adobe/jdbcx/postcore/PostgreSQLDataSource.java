/*
 * Holds the PostgreSQL-specific settings of a JDBC data source on top of BaseDataSource, with the
 * defaults set in the field initializers. The constructor replaces those defaults with values from
 * the inherited connectionPropertiesFile map, reading upper-case keys and applying each one
 * through its setter. implAddProperties writes every setting into a JNDI Reference as a string
 * address, and PostgreSQLDataSourceLoader reads those addresses back one name at a time.
 * implGetPropertyNameValuePairs renders the same settings as one semicolon-separated name=value
 * string. The fields are package-private, so the loader in this package can assign them directly
 * without going through the setters.
 */
package adobe.jdbcx.postcore;

import adobe.postgresql.jdbcx.base.BaseDataSource;

import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
 * This is the Basic implementation for the PostgreSQL DataSource class.
 *
 */

public class PostgreSQLDataSource extends BaseDataSource
{
    private static String footprint = "$Revision$";

    
    /**
     * Every string field starts non-null, so the null checks in implAddProperties and
     * implGetPropertyNameValuePairs only skip a value that a setter or the loader has set to null.
     */
    String encryptionMethod = "noEncryption";
    String keyPassword = "";
    String keyStore  = "";
    String keyStorePassword  = "";
    String trustStore = "";
    String trustStorePassword  = "";
    /**
     * Starts true. It becomes false when the properties file or a JNDI reference supplies any text
     * other than "true", ignoring case.
     */
    boolean validateServerCertificate  = true;
    String hostNameInCertificate = "";
    
    String m_transactionErrorBehavior = "RollbackTransaction";
    /**
     * Default 32768. The constructor, setVarcharClobThreshold and the loader can replace it.
     */
    int m_varcharClobThreshold = 32768;
    int prepareThreshold = 0;
    boolean supportsCatalogs = true;
    boolean extendedColumnMetaData = false;
    /**
     * 10*1024*1024 = 10485760.
     */
    int maxVarcharSize = 10*1024*1024;
    /**
     * 1024*1024*1024-1 = 1073741823. This is one below 2^30, so the product stays within int
     * range.
     */
    int maxLongVarcharSize = 1024*1024*1024-1;      //1 GB  - 1B
    int maxNumericPrecision = 1000;
    /**
     * The default scale of 998 is kept below the default precision of 1000. Nothing here checks
     * one against the other when either is changed.
     */
    int maxNumericScale = 998; 
    boolean fetchTWFSasTime = false;
    String batchMechanism = "";
    String authenticationMethod = "";
    String callEscapeBehavior = "CallIfNoReturn";
       
    /**
     * Field initializers run before this body, so any value found in connectionPropertiesFile
     * replaces the default above. Nothing is read when the map is null or empty.
     */
    public PostgreSQLDataSource()
    {
        // isEmpty is checked only after the null test, so a null map never has a method called on
        // it.
        if(connectionPropertiesFile != null && !connectionPropertiesFile.isEmpty())
        {
            String val;
            // A key is applied only when it is present with a non-empty value; a missing key or ""
            // leaves the field as initialized. The cast assumes string values, and outside a try
            // block another type throws ClassCastException out of the constructor.
            if((val = (String)connectionPropertiesFile.get("USER")) != null &&
                    val.length()>0)
            {
                setUser(val);
            }
            if((val = (String)connectionPropertiesFile.get("PASSWORD")) != null &&
                    val.length()>0)
            {
                setPassword(val);
            }
            if((val = (String)connectionPropertiesFile.get("DATABASENAME")) != null &&
                    val.length()>0)
            {
                setDatabaseName(val);
            }
            if((val = (String)connectionPropertiesFile.get("SERVERNAME")) != null &&
                    val.length()>0)
            {
                setServerName(val);
            }
            // Integer.parseInt throws NumberFormatException for text such as "5432x". The empty
            // catch swallows it, along with anything setPortNumber throws, so the port keeps its
            // earlier value.
            try
            {
                if((val = (String)connectionPropertiesFile.get("PORTNUMBER")) != null &&
                        val.length()>0)
                {
                    setPortNumber(Integer.parseInt(val));
                }
            }
            catch (Exception se)
            {
            }
            // String settings are passed to their setters exactly as read, with no check of the
            // allowed values.
            if((val = (String)connectionPropertiesFile.get("ENCRYPTIONMETHOD")) != null &&
                    val.length()>0)
            {
                setEncryptionMethod(val);
            }
            
            if((val = (String)connectionPropertiesFile.get("KEYSTORE")) != null &&
                    val.length()>0)
            {
                setKeyStore(val);
            }
            
            if((val = (String)connectionPropertiesFile.get("KEYSTOREPASSWORD")) != null &&
                    val.length()>0)
            {
                setKeyStorePassword(val);
            }
            
            if((val = (String)connectionPropertiesFile.get("KEYPASSWORD")) != null &&
                    val.length()>0)
            {
                setKeyPassword(val);
            }
            
            if((val = (String)connectionPropertiesFile.get("TRUSTSTORE")) != null &&
                    val.length()>0)
            {
                setTrustStore(val);
            }
            
            if((val = (String)connectionPropertiesFile.get("TRUSTSTOREPASSWORD")) != null &&
                    val.length()>0)
            {
                setTrustStorePassword(val);
            }
            
            // Boolean.parseBoolean does not throw. "TRUE" or "true" gives true, and any other
            // text, such as "yes" or "1", gives false, so that value turns certificate validation
            // off.
            try
            {
                if((val = (String)connectionPropertiesFile.get("VALIDATESERVERCERTIFICATE")) != null &&
                        val.length()>0)
                {
                    setValidateServerCertificate(Boolean.parseBoolean(val));
                }
            }
            catch (Exception se)
            {
            }
            
            if((val = (String)connectionPropertiesFile.get("HOSTNAMEINCERTIFICATE")) != null &&
                    val.length()>0)
            {
                setHostNameInCertificate(val);
            }
            
            // Same pattern as the port. "abc" or a number outside int range is ignored, and 32768
            // stays.
            try
            {
                if((val = (String)connectionPropertiesFile.get("VARCHARCLOBTHRESHOLD")) != null &&
                        val.length()>0)
                {
                    setVarcharClobThreshold(Integer.parseInt(val));
                }
            }
            catch (Exception se)
            {
            }
            // An unparsable PREPARETHRESHOLD leaves the default of 0.
            try
            {
                if((val = (String)connectionPropertiesFile.get("PREPARETHRESHOLD")) != null &&
                        val.length()>0)
                {
                    setPrepareThreshold(Integer.parseInt(val));
                }
            }
            catch (Exception se)
            {
            }
            // The behavior name is stored verbatim; nothing here checks it against known names
            // such as the default "RollbackTransaction".
            if((val = (String)connectionPropertiesFile.get("TRANSACTIONERRORBEHAVIOR")) != null &&
                    val.length()>0)
            {
                setTransactionErrorBehavior(val);
            }
           
            // Like the other boolean keys, only "true" in any case enables catalog support, and
            // any other non-empty text disables it.
            try
            {
                if((val = (String)connectionPropertiesFile.get("SUPPORTSCATALOGS")) != null &&
                        val.length()>0)
                {
                    setSupportsCatalogs(Boolean.parseBoolean(val));
                    }
            }
            catch (Exception se)
            {
            }
            try
            {
                if((val = (String)connectionPropertiesFile.get("EXTENDEDCOLUMNMETADATA")) != null &&
                        val.length()>0)
                {
                    setExtendedColumnMetaData(Boolean.parseBoolean(val));
                }
            }
            catch (Exception se)
            {
            }   
            // For example, "2147483648" exceeds Integer.MAX_VALUE, so parseInt throws, the catch
            // absorbs it, and 10485760 stays.
            try
            {
                if((val = (String)connectionPropertiesFile.get("MAXVARCHARSIZE")) != null &&
                        val.length()>0)
                {
                    setMaxVarcharSize(Integer.parseInt(val));
                }
            }
            catch (Exception se)
            {
            }
            try
            {
                if((val = (String)connectionPropertiesFile.get("MAXLONGVARCHARSIZE")) != null &&
                        val.length()>0)
                {
                    setMaxLongVarcharSize(Integer.parseInt(val));
                }
            }
            catch (Exception se)
            {
            }
            // Precision and scale are parsed and stored independently. Each key sets its own
            // field, so their order in the file does not matter.
            try
            {
                if((val = (String)connectionPropertiesFile.get("MAXNUMERICPRECISION")) != null &&
                        val.length()>0)
                {
                    setMaxNumericPrecision(Integer.parseInt(val));
                }
            }
            catch (Exception se)
            {
            }
            try
            {
                if((val = (String)connectionPropertiesFile.get("MAXNUMERICSCALE")) != null &&
                        val.length()>0)
                {
                    setMaxNumericScale(Integer.parseInt(val));
                }
            }
            catch (Exception se)
            {
            }
            // Uses the private setter below, the only setter this flag has.
            try
            {
                if((val = (String)connectionPropertiesFile.get("FETCHTWFSASTIME")) != null &&
                        val.length()>0)
                {
                    setFetchTWFSasTime(Boolean.parseBoolean(val));
                }
            }
            catch (Exception se)
            {
            }
            // The last three keys are plain strings applied as read, like ENCRYPTIONMETHOD.
            if((val = (String)connectionPropertiesFile.get("BATCHMECHANISM")) != null &&
                    val.length()>0)
            {
                setBatchMechanism(val);
            }
            if((val = (String)connectionPropertiesFile.get("AUTHENTICATIONMETHOD")) != null &&
                    val.length()>0)
            {
                setAuthenticationMethod(val);
            }
            
            if((val = (String)connectionPropertiesFile.get("CALLESCAPEBEHAVIOR")) != null &&
                    val.length()>0)
            {
                setCallEscapeBehavior(val);
            }
        }  
    }           // End constructor

 /**
  * Private: no public setter exists for this flag. In the shown code it changes only in the
  * constructor and through the loader's direct field write.
  */
 private void setFetchTWFSasTime(boolean fetchTWFSasTime) {
         this.fetchTWFSasTime = fetchTWFSasTime;
    }
    
    public int getMaxVarcharSize()
    {
        return maxVarcharSize;
    }
    
    /**
     * The value is stored without range checks, so zero or negative sizes are kept as given. The
     * same holds for the other numeric setters here.
     */
    public void setMaxVarcharSize(int maxVarcharSize)
    {
        this.maxVarcharSize = maxVarcharSize;
    }
    
    public int getMaxLongVarcharSize()
    {
        return maxLongVarcharSize;
    }
    
    public void setMaxLongVarcharSize(int maxLongVarcharSize)
    {
        this.maxLongVarcharSize = maxLongVarcharSize;
    }
    
    public int getMaxNumericPrecision()
    {
        return maxNumericPrecision;
    }
    
    public void setMaxNumericPrecision(int maxNumericPrecision)
    {
        this.maxNumericPrecision = maxNumericPrecision;
    }
    
    public int getMaxNumericScale()
    {
        return maxNumericScale;
    }

    /**
     * Accepts a scale larger than the current precision; no cross-check is made.
     */
    public void setMaxNumericScale(int maxNumericScale)
    {
        this.maxNumericScale = maxNumericScale;
    }

    public boolean getSupportsCatalogs()
    {
        return supportsCatalogs;
    }
    
    public void setSupportsCatalogs(boolean supportsCatalogs)
    {
        this.supportsCatalogs = supportsCatalogs;
    }
     
    public boolean getExtendedColumnMetaData()
     {
        return extendedColumnMetaData;
     }
    
    /**
     * The parameter name differs from the field, so no "this." qualifier is required here.
     */
    public void setExtendedColumnMetaData(boolean extendedColumn)
    {
        this.extendedColumnMetaData = extendedColumn;
    }
    
    public int getVarcharClobThreshold()
    {
        return m_varcharClobThreshold;
    }
    
    /**
     * Writes the m_-prefixed field that implAddProperties publishes as "varcharClobThreshold".
     */
    public void setVarcharClobThreshold(int threshold)
    {
        m_varcharClobThreshold = threshold;
    }
  
    public int getPrepareThreshold()
    {
        return prepareThreshold;
    }
    
    public void setPrepareThreshold(int threshold)
    {
        prepareThreshold = threshold;
    }

    public String getTransactionErrorBehavior()
    {
        return m_transactionErrorBehavior;
    }
    
    /**
     * Accepts null. implAddProperties and implGetPropertyNameValuePairs then omit this setting
     * entirely.
     */
    public void setTransactionErrorBehavior(String behavior)
    {
        m_transactionErrorBehavior = behavior;
    }
    
    public String getEncryptionMethod()
    {
        return encryptionMethod;
    }
    
    public void setEncryptionMethod(String encryptionMethod)
    {
        this.encryptionMethod = encryptionMethod;
    }
   
    /**
     * Overrides the BaseDataSource accessor, so the key password is read from this class's field,
     * the same field implAddProperties publishes and the loader fills.
     */
    @Override
    public String getKeyPassword()
    {
        return keyPassword;
    }
    @Override
    public void setKeyPassword(String keyPassword)
    {
        this.keyPassword = keyPassword;
    }
    
    public String getKeyStore()
    {
        return keyStore;
    }
    
    public void setKeyStore(String keyStore)
    {
        this.keyStore = keyStore;
    }
    
    public String getKeyStorePassword()
    {
        return keyStorePassword;
    }
    
    public void setKeyStorePassword(String keyStorePassword)
    {
        this.keyStorePassword = keyStorePassword;
    }
   
    public String getTrustStore()
    {
        return trustStore;
    }
          
    public void setTrustStore(String trustStore)
    {
        this.trustStore = trustStore;
    }
     
    public String getTrustStorePassword()
    {
        return trustStorePassword;
    }
   
    public void setTrustStorePassword(String trustStorePassword)
    {
        this.trustStorePassword = trustStorePassword;
    }
  
    /**
     * Final, so subclasses cannot change how this flag is read or written. implAddProperties and
     * implGetPropertyNameValuePairs read the field directly in any case.
     */
    @Override
    public final boolean getValidateServerCertificate()
    {
        return validateServerCertificate;
    }

    @Override
    public final void setValidateServerCertificate(boolean validate)
    {
        this.validateServerCertificate = validate;
    }
	
    @Override
    public String getHostNameInCertificate()
    {
       return hostNameInCertificate;
       
    }
    
    /**
     * A null value here is skipped by implAddProperties, so after a JNDI round trip the loader
     * leaves this field at whatever value it already had.
     */
    @Override
    public void setHostNameInCertificate(String hostNameInCertificate)
    {
        this.hostNameInCertificate = hostNameInCertificate;
    }
	
    public String getBatchMechanism()
   {
       return batchMechanism;
   }
   
   public void setBatchMechanism(String batchMechanism)
   {
       this.batchMechanism = batchMechanism;
   }
   
   public String getAuthenticationMethod()
   {
       return authenticationMethod;
   }
   
   public void setAuthenticationMethod(String authenticationMethod) 
   {
      this.authenticationMethod = authenticationMethod; 
   }
      
   public String getCallEscapeBehavior()
   {
       return callEscapeBehavior;
   }

   /**
    * Stores the value as given. The loader restores this field by direct assignment rather than
    * through this setter.
    */
   public void setCallEscapeBehavior(String callEscapeBehavior)
   {
      this.callEscapeBehavior = callEscapeBehavior; 
   }

    
    /**
     * Adds one StringRefAddr per setting, using exactly the names
     * PostgreSQLDataSourceLoader.implLoadProperties looks up; renaming either side stops that
     * setting from being restored. Numbers and booleans are always written as text, and string
     * settings are written only when non-null. An empty string is not null, so "" is written and
     * restored as "".
     */
    @Override
    protected void implAddProperties(Reference ref)
    {
        try
        {
            // With the default this adds varcharClobThreshold="32768", which the loader turns back
            // into an int with Integer.parseInt.
            ref.add(new StringRefAddr("varcharClobThreshold", Integer.toString(m_varcharClobThreshold)));        
        }
        catch (final Exception e)
        {
        }
        try
        {
            ref.add(new StringRefAddr("prepareThreshold", Integer.toString(prepareThreshold)));        
        }
        catch (final Exception e)
        {
        }               
        // This name is capitalized, unlike the others, and the loader looks up the same
        // capitalized spelling.
        if(m_transactionErrorBehavior != null)
        {
            ref.add(new StringRefAddr("TransactionErrorBehavior", m_transactionErrorBehavior));        
        }
        if(encryptionMethod != null)
        {
            ref.add(new StringRefAddr("encryptionMethod", encryptionMethod));        
        }
        // Each null string setting produces no address. The loader then finds no entry and leaves
        // its field unchanged.
        if(keyPassword != null)
        {
            ref.add(new StringRefAddr("keyPassword", keyPassword));        
        }
        if(keyStore != null)
        {
            ref.add(new StringRefAddr("keyStore", keyStore));        
        }
        if(keyStorePassword != null)
        {
            ref.add(new StringRefAddr("keyStorePassword", keyStorePassword));        
        }
        
        if(trustStore != null)
        {
            ref.add(new StringRefAddr("trustStore", trustStore));        
        }
        if(trustStorePassword != null)
        {
            ref.add(new StringRefAddr("trustStorePassword", trustStorePassword));        
        }
        // Boolean.toString gives "true" or "false", which Boolean.parseBoolean in the loader maps
        // back to the same value.
        try
        {
            ref.add(new StringRefAddr("validateServerCertificate", Boolean.toString(validateServerCertificate)));        
        }
        catch (final Exception e)
        {
        }
        if(hostNameInCertificate != null)
        {
            ref.add(new StringRefAddr("hostNameInCertificate", hostNameInCertificate));        
        }
        try
        {
            ref.add(new StringRefAddr("supportsCatalogs", Boolean.toString(supportsCatalogs)));        
        }
        catch (final Exception e)
        {
        }
        try
        {
            ref.add(new StringRefAddr("extendedColumnMetaData", Boolean.toString(extendedColumnMetaData)));        
        }
        catch (final Exception e)
        {
        }
    // The flag is published even though only the constructor and the loader can change it.
    try
    {
         ref.add(new StringRefAddr("fetchTWFSasTime", Boolean.toString(fetchTWFSasTime)));
    }
    catch (final Exception e)
    {
    }
       
        // The four size limits are written as decimal text; the loader parses them without an
        // inner try.
        try
        {
            ref.add(new StringRefAddr("maxVarcharSize", Integer.toString(maxVarcharSize)));        
        }
        catch (final Exception e)
        {
        }
        try
        {
            ref.add(new StringRefAddr("maxLongVarcharSize", Integer.toString(maxLongVarcharSize)));        
        }
        catch (final Exception e)
        {
        }
        try
        {
            ref.add(new StringRefAddr("maxNumericPrecision", Integer.toString(maxNumericPrecision)));        
        }
        catch (final Exception e)
        {
        }
        try
        {
            ref.add(new StringRefAddr("maxNumericScale", Integer.toString(maxNumericScale)));        
        }
        catch (final Exception e)
        {
        }
        // The last three string settings follow the same null-skip rule as the others above.
        if(batchMechanism != null)
        {
            ref.add(new StringRefAddr("batchMechanism", batchMechanism));        
        }
        if(authenticationMethod != null)
        {
            ref.add(new StringRefAddr("authenticationMethod", authenticationMethod));        
        }
        if(callEscapeBehavior != null)
        {
            ref.add(new StringRefAddr("callEscapeBehavior", callEscapeBehavior));        
        }
    }
    
    /**
     * Builds a semicolon-separated name=value list. The first pair has no leading separator and
     * every later pair prepends ";", so the result neither starts nor ends with one. With defaults
     * it begins
     * "varcharClobThreshold=32768;prepareThreshold=0;TransactionErrorBehavior=RollbackTransaction;encryptionMethod=noEncryption;keyPassword=;".
     * An empty string still yields its name followed by "=" and nothing after it.
     */
    @Override
    protected String implGetPropertyNameValuePairs() throws SQLException
    {
        String subName = null;
        subName = "varcharClobThreshold=" + m_varcharClobThreshold;
        subName += ";prepareThreshold=" + prepareThreshold;
        // A null string setting drops its whole pair, name included, rather than writing "null".
        if(m_transactionErrorBehavior != null)
        {
            subName += ";TransactionErrorBehavior=" + m_transactionErrorBehavior;
        }
        if(encryptionMethod != null)
        {
            subName += ";encryptionMethod=" + encryptionMethod;
        }
        if(keyPassword != null)
        {
            subName += ";keyPassword=" + keyPassword;
        }
        if(keyStore != null)
        {
            subName += ";keyStore=" + keyStore;
        }
        if(keyStorePassword != null)
        {
            subName += ";keyStorePassword=" + keyStorePassword;
        }
        if(trustStore != null)
        {
            subName += ";trustStore=" + trustStore;
        }
        if(trustStorePassword != null)
        {
            subName += ";trustStorePassword=" + trustStorePassword;
        }
        if(hostNameInCertificate != null)
        {
            subName += ";hostNameInCertificate=" + hostNameInCertificate;
        }
        // The primitive settings are always included. String concatenation renders booleans as
        // "true" or "false" and ints in decimal, for example ";maxVarcharSize=10485760".
        subName += ";fetchTWFSasTime=" + fetchTWFSasTime;
        subName += ";maxVarcharSize=" + maxVarcharSize;
        subName += ";maxLongVarcharSize=" + maxLongVarcharSize;
        subName += ";maxNumericScale=" + maxNumericScale;
        subName += ";maxNumericPrecision=" + maxNumericPrecision;
        subName += ";supportsCatalogs=" + supportsCatalogs;
        subName += ";extendedColumnMetaData=" + extendedColumnMetaData;
        subName += ";validateServerCertificate=" + validateServerCertificate;
        if(batchMechanism != null)
        {
            subName += ";batchMechanism=" + batchMechanism;
        }
        if(authenticationMethod != null)
        {
            subName += ";authenticationMethod=" + authenticationMethod;
        }
        // The last optional pair. The string is then complete and never null, because it always
        // starts with the varcharClobThreshold pair.
        if(callEscapeBehavior != null)
        {
            subName += ";callEscapeBehavior=" + callEscapeBehavior;
        }
        return subName;
    }
}
