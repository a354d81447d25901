/*
 * Holds one XML value for the SQLXML interface and gives it back once. The value is either loaded
 * by the driver through setValue or written once by the application through a setter or a Result,
 * and it can be read back as bytes, characters, a String or a parsed Source. The value sits in the
 * untyped value field, and the type code tells every reader how to cast and convert it, so each
 * switch over type must stay in step with the TYPE_ constants. The readable, writable, loaded and
 * freed flags decide which calls are allowed. DOM and StAX results are read back by serializing
 * them into the shared pipe buffer.
 */
package adobe.postgresql.jdbc.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLXML;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stax.StAXResult;
import javax.xml.transform.stax.StAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;

import adobe.postgresql.util.ByteArrayBuffer;
import adobe.postgresql.util.ByteStreamReader;
import adobe.postgresql.util.CharacterEncoder;
import adobe.postgresql.util.DataException;
import adobe.postgresql.util.UnicodeDecoder;

public class SqlXml implements SQLXML
{
    static final String footprint = "$Revision$";
    
    /**
     * The value held by this object.
     */
    Object value;

    /**
     * The type of the value.  See TYPE_* below.
     */
    int type;

    /**
     * Cached copy of the exceptions.
     */
    BaseExceptions exceptions;

    /**
     * Pipe buffer used for DOM and StAX results.
     */
    ByteArrayBuffer pipe = null;
    
    /**
     * Buffer size
     */
    final static int BUFFER_SIZE = 0x10000;

    /**
     * Whether we can read from this object.
     */
    boolean readable;

    /**
     * Whether the object can be written to.
     */
    boolean writable;

    /**
     * Flag indicating that the value was assigned through setValue.
     */
    boolean loaded;

    /**
     * Whether this object has been freed.
     */
    boolean freed;

    /**
     * Types of the value held by this object.
     */
    private final static int TYPE_NONE = 0;
    /**
     * setValue can produce TYPE_CLOB, TYPE_BLOB, TYPE_INPUT_STREAM and TYPE_STRING; setString also
     * produces TYPE_STRING. TYPE_OUTPUT_STREAM and the codes after it come only from
     * setBinaryStream, setCharacterStream and the setResult creators.
     */
    private final static int TYPE_CLOB = 1;
    private final static int TYPE_BLOB = 2;
    private final static int TYPE_INPUT_STREAM = 3;
    private final static int TYPE_STRING = 4;
    private final static int TYPE_OUTPUT_STREAM = 5;
    private final static int TYPE_WRITER = 6;
    private final static int TYPE_STREAM_RESULT = 7;
    private final static int TYPE_DOM_RESULT = 8;
    private final static int TYPE_SAX_RESULT = 9;
    private final static int TYPE_STAX_RESULT = 10;
    
    /** Factory for the transformers that serialize DOM results. */
    private final TransformerFactory transformerFactory;
    

    /**
     * Creates an empty object in the uninitialized state.
     */
    protected SqlXml(BaseExceptions inExceptions)
    {
        value = null;
        type = TYPE_NONE;
        exceptions = inExceptions;
        readable = true;
        writable = true;
        freed = false;
        loaded = false;
        // Each object builds its own factory, which is used only to serialize a DOMResult node
        // into the pipe when that result is read back as a stream or reader.
        transformerFactory = TransformerFactory.newInstance();
        try
        {
            // If the factory rejects the secure-processing feature, the exception is swallowed, so
            // construction still succeeds with the factory's default settings.
            transformerFactory.setFeature( XMLConstants.FEATURE_SECURE_PROCESSING, true );
        }
        catch( TransformerConfigurationException ignore )
        {
        }
    }

    /**
     * Assigns a value to this object.
     */
    protected void setValue( Object newValue )
        throws SQLException
    {
        // The first matching test wins, so an object that is both a Clob and a Blob is treated as
        // a Clob. A null value matches none of the tests and raises 6008, as does any other class
        // such as a Reader.
        if( newValue instanceof String )
            type = TYPE_STRING;
        else if( newValue instanceof java.sql.Clob )
            type = TYPE_CLOB;
        else if( newValue instanceof java.sql.Blob )
            type = TYPE_BLOB;
        else if( newValue instanceof java.io.InputStream )
            type = TYPE_INPUT_STREAM;
        else
            throw exceptions.createException( 6008 );

        // Setting loaded and clearing writable makes checkWritable reject every later setter, so a
        // value loaded this way can only be read.
        value = newValue;
        loaded = true;
        writable = false;
    }

