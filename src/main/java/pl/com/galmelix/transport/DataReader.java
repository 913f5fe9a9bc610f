/*
 * Reads whole resources into memory as byte arrays: local files, plain and TLS web URLs fetched
 * with GET, a timestamp service reached with a POST, arbitrary input streams, and single LDAP
 * attributes. readData(URI) chooses the reader by URI scheme: http and https go to the web
 * readers, ldap goes to readFromLDAP, and a missing or any other scheme is read as a local file
 * path. The web and stream readers turn any failure into a TransportException carrying the
 * original message and a numeric code, while readFromLDAP prints the error and returns null. Every
 * method is static and no state is shared between calls.
 */
package pl.com.galmelix.transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.net.ssl.HttpsURLConnection;

import pl.com.galmelix.crypto.engine.texts.MessageManager;

/**
 * Provides different methods for reading of data.
 */
public class DataReader {

    /**
     * Reads data from local file.
     *
     * @param fileName Name  with path of local file.
     *
     * @return Byte array, which contain all data from local file.
     *.
     * @throws TransportException when the file cannot be read.
     */
    public static byte[] readFromFile(String fileName) throws TransportException {
        // The array is sized from available(), which for a FileInputStream on a regular file
        // reports the bytes left to read; an empty file yields a zero-length array.
        byte[] result = null;
        try {
            FileInputStream input;
            input = new FileInputStream(fileName);
            try {
                result = new byte[input.available()];
                int offset = 0;
                int count;
                // One read may return fewer bytes than asked, so the loop keeps filling from
                // offset until the array is full or the stream ends; if the file shrank meanwhile,
                // the tail stays zero.
                while (offset < result.length
                        && (count = input.read(result, offset, result.length - offset)) != -1) {
                    offset += count;
                }
            } finally {
                // Closing in finally releases the file handle even when a read throws.
                input.close();
            }
        } catch (IOException ex) {
            // FileNotFoundException is an IOException, so a missing file also lands here; only its
            // message is kept.
            throw new TransportException(ex.getMessage(), 1300);
        }
        return result;
    }

    /**
     * Reads data from local file.
     *
     * @param file Local file with data.
     *
     * @return Byte array, which contain all data from local file.
     *.
     * @throws TransportException
     */
    public static byte[] readData(File file) throws TransportException {
        // getPath keeps a relative path relative, so FileInputStream resolves it against the
        // working directory.
        return readFromFile(file.getPath());
    }