    /**
     * Check that the object is readable.
     */
    private void checkReadable()
        throws SQLException
    {
        // A fresh object with no setter called holds nothing, so reading it fails with 6147.
        // Because free also resets type to TYPE_NONE, a freed object reaches this test before the
        // freed test below.
        if( type == TYPE_NONE )
            throw exceptions.createException( 6147 );

        if( freed )
            throw exceptions.createException( 6149 );

        // A loaded value needs only the readable flag, which every read path clears, so a second
        // read of a loaded value fails with 6148.
        if( loaded )
        {
            if( !readable )
                throw exceptions.createException( 6148 );
        }
        else
        {
            // A value built by the application is readable only after a setter has cleared
            // writable. For example, setString("x") leaves readable=true and writable=false, so
            // the first getString passes, while a second getString finds readable=false and
            // throws.
            if( !readable || writable )
                throw exceptions.createException( 6148 );
        }
    }


    /**
     * Ensures that this object is writable.
     */
    private void checkWritable()
        throws SQLException
    {
        // Values loaded through setValue can never be overwritten.
        if( loaded )
            throw exceptions.createException( 6148 );
        // Both flags must still be true. Any earlier setter clears writable and any earlier read
        // clears readable, so each object accepts at most one write, and only before it has been
        // read.
        if( !(readable && writable) )
            throw exceptions.createException( 6148 );
        if( freed )
            throw exceptions.createException( 6149 );
    }


    /**
     * Frees the underlying containing value, and allows that to clean itself up.
     */
    @Override
    public void free()
        throws SQLException
    {
        // Calling free a second time does nothing.
        if( freed )
            return;
        try
        {
            // Only types that own a closable resource are closed. String, DOM, SAX and StAX values
            // are simply dropped below, and an object with no value skips the switch.
            switch( type )
            {
            case TYPE_CLOB:
                ((Clob)value).free();
                break;
            case TYPE_BLOB:
                ((Blob)value).free();
                break;
            case TYPE_INPUT_STREAM:
                ((InputStream)value).close();
                break;

            case TYPE_OUTPUT_STREAM:
                ((OutputStream)value).close();
                break;
            case TYPE_WRITER:
                ((Writer)value).close();
                break;
            case TYPE_STREAM_RESULT:
                ((StreamResult)value).getOutputStream().close();
                break;
            }

            // These resets run only if the close above returned normally. Any exception from a
            // close, including an SQLException from Clob.free, is swallowed and leaves value, type
            // and freed unchanged.
            value = null;
            type = TYPE_NONE;
            freed = true;
            if( pipe != null )
            	pipe.reset();
        }
        catch( Exception ex )
        {
        }
    }


    /**
     * Helper method that returns an InputStream to this document.
     */
    InputStream openInputStream()
        throws SQLException
    {
        // Unlike getBinaryStream, this helper does not run checkReadable. It rejects only a freed
        // object and otherwise reads whatever type is set.
        if( freed )
            throw exceptions.createException( 6149 );

        InputStream returnValue = null;

        switch( type )
        {
        // An object with no value yields a null stream rather than an error.
        case TYPE_NONE:
            break;

        case TYPE_CLOB:
            CharacterEncoder convertCharset;
            Reader reader;
            try
            {
                // The whole Clob is encoded into memory by the CharacterEncoder, using the Clob's
                // character length, and the bytes are then served from a ByteArrayInputStream. A
                // DataException from the encoder is wrapped as an SQLException.
                convertCharset = new CharacterEncoder();
            	reader = ((Clob)value).getCharacterStream();
                long len = ((Clob)value).length();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                convertCharset.encode( reader, len, bytes );
                returnValue = new ByteArrayInputStream( bytes.toByteArray() );
            }
            catch( DataException ex )
            {
                throw exceptions.wrapException( ex );
            }
            break;

        case TYPE_BLOB:
            returnValue = ((Blob)value).getBinaryStream();
            break;

        case TYPE_INPUT_STREAM:
            // The caller's own stream is handed back as is, so reading it consumes the stored
            // value.
            returnValue = (InputStream)value;
            break;

        case TYPE_STRING:
            // getBytes() with no argument encodes the string in the platform default charset.
            returnValue = new ByteArrayInputStream( ((String)value).getBytes() );
            break;

        case TYPE_OUTPUT_STREAM:
            // The stream holds a snapshot of the bytes written through setBinaryStream up to this
            // call; later writes are not included.
            byte[] outputBytes = ( (ByteArrayOutputStream)value).toByteArray();
            returnValue = new ByteArrayInputStream( outputBytes );
            break;
        case TYPE_WRITER:
            // The writer's characters are converted to bytes in the platform default charset.
            byte[] writerBytes = ( (CharArrayWriter)value).toString().getBytes();
            returnValue = new ByteArrayInputStream( writerBytes );
            break;
        case TYPE_STREAM_RESULT:
        	// The cast relies on createStreamResult having wrapped a ByteArrayOutputStream in the
        	// StreamResult.
        	byte[] resultBytes = ( (ByteArrayOutputStream) ( (StreamResult)value).getOutputStream() ).toByteArray();
        	returnValue = new ByteArrayInputStream( resultBytes );
        	break;
        case TYPE_DOM_RESULT:
        	try
        	{
        		// The pipe is created lazily and reused across reads, so it is reset before each
        		// transformation. A failed reset is ignored and the transformation still runs.
        		if( pipe == null )
        			pipe = new ByteArrayBuffer();
        		else
        		{
        			try
        			{
        				pipe.reset();
        			}
        			catch( DataException ex )
        			{
        				// ignore
        			}
        		}
            	
            	// The node filled through the DOMResult is serialized by an identity transformer
            	// into the pipe, through an OutputStreamWriter in the platform default charset,
            	// and then read back from the pipe's input stream.
            	DOMSource source = new DOMSource( ((DOMResult)value).getNode() );
            	transformerFactory.newTransformer().transform(
            		  source,
            		  new StreamResult( new OutputStreamWriter( pipe.getOutputStream() ) )
            		);
            	returnValue = pipe.getInputStream();
            }
            catch( Exception ex )
            {
            	// Any failure while transforming is reported as a new SQLException that carries
            	// only the message text.
            	throw new SQLException( "DOM Transformation error: " + ex.getMessage() );
            }
            break;

        case TYPE_STAX_RESULT:
        	// The pipe was filled by the XMLStreamWriter made in createStAXResult, which is the
        	// method that set this type.
        	returnValue = pipe.getInputStream();
        	break;
            
        case TYPE_SAX_RESULT:
        	// The bytes come from the SaxToXmlResult that was handed out by setResult.
        	returnValue = ((SaxToXmlResult)value).getInputStream();
        	break;
        default:
            // This is reached only if type holds a code that is not one of the constants.
            throw new SQLException( "Invalid SQLXML object.  Data type is " + type );
        }

        // Clearing readable makes checkReadable reject any later public read.
        readable = false;
        return returnValue;
    }


    /**
     * Returns an InputStream that reads the content of the value.
     */
    @Override
    public InputStream getBinaryStream()
        throws SQLException
    {
        // The state check runs before the value is touched, so an empty, freed or already-read
        // object fails without opening anything.
        checkReadable();
        return openInputStream();
    }
    