    public static byte[] readFromHTTP(URL url) throws TransportException {
        HttpURLConnection httpConnection = null;
        try {
            
            // For an http URL the cast succeeds; any other URL type throws ClassCastException,
            // which the generic catch below wraps.
            httpConnection = (HttpURLConnection) url.openConnection();
          

            httpConnection.setRequestMethod("GET");
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            httpConnection.setUseCaches(false);
            httpConnection.setRequestProperty("Content-Type",
                                              "application/octet-stream");

            ByteArrayOutputStream out = new ByteArrayOutputStream();


            byte buffer[] = new byte[10240];

            int count = 0;

            int total = 0;

            // getInputStream sends the request; HttpURLConnection reports a not-found status as
            // FileNotFoundException, which gets the localized message below.
            BufferedInputStream tempIs = new BufferedInputStream(httpConnection.getInputStream());

            // Copies the body at most 10240 bytes per read until end of stream, so any response
            // size fits, limited only by memory.
            while ((count = tempIs.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                total += count;
            }


            tempIs.close();
            httpConnection.disconnect();
            httpConnection = null;

            return out.toByteArray();

        } catch (FileNotFoundException ex) {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            // The CANNOT_OPEN_URL_FILE template is formatted with the exception message as its
            // argument, or with an empty string when there is none.
            String formatInfo;
            if (ex.getMessage() != null) {
                formatInfo = MessageManager.getMessage("CANNOT_OPEN_URL_FILE");
                formatInfo = MessageFormat.format(formatInfo, ex.getMessage());
            } else {
                String temp = MessageManager.getMessage("CANNOT_OPEN_URL_FILE");
                formatInfo = MessageFormat.format(temp, "");
            }
            throw new TransportException(formatInfo, 1501);
        } catch (Exception ex) {
            // Any other failure, including other HTTP error statuses or a failed connect, is
            // wrapped with its raw message after the connection is released.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            throw new TransportException(ex.getMessage(), 1999);
        }
    }

    /**
     * Follows the same steps as readFromHTTP, but the cast needs an https URL, and the connection
     * uses the default TLS settings of HttpsURLConnection.
     */
    public static byte[] readFromHTTPS(URL url) throws TransportException {
        HttpsURLConnection httpsConnection = null;
        try {
            httpsConnection = (HttpsURLConnection) url.openConnection();

            httpsConnection.setRequestMethod("GET");
            httpsConnection.setDoInput(true);
            httpsConnection.setDoOutput(true);
            httpsConnection.setUseCaches(false);
            httpsConnection.setRequestProperty("Content-Type",
                                               "application/octet-stream");

            ByteArrayOutputStream out = new ByteArrayOutputStream();


            byte buffer[] = new byte[10240];

            int count = 0;


            BufferedInputStream tempIs = new BufferedInputStream(httpsConnection.getInputStream());

            while ((count = tempIs.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }


            tempIs.close();
            httpsConnection.disconnect();
            httpsConnection = null;

            return out.toByteArray();

        } catch (FileNotFoundException ex) {
            if (httpsConnection != null) {
                httpsConnection.disconnect();
            }
            String formatInfo;
            if (ex.getMessage() != null) {
                formatInfo = MessageManager.getMessage("CANNOT_OPEN_URL_FILE");
                formatInfo = MessageFormat.format(formatInfo, ex.getMessage());
            } else {
                String temp = MessageManager.getMessage("CANNOT_OPEN_URL_FILE");
                formatInfo = MessageFormat.format(temp, "");
            }
            throw new TransportException(formatInfo, 1501);
        } catch (Exception ex) {
            if (httpsConnection != null) {
                httpsConnection.disconnect();
            }
            throw new TransportException(ex.getMessage(), 1999);
        }
    }



    /**
     * Reads data from network using timestamp protocol.
     * 
     * @param url URL to timestamp service.
     * @param data Byte array which contains timestamp protocol request. 
     *
     * @return Byte array which contains timestamp response.
     *.
     * @throws TransportException
     */
    public static byte[] readTimeStamp(URL url, byte[] data) throws  TransportException{

        // Sends a timestamp request as the POST body and returns the raw response bytes.
        HttpURLConnection httpConnection = null;
        try {
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            httpConnection.setUseCaches(false);
            // application/timestamp-query is the media type defined for time-stamp protocol
            // requests.
            httpConnection.setRequestProperty("Content-Type",
                                              "application/timestamp-query");

            // getOutputStream needs doOutput set above, and the whole body must be written and
            // closed before getInputStream reads the reply.
            DataOutputStream postParams = new DataOutputStream(httpConnection.getOutputStream());

            postParams.write(data);
            postParams.flush();
            postParams.close();

            ByteArrayOutputStream out = new ByteArrayOutputStream();


            byte buffer[] = new byte[1024];

            int count = 0;


            BufferedInputStream tempIs = new BufferedInputStream(httpConnection.getInputStream());

            while ((count = tempIs.read(buffer)) != -1) {

                out.write(buffer, 0, count);
            }


            tempIs.close();
            httpConnection.disconnect();
            httpConnection = null;

            return out.toByteArray();

        } catch (Exception ex) {
            // Unlike the GET readers, a not-found reply gets no localized message here; every
            // failure is wrapped with its raw message.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            throw new TransportException(ex.getMessage(), 1999);
        }
    }

    /**
     * Reads data from given input stream.
     * @param inStream given input stream.
     *
     * @return Byte array which contains data from stream
     *.
     * @throws TransportException
     */
    public static byte[] readData(InputStream inStream) throws TransportException {
        
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte buffer[] = new byte[10240];

            int count = 0;

            // The loop reads until end of stream, so the call blocks until the source closes or
            // ends.
            BufferedInputStream tempIs = new BufferedInputStream(inStream);
            while ((count = tempIs.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }


            // Closing the wrapper also closes the caller's stream, so it cannot be reused after
            // this call.
            tempIs.close();
            return out.toByteArray();

        } catch (Exception ex) {
            throw new TransportException(ex.getMessage(), 1999);
        }
    }
    
    /**
     * Read data from any resource pointed by URI.
     * In case of local file path should start from "\" or "/" symbol.
     * In the following form "file:\\\C:/filename,txt"
     *
     * @param data URI, pointed to resource which contains data.
     *
     * @return Byte array which contains data from resource.
     *
     * @throws TransportException
     */
    public static byte[] readData(URI data) throws TransportException {
        byte[] result = null;
        URL url;

        // With no scheme, for example a bare path such as /tmp/a.cer, the URI is read directly as
        // a local file.
        if (data.getScheme() == null) {
            result = readFromFile(data.getPath());
        } else if (data.getScheme().equalsIgnoreCase("http") ||
                   data.getScheme().equalsIgnoreCase("https")) {
            try {
                // toURL throws MalformedURLException when no protocol handler exists; the message
                // is kept in the wrapped exception.
                url = data.toURL();
            } catch (MalformedURLException ex) {
                throw new TransportException(ex.getMessage(),
                                                   1999);
            }
            if (data.getScheme().equalsIgnoreCase("http")) {
                result = readFromHTTP(url);
            } else {
                result = readFromHTTPS(url);
            }
            
        } 
        else if (data.getScheme().equals("ldap")) {
        	// The ldap match is case-sensitive, unlike the http and https checks, so an upper-case
        	// LDAP scheme falls to the file branch; this branch can return null.
        	result = readFromLDAP(data);
        }
        else {
            // Any other scheme, such as file, passes only the decoded path part to readFromFile,
            // ignoring host and query.
            result = readFromFile(data.getPath());
        }

        return result;
    }

    /**
     * Return Http URL connection for specified URI.
     * Any scheme other than HTTP is opened as HTTPS.
     *
     * @param data URI, pointed to resource which contains data.
     *
     * @return HttpURLConnection .
     *
     * @throws TransportException
     */
    public static HttpURLConnection getReaderURLConnection(URI data) throws TransportException {
        // Returns a configured but unconnected connection; the caller triggers the request by
        // reading from it and is responsible for disconnecting.
        URL url;
        try {
            // toURL throws IllegalArgumentException for a URI without a scheme; the catch-all
            // below wraps it like any other error.
            url = data.toURL();
        
	        // Only the HTTP scheme, in any case, takes this branch; every other scheme goes to the
	        // HTTPS branch, where the cast throws unless the URL really is https.
	        if (data.getScheme().equalsIgnoreCase("HTTP")) {
	            HttpURLConnection httpConnection = null;
	            httpConnection = (HttpURLConnection) url.openConnection();
	            httpConnection.setRequestMethod("GET");
	            httpConnection.setDoInput(true);
	            httpConnection.setDoOutput(true);
	            httpConnection.setUseCaches(false);
	            httpConnection.setRequestProperty("Content-Type",
	                                              "application/octet-stream");
                return httpConnection;
    		} else {
	            HttpsURLConnection httpsConnection = null;
	            
	            httpsConnection = (HttpsURLConnection) url.openConnection();
	            
	            httpsConnection.setRequestMethod("GET");
	            httpsConnection.setDoInput(true);
	            httpsConnection.setDoOutput(true);
	            httpsConnection.setUseCaches(false);
	            
	            httpsConnection.setRequestProperty("Content-Type",
	                                               "application/octet-stream");
	            return httpsConnection;
    		}
        } catch (Exception e) {
            throw new TransportException(e.getMessage(),
                    1999);
		}
    }
    
	/**
	 * Writes each attribute ID and each of its values to standard output; a null set prints a
	 * notice, and naming errors are printed and swallowed.
	 */
	static void printAttrs(Attributes attrs) {
        if (attrs == null) {
            System.out.println("No attributes");
        } else {    
            /* Print each attribute */
            try { 
                for (NamingEnumeration ae = attrs.getAll(); 
                     ae.hasMore();) {
                    // The inner loop has an empty body; printing happens in its update clause,
                    // once per value.
                    Attribute attr = (Attribute)ae.next();
                    System.out.println("attribute: " +attr.getID());
                    /* print each value */
                    for (NamingEnumeration e = attr.getAll();
                         e.hasMore();
                         System.out.println("value: " + e.next()))
                        ;
                }
            } catch (NamingException e) {
                e.printStackTrace();
            }
        }
    }
	
    /**
     * Read data from LDAP resource point by URI.
     *
     * @param data URI, pointed to resource which contains data.
     *
     * @return	Byte array which contains data from resource, or null on failure.
     * 
     */
    public static byte[] readFromLDAP(URI data) {
        String	bind_dn;
        String	bind_attributes;
        String	scope;
        String	search_expression;
        String	extensions;
        byte[]	array = null;
        
        try {
        		bind_dn = "";
        		bind_attributes = "";
        		search_expression = "";
        		extensions = "";
        		scope = "";

            // getPath returns the decoded path, and the leading slash is dropped so that
            // /cn=CA,o=X becomes the name cn=CA,o=X.
            bind_dn = data.getPath();
            if(bind_dn.trim().startsWith("/")){
            	bind_dn = bind_dn.substring(1);
            }
            // The query follows the LDAP URL layout attributes?scope?filter: for
            // certificateRevocationList?base?(objectClass=*)?x the attribute is
            // certificateRevocationList, scope base and filter (objectClass=*), while a query
            // without any question mark is taken whole as the attribute name.
            String query = data.getQuery();
            if(query != null){
            	if(query.trim().length() > 0){
                	int pos = query.indexOf("?");
                	if(pos != -1){
                		bind_attributes = query.substring(0, pos);
                		String temp = query.substring(pos, query.length());
                		if(temp.startsWith("?"))
                			temp = temp.substring(1);

                		pos = temp.indexOf("?");
                		if(pos != -1){
                			scope = temp.substring(0, pos);
                			temp = temp.substring(pos, temp.length());
                			if(temp.startsWith("?"))
                				temp = temp.substring(1);

                			pos = temp.indexOf("?");
                			// The filter is only captured when a further question mark follows it;
                			// for cn?base?(cn=a) it stays empty.
                			if(pos != -1){
                				search_expression = temp.substring(0, pos);
                			}
                		}
                	}else{
                		bind_attributes = query;
                	}
                	
            	}
        	}
            
            // Set up the environment for creating the initial context 
	        Hashtable<String,String> env = new Hashtable<String,String>(11); 
	        // Uses the LDAP service provider bundled with the JDK.
	        env.put(Context.INITIAL_CONTEXT_FACTORY, 
	                "com.sun.jndi.ldap.LdapCtxFactory"); 
	        // Only the host and port are taken from the URI. The provider URL carries no path.
	        env.put(Context.PROVIDER_URL, "ldap://" + data.getHost()
	                + (data.getPort() != -1 ? ":" + data.getPort() : ""));

	        // No principal or credentials are put in the environment, so the connection binds
	        // anonymously.
	        DirContext ctx = new InitialDirContext(env);
	        try {
	        
	        /* 
	         * Atrybut certificateRevocationList powinien być zapamiętywany w formacie binarnym,
	         * dlatego dodajemy do niego opcję ";binary".
	         */
	        if(bind_attributes.trim().equalsIgnoreCase("certificateRevocationList"))
	        	bind_attributes += ";binary";
	        // Only the one requested attribute is fetched; the same ID, including any added
	        // option, is used below to look up its value.
	        Attributes attributes = ctx.getAttributes(bind_dn, new String[]{bind_attributes});
	        
	        NamingEnumeration enumeration = attributes.getIDs();
	        while(enumeration.hasMore()){
	        	String temp = (String)enumeration.next();
	        }
	        
	        // The first value is cast to a byte array; an absent attribute makes get return null
	        // and a text value fails the cast, and both end in the catch below with a null result.
	        array = (byte[])attributes.get(bind_attributes).get();
	        } finally {
	            // The context is closed in finally, so the connection is released whether or not
	            // the lookup succeeds.
	            ctx.close();
	        }
	        
		} catch (Exception e) {
			// Every failure, from parsing to lookup, is printed and swallowed, so callers get null
			// rather than an exception.
			e.printStackTrace();
		}
		return array;
    }
    
    public static void main(String[] args) throws Exception {
    	// Runs the LDAP reader with no URI; its catch-all handler turns the resulting failure into
    	// a printed stack trace and a null result.
    	readFromLDAP(null);
    }
}