    /**
     * Helper method that returns a Reader to the contents of this document.
     */
    Reader openReader()
        throws SQLException
    {
        // Like openInputStream, this helper skips checkReadable and rejects only a freed object.
        if( freed )
            throw exceptions.createException( 6149 );

        Reader returnValue = null;

        switch( type )
        {
        case TYPE_NONE:
            break;

        case TYPE_CLOB:
            returnValue = ((Clob)value).getCharacterStream();
            break;

        case TYPE_BLOB:
            // The ByteStreamReader wraps the Blob's binary stream so it can be read as characters.
            returnValue = 
                new ByteStreamReader( ((Blob)value).getBinaryStream() );
            break;

        case TYPE_INPUT_STREAM:
            try
            {
                // The decoder must be initialized before createReader is called. A DataException
                // from either call is wrapped as an SQLException.
                UnicodeDecoder convertToUnicode = new UnicodeDecoder();
                convertToUnicode.initialize();
                returnValue = convertToUnicode.createReader( (InputStream)value );
            }
            catch( DataException ex )
            {
                throw exceptions.wrapException( ex );
            }
            break;

        case TYPE_STRING:
            returnValue = new StringReader( (String)value );
            break;

        case TYPE_OUTPUT_STREAM:
            // For a value made by setBinaryStream this is ByteArrayOutputStream.toString(), which
            // decodes the bytes with the platform default charset.
            returnValue = new StringReader( ((OutputStream)value).toString() );
            break;

        case TYPE_WRITER:
            returnValue = new CharArrayReader( ((CharArrayWriter)value).toCharArray() );
            break;

        case TYPE_STREAM_RESULT:
        	// The cast relies on createStreamResult having supplied a ByteArrayOutputStream, whose
        	// toString decodes with the platform default charset.
        	ByteArrayOutputStream result = (ByteArrayOutputStream) ( (StreamResult)value).getOutputStream();
        	returnValue = new StringReader( result.toString() );
        	break;
        	
        case TYPE_DOM_RESULT:
        	try
        	{
        		if( pipe == null )
        			pipe = new ByteArrayBuffer();
        		else
        		{
        			try
        			{
        				pipe.reset();
        			}
        			catch( DataException ex )
        			{
        				// ignore
        			}
        		}
            	
            	DOMSource source = new DOMSource( ((DOMResult)value).getNode() );
            	transformerFactory.newTransformer().transform(
            		  source,
            		  new StreamResult( new OutputStreamWriter( pipe.getOutputStream() ) )
            		);
            	// The node is serialized the same way as in openInputStream, and the pipe's bytes
            	// are wrapped as a reader.
            	returnValue = new ByteStreamReader( pipe.getInputStream() );
            }
            catch( Exception ex )
            {
            	throw new SQLException( "DOM Transformation error: " + ex.getMessage() );
            }
            break;
    
        case TYPE_STAX_RESULT:
        	returnValue = new ByteStreamReader( pipe.getInputStream() );
        	break;
    
        case TYPE_SAX_RESULT:
        	returnValue = new ByteStreamReader( ((SaxToXmlResult)value).getInputStream() );
        	break;

        default:
            throw new SQLException( "Invalid SQLXML object.  Data type is " + type );
        }

        readable = false;
        return returnValue;
    }


    /**
     * Returns a Reader that contains the value of the object.
     */
    @Override
    public Reader getCharacterStream()
        throws SQLException
    {
        checkReadable();
        return openReader();
    }

    
    /**
     * Returns the string value contained by the object.
     */
    String readString()
        throws SQLException
    {
        // TYPE_NONE has no case here, unlike in the open helpers, so an object with no value
        // reaches default and throws. Freed objects are caught earlier by checkReadable in
        // getString.
        String result = null;

        switch( type )
        {
        case TYPE_CLOB:
            // Clob text is read straight from its character stream, without the encoding step that
            // openInputStream uses.
            result = readToString( ((Clob)value).getCharacterStream() );
            break;

        case TYPE_BLOB:
        case TYPE_INPUT_STREAM:
            // Blob and InputStream values go through openReader, so they get the same
            // byte-to-character conversion as getCharacterStream.
            result = readToString( openReader() );
            break;


        case TYPE_STRING:
            result = (String)value;
            break;

        case TYPE_OUTPUT_STREAM:
            result = ((OutputStream)value).toString();
            break;

        case TYPE_WRITER:
            result = ((CharArrayWriter)value).toString();
            break;

        case TYPE_STREAM_RESULT:
        	result = ((StreamResult)value).getOutputStream().toString();
        	break;

        case TYPE_DOM_RESULT:
        	Node node = ((DOMResult)value).getNode();
        	// Only a Document node whose implementation supports DOM Load and Save is serialized,
        	// through LSSerializer.writeToString. For any other node, result stays null.
        	if( node instanceof Document )
        	{
        		Document doc = (Document)node;
        		DOMImplementation imp = doc.getImplementation();
        		if( imp instanceof DOMImplementationLS )
        		{
        			DOMImplementationLS ls = (DOMImplementationLS)imp;
        			LSSerializer serializer = ls.createLSSerializer();
        			result = serializer.writeToString( node );
        		}
        	}
        	break;

        case TYPE_SAX_RESULT:
        	result = readToString(
        			   new ByteStreamReader(
        					 ((SaxToXmlResult)value).getInputStream()
        			   )
        			 );
        	break;

        case TYPE_STAX_RESULT:
        	// This reads back what the StAX writer put into the pipe.
        	result = readToString(
        			   new ByteStreamReader(
        					 pipe.getInputStream()
        			   )
        			 );
        	break;

        default:
            throw new SQLException( "Invalid SQLXML object.  Data type is " + type );
        }

        readable = false;
        return result;
    }
    /**
     * Returns the contents of the object as a String.
     */
    @Override
    public String getString()
        throws SQLException
    {
        checkReadable();
        return readString();
    }


    /**
     * Reads the entire contents of a Reader to a String.
     */
    private String readToString( Reader in )
        throws SQLException
    {
        // The reader is read in chunks of BUFFER_SIZE, which is 65536 characters, until read
        // returns -1. For example, a 100000-character value arrives as 65536 characters, then
        // 34464, then -1.
        char[] buffer = new char[BUFFER_SIZE];
        StringBuilder out = new StringBuilder();
        int bytesRead = 0;
        try
        {
            while( (bytesRead = in.read( buffer )) >= 0 )
            {
                out.append( buffer, 0, bytesRead );
            }
            return out.toString(); 
        }
        catch( IOException ex )
        {
            // Any IOException becomes an SQLException whose message includes the exception text.
            throw new SQLException( "Error getting string value: " + ex );
        }
    }


    /**
     * Returns a Source object representing the contents of this object.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Source> T getSource( Class<T> sourceClass )
        throws SQLException
    {
        checkReadable();
        Source result = null;
        
        // Classes are compared by identity, so a subclass of StreamSource or a null argument
        // matches no branch and ends in the unsupported-source exception.
        if( sourceClass == StreamSource.class )
        {
        	result = toStreamSource();
        }
        else if( sourceClass == DOMSource.class )
        {
        	result = toDOMSource();
        }
        else if( sourceClass == SAXSource.class )
        {
        	result = toSAXSource();
        }
        else if( sourceClass == StAXSource.class )
        {
        	result = toStAXSource();
        }
        else
        {
        	throw new SQLException( "Specified source (" + sourceClass + ") is not supported" );
        }
        // readable is cleared only after the Source has been built, so if a helper throws, the
        // object can still be read.
        readable = false;
        return (T)result;
    }
    
    /**
     * Only the types set by setValue, setBinaryStream, setCharacterStream and setString are
     * handled here. Values built through setResult reach default and throw.
     */
    private StreamSource toStreamSource()
    	throws SQLException
    {
        Reader reader;

        switch( type )
        {
        case TYPE_CLOB:
            reader = ((Clob) value).getCharacterStream();
            return new StreamSource( reader );

        case TYPE_BLOB:
        case TYPE_INPUT_STREAM:
            reader = openReader();
            return new StreamSource( reader );

        case TYPE_STRING:
            reader = new StringReader( (String) value );
            return new StreamSource( reader );

        case TYPE_OUTPUT_STREAM:
            // openReader decodes the written bytes and also clears readable itself.
            reader = openReader();
            return new StreamSource( reader );

        case TYPE_WRITER:
            reader = openReader();
            return new StreamSource( reader );

        default:
            throw new SQLException( "Invalid SQLXML object.  Data type is " + type );
        }
    }
    
    private DOMSource toDOMSource()
    	throws SQLException
    {
        // The whole value is parsed into a namespace-aware DOM Document. Secure processing is
        // turned on and external general and parameter entities are turned off before the builder
        // is created.
        DocumentBuilderFactory builderFactory = null;
        DocumentBuilder domBuilder = null;
        Document domDocument = null;
        
        try
        {
        	builderFactory = DocumentBuilderFactory.newInstance();
        	builderFactory.setNamespaceAware( true ); // JDBC: sources for parsers process namespaces
        	builderFactory.setFeature( XMLConstants.FEATURE_SECURE_PROCESSING, true );
        	builderFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        	builderFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        	domBuilder = builderFactory.newDocumentBuilder();
        	// Only the InputSource is taken from toSAXSource, so the DOM input follows the same
        	// per-type reader choice as the SAX path.
        	domDocument = domBuilder.parse( toSAXSource().getInputSource() );
        	return new DOMSource( domDocument );
        }
        catch( Exception ex )
        {
        	// Any error is rewrapped with its text, including the SQLException that toSAXSource
        	// throws for an unsupported type.
        	throw new SQLException( "Error creating DOM Source: " + ex );
        }
    }
    
    private SAXSource toSAXSource()
    	throws SQLException
    {
    	SAXParserFactory parserFactory = null;
    	SAXParser parser = null;
    	InputSource source = null;
    	
        try
        {
        	// The parser gets the same namespace and entity settings as the DOM builder.
        	parserFactory = SAXParserFactory.newInstance();
        	parserFactory.setNamespaceAware( true );
        	parserFactory.setFeature( XMLConstants.FEATURE_SECURE_PROCESSING, true );
        	parserFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        	parserFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        	parser = parserFactory.newSAXParser();
        	
            switch( type )
            {
            case TYPE_CLOB:
                source = new InputSource( ((Clob) value).getCharacterStream() );
                break;
    
            case TYPE_BLOB:
            case TYPE_INPUT_STREAM:
                source = new InputSource( openReader() );
                break;
    
            case TYPE_STRING:
                source = new InputSource( new StringReader( (String) value ) );
                break;
    
            case TYPE_OUTPUT_STREAM:
                source = new InputSource( openReader() );
                break;
    
            case TYPE_WRITER:
                source = new InputSource( openReader() );
                break;
            default:
                throw new SQLException( "Invalid SQLXML object.  Data type is " + type );
            }
        	// The XMLReader from this configured parser is paired with the input, so a caller that
        	// parses this source uses the settings above.
        	return new SAXSource( parser.getXMLReader(), source );
        }
        catch( Exception ex )
        {
        	// Every exception is wrapped in a new SQLException, including the one thrown by the
        	// default case.
        	throw new SQLException( "Error creating DOM Source: " + ex );
        }
    }
    
    private StAXSource toStAXSource()
    	throws SQLException
    {
    	XMLInputFactory inputFactory = null;
    	XMLStreamReader reader = null;
    	
        try
        {
        	// The factory is told not to resolve external entities and not to support DTDs before
        	// any reader is created from it.
        	inputFactory = XMLInputFactory.newInstance();
        	inputFactory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false );
        	inputFactory.setProperty( XMLInputFactory.SUPPORT_DTD, false );
            switch( type )
            {
            case TYPE_CLOB:
                reader = inputFactory.createXMLStreamReader( ((Clob) value).getCharacterStream() );
                break;
    
            case TYPE_BLOB:
            case TYPE_INPUT_STREAM:
                reader = inputFactory.createXMLStreamReader( openReader() );
                break;
    
            case TYPE_STRING:
                reader = inputFactory.createXMLStreamReader( new StringReader( (String) value ) );
                break;
    
            case TYPE_OUTPUT_STREAM:
                reader = inputFactory.createXMLStreamReader( openReader() );
                break;
    
            case TYPE_WRITER:
                reader = inputFactory.createXMLStreamReader( openReader() );
                break;

            case TYPE_STREAM_RESULT:
            case TYPE_DOM_RESULT:
            case TYPE_SAX_RESULT:
            case TYPE_STAX_RESULT:
                break;
            default:
                throw new SQLException( "Invalid SQLXML object.  Data type is " + type );
            }
        	return new StAXSource( reader );
        }
        catch( Exception ex )
        {
        	throw new SQLException( "Error creating DOM Source: " + ex );
        }
    }
    
    
    /**
     * Returns a stream into which the client can write the contents of this
     * object.
     */
    @Override
    public OutputStream setBinaryStream()
        throws SQLException
    {
        // Writes go to an in-memory ByteArrayOutputStream, which openInputStream, openReader and
        // readString later read from. Clearing writable blocks any second setter.
        checkWritable();
        value = new ByteArrayOutputStream();
        type = TYPE_OUTPUT_STREAM;
        writable = false;
        return (OutputStream)value;
    }


    /**
     * Returns a Writer into which the application can write the contents of this
     * object.
     */
    @Override
    public Writer setCharacterStream()
        throws SQLException
    {
        checkWritable();
        // Characters are collected in a CharArrayWriter; the read paths turn them into bytes or
        // read them back directly.
        value = new CharArrayWriter();
        type = TYPE_WRITER;
        writable = false;
        return (Writer)value;
    }


    /**
     * Sets the content of this object to a string.
     */
    @Override
    public void setString( String newValue )
        throws SQLException
    {
        checkWritable();
        // The string is stored as given and returned directly by getString.
        value = newValue;
        type = TYPE_STRING;
        writable = false;
    }


    /**
     * Returns a Result object that can be used to set the content of this object.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Result> T setResult( Class<T> resultClass )
        throws SQLException
    {
        checkWritable();
        Result result = null;
        
        // As in getSource, classes are compared by identity, and a null or unlisted class throws.
        if( resultClass == StreamResult.class )
        {
        	result = createStreamResult();
        }
        else if( resultClass == DOMResult.class )
        {
        	result = createDOMResult();
        }
        else if( resultClass == SAXResult.class )
        {
        	result = createSAXResult();
        }
        else if( resultClass == StAXResult.class )
        {
        	result = createStAXResult();
        }
        else
        {
        	throw new SQLException( "Specified result (" + resultClass + ") is not supported" );
        }
        
        // writable is cleared only after the result has been created, so a failed setResult still
        // allows another attempt.
        writable = false;
        return (T)result;
    }
    
    private StreamResult createStreamResult()
    {
        // openInputStream, openReader and readString later cast this ByteArrayOutputStream back
        // out of the StreamResult.
        value = new StreamResult( new ByteArrayOutputStream() );
        type = TYPE_STREAM_RESULT;
        return (StreamResult)value;
    }
    
    private DOMResult createDOMResult()
    {
        // The DOMResult starts empty. Later reads serialize whatever getNode returns once the
        // result has been filled.
        value = new DOMResult();
        type = TYPE_DOM_RESULT;
        return (DOMResult)value;
    }
    
    private SAXResult createSAXResult()
    {
        // Later reads take their bytes from this object's getInputStream.
        value = new SaxToXmlResult();
        type = TYPE_SAX_RESULT;
        return (SAXResult)value;
    }
    
    private StAXResult createStAXResult()
    	throws SQLException
    {
    	XMLStreamWriter xmlWriter;

    	// The pipe is created lazily, or reset if it already exists; a failed reset is ignored.
    	if( pipe == null )
    		pipe = new ByteArrayBuffer();
    	else
    	{
    		try
    		{
    			pipe.reset();
    		}
    		catch( DataException ex )
    		{
    			// ignore
    		}
    	}
    	
    	// The XMLStreamWriter writes characters into the pipe through an OutputStreamWriter in the
    	// platform default charset. openInputStream, openReader and readString later read the
    	// pipe.
    	OutputStream out = pipe.getOutputStream();
    	Writer writer = new OutputStreamWriter( out );
    	try
    	{
    		xmlWriter =   XMLOutputFactory.newInstance()
    			                          .createXMLStreamWriter( writer );
    		value = new StAXResult( xmlWriter );
    	}
    	catch( Exception ex )
    	{
    		// Factory or writer errors are passed on as an SQLException that carries only the
    		// message.
    		throw new SQLException( ex.getMessage() );
    	}
        // type is set only after the writer has been created, so a failure leaves the previous
        // type in place.
        type = TYPE_STAX_RESULT;
    	return (StAXResult)value;
    }
}
