package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import org.mozilla.jss.util.Base64OutputStream;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.StringUtil;

/**
 * Miscellaneous utilities ...
 */
public class CommonUtils 
{
	/**
	 * Maximal file size for small files in signing process (5 MB).
	 */	
	public final static int FileSizeTreshold = 5 * 1024 * 1024;
	
	public final static String HTTP = "http";
	public final static String HTTPS = "https";	
	public final static String FILE = "file";
	
	private final static String tempsuffix = "_TEMP";
	
	//
	// comment of the Zip File Entry (Document.zip) 
	// If the Zip File consists of only one entry with this comment
	// the ZipFile will extracted and not stored as Zip File
	//
	public final static String KIR_ZIP_ENTRY_COMMENT = "KIR_SA_IXSALOR_ZIP_ENTRY";
	
	static String tempLocation = System.getProperty("ixsalor.temp");
    
    public static final int PACKET_SIZE = 1024*10;
    /**
     * URIs of temporary files created here that have not yet been deleted. cleanTemp and
     * deleteTempFile remove them.
     */
    private static ArrayList tempFiles;
    
    /**
     * Runs once at class load. The ixsalor.temp property wins over java.io.tmpdir, and a trailing
     * separator is added so file names can be appended directly.
     */
    static
    {
        if(StringUtil.isEmpty(tempLocation))
        {
        	tempLocation = System.getProperty("java.io.tmpdir");
        	if(StringUtil.isEmpty(tempLocation))
                throw new RuntimeException("System property 'java.io.tmpdir' is NULL!!!");
        }
        
        if(!tempLocation.endsWith("\\") && !tempLocation.endsWith("/"))
        	tempLocation += File.separator;
        
        tempFiles = new ArrayList();
    }    
    	
	/*
     * Checks if the URI is Http, https or File
     */ 
	public static boolean isURIFile(URI filePath)
	{
		// A URI without a scheme, such as a relative path, counts as a file. Only http and https,
		// in any case, count as remote.
		if (filePath.getScheme() != null && (filePath.getScheme().equalsIgnoreCase(HTTP) || filePath.getScheme().equalsIgnoreCase(HTTPS)))
			return false;    
		return true;
	}
	
	/*
	 * Checks if the file is bigger than the FileSizeTreshold
	 */
	public static boolean isBigFile(FileInputStream file)
	{
		try
		{
			// available() stands in for the file size here. Any exception reports the file as
			// small. The test is strictly greater, so exactly 5,242,880 bytes is not big.
			if (file.available() > FileSizeTreshold)
				return true;
		}
		catch(Exception e)
		{			
		}
		return false;
	}
	
	/*
	 * Checks if the file is bigger than the FileSizeTreshold
	 */
	public static boolean isBigFile(File file)
	{		
		if (file.length() > FileSizeTreshold)
			return true;
		return false;
	}
	
	/*
	 * Checks if the file is bigger than the FileSizeTreshold
	 */
	public static boolean isBigFile(URI filePath) throws URISyntaxException
	{		
		// Unlike isURIFile, this needs a non-null scheme.
		if (filePath.getScheme().equalsIgnoreCase(HTTP) || filePath.getScheme().equalsIgnoreCase(HTTPS))
		{
			//don't know 
			return false;
		}				
		else
		{
			// The URI is rebuilt from scheme, host and path only, so any query or fragment is
			// dropped before the File is made.
			File file = new File(new URI(filePath.getScheme(), filePath.getHost(), filePath.getPath(), null));
			return isBigFile(file);
		}					 
	}	
	
    public static void deleteTempFile(File file)
	{		
		// The URI is taken before deleting. The entry leaves the tracking list whether or not
		// delete() succeeds.
		URI uri = file.toURI(); 
		file.delete();		
        tempFiles.remove(uri);
	}
	
	public static void cleanTemp()
	{
		// Only files that were actually deleted leave the list, and the others stay for a later
		// call. After a removal, i is stepped back because the next element has shifted into slot
		// i.
		for(int i = 0;i<tempFiles.size();i++)
		{
			URI uri = (URI)tempFiles.get(i);
			File temp = new File(uri);
			if(temp.delete())
			{
				tempFiles.remove(i);
				i--;
			}
		}
	}
	
	public static File getTemporaryFile()
	{
		File tempFolder = new File(tempLocation);
		File temp = null;
		try
		{
			temp = File.createTempFile("kir",tempsuffix,tempFolder);
		}
		catch(IOException io)
		{
            throw new RuntimeException(io);
		}
		
		// The file is tracked so cleanTemp can delete it later.
		tempFiles.add(temp.toURI());
		return temp;       
	}
		
	public static File getTemporaryFileWithPrefix(String prefix)
	{
		File tempFolder = new File(tempLocation);
		File temp = null;
		try
		{
			temp = File.createTempFile(prefix,tempsuffix,tempFolder);
		}
		catch(IOException io)
		{
            throw new RuntimeException(io);
		}
		tempFiles.add(temp.toURI());
		return temp;        
	}
	
	/**
	 * Checks if current JVM is Java 1.4 or lower
	 * input: none
	 * returns: true - if current JVM is Java 1.4 or lower
	 *          false - otherwise
	 */
	public static boolean isJava14()
	{
		boolean result = true;
		String version = System.getProperties().getProperty("java.version");
		// Only the first two numeric tokens are parsed. The loop breaks before a third token such
		// as "2_05" reaches parseInt. "1.4.2" gives true, "1.8.0" gives false on the second token,
		// and "11" gives false on the first.
		StringTokenizer tokenizer = new StringTokenizer(version, ".");
		int arrayVersion [] = new int[tokenizer.countTokens()];
		int i=0;
		while (tokenizer.hasMoreElements())
		{
			arrayVersion[i] = Integer.parseInt(tokenizer.nextToken());
			i++;
			if (i==2)
				break;
		}
		for (i=0; i<arrayVersion.length; i++)
		{
			if (i==0)
			{
				if (arrayVersion[i] > 1)
					return false;
			}
			else if (i==1)
			{
				if (arrayVersion[i] > 4)
				   return false;
			}
			else 
				return result;
		}
		return result;
	}

	/**
	 * Generates the string with the actual UTC time. 
	 * input: none 
	 * returns: <date>T<time>Z.
	 * 
	 * @return
	 */
	public static String generateActualUTCTime()
	{
		// One calendar snapshot feeds both the date and the time, so they describe the same
		// instant. The output has no fractional seconds.
		GregorianCalendar calendar=new GregorianCalendar();
		SimpleDateFormat sDF=new SimpleDateFormat("yyyy-MM-dd");
		sDF.setTimeZone(TimeZone.getTimeZone("GMT"));
		String StringDate=sDF.format(calendar.getTime());
		StringDate+="T";
		sDF=new SimpleDateFormat("HH:mm:ss");
		sDF.setTimeZone(TimeZone.getTimeZone("GMT"));
		String StringTime=sDF.format(calendar.getTime());
		StringTime+="Z";
		StringDate+=StringTime;
		return StringDate;
	} 

	/**
	 * Generates the string with the UTC time.
	 * input: Date
	 * returns: <date>T<time>Z
	 * 
	 * @return
	 */
	public static String generateUTCTime(Date date)
	{
		SimpleDateFormat sDF=new SimpleDateFormat("yyyy-MM-dd");
		sDF.setTimeZone(TimeZone.getTimeZone("GMT"));
		String StringDate=sDF.format(date);
		StringDate+="T";
		sDF=new SimpleDateFormat("HH:mm:ss");
		sDF.setTimeZone(TimeZone.getTimeZone("GMT"));
		String StringTime=sDF.format(date);
		StringTime+="Z";
		StringDate+=StringTime;
		return StringDate;
	}
	
	/**
	 * Compares two buffers.
	 * input: byte[] buffer1, byte[] buffer2
	 * returns: true - if both buffers has the same content
	 *          false - otherwise
	 * @param buffer1
	 * @param buffer2
	 * @return
	 */
	public static boolean compareBuffers(byte[] buffer1, byte[] buffer2)
	{
		// Two null arrays also compare as unequal. Two empty arrays compare as equal. The loop
		// stops at the first differing byte.
		if (buffer1 == null)
			return false;
		if (buffer2 == null)
			return false;
		if (buffer1.length != buffer2.length)
			return false;
		boolean correct = true;
		for (int i=0; i < buffer1.length; i++)
		{
			if (buffer1[i] != buffer2[i])
			{
				correct = false;
				break;
			}
		}
		if (correct)
			return true;
		else
			return false;
	}

	/**
	 * Converts binary data into the base64 string. 
	 * input: byte[] binData 
	 * returns: String containing binary data in the base64
	 * form in the MIME format.
	 * 
	 * @param binData
	 * @return
	 * @throws Exception
	 */
	public static String binToB64(byte[] binData) throws Exception
	{
		ByteArrayOutputStream bArrayOStream=new ByteArrayOutputStream();
		Base64OutputStream out=new Base64OutputStream(new PrintStream(bArrayOStream));
		out.write(binData);
		out.flush();
		return bArrayOStream.toString();
	}
	
	/**
	 * Converts string containing hexadecimal data into the binary double digit array. 
	 * input: string containing hexadecimal data
	 * returns: byte array containing hexadecimal data
	 * @param hexData
	 * @return
	 */
	public static byte[] hexToBin(String hexData)
	{
		BigInteger bi=new BigInteger(hexData,16);
		byte res[]=bi.toByteArray();
		//align to the input length: skip the leading sign byte
		//or restore leading zero bytes dropped by BigInteger
		if (res.length*2!=hexData.length())
		{
			byte raw[]=bi.toByteArray();
			res=new byte[(hexData.length()+1)/2];
			int n=Math.min(raw.length, res.length);
			System.arraycopy(raw, raw.length-n, res, res.length-n, n);
		}
		return res;
	}
	
	/**
	 * Converts byte array containing hexadecimal data into the string. 
	 * input: byte array containing hexadecimal data
	 * returns: String containing hexadecimal data
	 * @param arrayBinData
	 * @return
	 */
	public static String binToHex(byte[] arrayBinData)
	{
		StringBuffer result=new StringBuffer();
		for (int i=0; i<arrayBinData.length; i++)
			result.append(Integer.toHexString(0x100+(arrayBinData[i]&0x00FF)).substring(1).toUpperCase());
		return result.toString();
	}

	/**
	 * Converts date in UTC time to the GMT date. 
	 * input: String containing date in the UTC time 
	 * returns: Date (GMT)
	 * 
	 * @param UTCDate
	 * @return
	 * @throws ParseException
	 */
	public static Date convertDateToGMTString(String UTCDate) throws ParseException
	{
		SimpleDateFormat sDF=null;
        Date date=null;        
            // The input needs at least 19 characters. The character at index 10 (the 'T') is
            // removed. Anything after index 19, such as fractions or an offset, is ignored, and
            // the time is read as GMT.
            UTCDate=UTCDate.substring(0, 10)+UTCDate.substring(11, 19); 
			sDF=new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
			sDF.setTimeZone(TimeZone.getTimeZone("GMT"));
			date=sDF.parse(UTCDate);
		return date;
	}
	
	/**
	 * Converts given date to the String. 
	 * input: Date
	 * returns: String (date and time in the default time zone)
	 * 
	 * @param date
	 * @return
	 */
	public static String convertDateToLocalString(Date date)
	{
		// Formats in the JVM default time zone without a zone marker.
		SimpleDateFormat sDF = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return sDF.format(date);
	}
	
	/**
	 * Converts Date to time in XML Schema format. 
	 * input: Date
	 * returns: String (time in XML Scheme format)
	 * 
	 * @param date
	 * @return
	 */
	public static String convertDateToXSDTime(Date date)
	{
        SimpleDateFormat sDF=new SimpleDateFormat("yyyy-MM-dd");
        sDF.setTimeZone(TimeZone.getTimeZone("GMT"));
        String StringDate=sDF.format(date);
        StringDate+="T";
        sDF=new SimpleDateFormat("HH:mm:ss");
        sDF.setTimeZone(TimeZone.getTimeZone("GMT"));
        String StringTime=sDF.format(date);
        StringTime+="Z";
        StringDate+=StringTime;
        return StringDate;
	}
	
	/**
	 * Gets file name without last extension.
	 * input: source file name with full path
	 * returns: file name without last extension
	 * @param sourceFile
	 * @return
	 */
	public static String getFileNameWithoutLastExt(String sourceFile)
	{
		String result = getFileNameFromPath(sourceFile);
		int i = result.lastIndexOf(".");
		if (i==-1)
			return result;
		else if (i==0)
			return result;
		else
		{
			result = result.substring(0, i);
			return result;
		}
	}
	
	/**
	 * Gets extension of the file.
	 * input: source file name with full path
	 * returns: extension of the file, case sensitive
	 * @param sourceFile
	 * @return
	 */
	public static String getFileExtension(String sourceFile)
	{
		String result = getFileNameFromPath(sourceFile);
		int i = result.lastIndexOf(".");
		if (i==-1)
			return "";
		else 
		{
			// The extension includes the dot: "b.tar.gz" gives ".gz", and ".profile" gives
			// ".profile".
			result = result.substring(i, result.length());
			return result;
		}
	}
	
	public static String getFilePathForURI(String sourceFile)
	{
		String result = convertSlashes(sourceFile);
		int i = result.lastIndexOf("/");
		if (i==-1)
			return sourceFile;
		else
		{
			result = result.substring(0, i+1);
			return result;
		}
	}

	public static String getFilePathForURI(URI uri) {
		String strUri = uri.toString();
		// This searches the whole URI string, so a slash in the query or fragment also counts. The
		// result keeps the trailing slash.
		int i = strUri.lastIndexOf("/");
		if (i==-1)
			return strUri;
		else
		{
			strUri = strUri.substring(0, i+1);			
			return strUri;
		}
	}

	public static String getFilePathForURIMT(String sourceFile)
	{
		String result = convertSlashes(sourceFile);
		int i = result.lastIndexOf("/");
		if (i==-1)
			return "";
		else
		{
			result = result.substring(0, i+1);
			return result;
		}
	}
	
	public static String getFileNameFromURI(URI location)
	{
		// getPath is decoded. getURIFileNameFromURI uses the raw, percent-encoded path instead.
		String result = convertSlashes(location.getPath());
		int i = result.lastIndexOf("/");
		if (i==-1)
			return result;
		else
		{
			result = result.substring(i+1, result.length());
			return result;
		}
	}
	
    public static String getASCIIFileNameFromURI(URI location)
    {
        // This works on the full ASCII form, so any query or fragment after the last slash stays
        // in the name.
        String result = convertSlashes(location.toASCIIString());
        int i = result.lastIndexOf("/");
        if (i==-1)
            return result;
        else
        {
            result = result.substring(i+1, result.length());
            return result;
        }
    }
    
	public static String getURIFileNameFromURI(URI location)
	{
		String result = convertSlashes(location.getRawPath());
		int i = result.lastIndexOf("/");
		if (i==-1)
			return result;
		else
		{
			result = result.substring(i+1, result.length());
			return result;
		}
	}

    public static String getASCIIFileName(String fileName)
    {
        String result = fileName;
        // Only forward slashes are treated as separators here. Backslashes are not converted.
        int i = result.lastIndexOf("/");
        if (i==-1)
            return result;
        else
        {
            result = result.substring(i+1, result.length());
            return result;
        }
    }
	
	/*
	 * Removes file extension ...xades or ...sig
	 */
    public static String removeSignatureExtension(URI location)
    {
        File f = new File(location.getPath());
        String fileName = f.getName();
        String fileNameLC = fileName.toLowerCase();
        
        // This removes the suffix plus the one character before it, whatever that character is.
        // The length checks leave at least two characters. For example, "doc.pdf.xades" gives
        // "doc.pdf" and "a.txt.sig" gives "a.txt".
        if (fileNameLC.endsWith("xades") && fileNameLC.length() > 7)
            fileName = fileName.substring(0, fileName.length()-6);
        else if (fileNameLC.endsWith("sig") && fileNameLC.length() > 5)           
            fileName = fileName.substring(0, fileName.length()-4);
      
        return fileName;
    }    
	
	public static String getFileNameFromPath(String path)
	{
		String result = convertSlashes(path);
		int i = result.lastIndexOf("/");
		if (i==-1)
			return result;
		else
		{
			result = result.substring(i+1, result.length());
			return result;
		}
	}
	
	public static String convertSlashes(String path)
	{
		String result = "";
		for (int i=0; i<path.length(); i++)
		{
			if (path.substring(i, i+1).equals("\\"))
				result = result + "/";
			else
				result = result + path.substring(i, i+1);
		}		
		return result;
	}
	
	public static URI createURIFromString(String uriAsString) throws URISyntaxException
	{
		URI uri = new URI(uriAsString);
		return uri;
	}
	
	public static String prepareFilePath(String path)
	{
		String result = convertSlashes(path);
		// An empty path stays empty, because -1 equals length-1. "C:\dir" becomes "C:/dir/".
		if (result.lastIndexOf("/") != result.length()-1)
			result = result + "/";
		return result;
	}
	
	
	public static boolean isFileExists(String file)
	{
		File f = new File(file);
		return f.exists();
	}
	
    /**
     * Convert byte[] with certificate to an array with 
     * fullCertificateInformation
     * input: byte[] with certificate
     * returns: CertificateInformation[] array or
     * 			CertificateInformation[] with error information
     */
	public static pl.com.galmelix.crypto.common.utils.CertificateInformation[] getFullCertificateInformation(byte[] certificate)
	{   
        try
        {
            pl.com.galmelix.crypto.common.utils.CertificateInformation[] result = null;
            ArrayList list = new ArrayList(); 
			org.mozilla.jss.pkix.cert.Certificate cert = 
			           (org.mozilla.jss.pkix.cert.Certificate)ASN1Util.decode(
					    	   org.mozilla.jss.pkix.cert.Certificate.getTemplate(), certificate);
			String valueString;
			String additionalValue;
			// X.509 stores the version zero-based, so 0 is shown as "V1" and 2 as "V3".
			int certVersion = cert.getInfo().getVersion().getNumber();
			valueString = "V"+ (certVersion+1);
			additionalValue = valueString;
			list.add(new pl.com.galmelix.crypto.common.utils.CertificateInformation(MessageManager.getMessage("VERSION"), 
					                                  valueString, additionalValue)); //$NON-NLS-1$


            // toByteArray may start with 00 when the top bit of the serial is set. Each byte is
            // shown as two lowercase hex digits followed by a space, including after the last one.
            byte[] serialNumber = cert.getInfo().getSerialNumber().toByteArray();
            valueString = ""; //$NON-NLS-1$
            additionalValue = valueString;
            for (int i = 0; i < serialNumber.length; i++)
            {
                int b = 0;
                String hex;
                b = (serialNumber[i] >= 0) ? serialNumber[i] : serialNumber[i] + 256;
                hex = Integer.toHexString(b);
                if (hex.length() < 2)
                {
                    hex = "0" + hex; //$NON-NLS-1$
                }
                valueString += hex + " "; //$NON-NLS-1$
            }  
            additionalValue = valueString;
			list.add(new pl.com.galmelix.crypto.common.utils.CertificateInformation(MessageManager.getMessage("HEX_SERIAL_NUMBER"), 
					valueString, additionalValue));//$NON-NLS-1$
            
            valueString = cert.getInfo().getSerialNumber().toString();
            additionalValue = valueString;
			list.add(new pl.com.galmelix.crypto.common.utils.CertificateInformation(MessageManager.getMessage("SERIAL_NUMBER"), 
					                                  valueString, additionalValue));//$NON-NLS-1$
            
            valueString =""; //$NON-NLS-1$
            // Only this OID gets a readable name. Every other algorithm is shown in dotted form.
            if (ASN1Utils.getAlgId(cert).getOID().equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.5"))) //$NON-NLS-1$
                valueString = "sha1WithRSA"; //$NON-NLS-1$
            else
                valueString = ASN1Utils.getAlgId(cert).getOID().toDottedString();
            additionalValue = valueString;
            list.add(new pl.com.galmelix.crypto.common.utils.CertificateInformation(MessageManager.getMessage("SIGNATURE_ALGORITHM"), 
                                                                        valueString, additionalValue));//$NON-NLS-1$
            
            // The second value carries the full RFC 2253 form of the name.
            valueString = cert.getInfo().getIssuer().getRFC2253();
            additionalValue = cert.getInfo().getIssuer().getFullRFC2253();
            list.add(new pl.com.galmelix.crypto.common.utils.CertificateInformation(MessageManager.getMessage("ISSUER"), 
                                                                        valueString, additionalValue));//$NON-NLS-1$
            
            valueString = convertDateToString(cert.getInfo().getNotBefore());
            additionalValue = valueString;
			list.add(new pl.com.galmelix.crypto.common.utils.CertificateInformation(MessageManager.getMessage("VALID_FROM"), 
					                                  valueString, additionalValue));//$NON-NLS-1$
	
            valueString = convertDateToString(cert.getInfo().getNotAfter());
            additionalValue = valueString;
			list.add(new pl.com.galmelix.crypto.common.utils.CertificateInformation(MessageManager.getMessage("VALID_TO"), 
					                                  valueString, additionalValue));//$NON-NLS-1$
            
            valueString = cert.getInfo().getSubject().getRFC2253();
            additionalValue = cert.getInfo().getSubject().getFullRFC2253();
            list.add(new pl.com.galmelix.crypto.common.utils.CertificateInformation(MessageManager.getMessage("SUBJECT"), 
                                                                        valueString, additionalValue));//$NON-NLS-1$
            
            String publicKeyAlgorithm = cert.getInfo().getSubjectPublicKeyInfo().getAlgorithm();            
            byte[] publicKeyData = cert.getInfo().getSubjectPublicKeyInfo().getEncoded();
            // Only RSA keys get their modulus bit length appended, for example "RSA (2048)".
            if(publicKeyAlgorithm.equalsIgnoreCase("RSA")) { //$NON-NLS-1$
                String requiredFactory = "RSA"; //$NON-NLS-1$
                
                X509EncodedKeySpec publicKeyKS = new X509EncodedKeySpec(publicKeyData);
                KeyFactory kf = KeyFactory.getInstance(requiredFactory);
                RSAPublicKey k = (RSAPublicKey)kf.generatePublic(publicKeyKS);                
                int size = k.getModulus().bitLength();
                publicKeyAlgorithm = publicKeyAlgorithm + " (" + size + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            valueString = ""; //$NON-NLS-1$
            // This dumps the whole encoded SubjectPublicKeyInfo, not just the key bits.
            for (int i = 0; i < publicKeyData.length; i++)
            {
                int b = 0;
                b = (publicKeyData[i] >= 0) ? publicKeyData[i] : publicKeyData[i] + 256;
                
                String hex = Integer.toHexString(b);
                if (hex.length() < 2)
                {
                    hex = "0" + hex; //$NON-NLS-1$
                }
                valueString += hex + " "; //$NON-NLS-1$
            }
            CertificateInformation publicKey = new pl.com.galmelix.crypto.common.utils.CertificateInformation(MessageManager.getMessage("PUBLIC_KEY"), 
					            			publicKeyAlgorithm,
					            			valueString);
            list.add(publicKey);
			
            // An absent extension adds no entry, so the positions of the later entries depend on
            // the certificate.
            CertificateInformation altSubject = ASN1Utils.getExtensionInformation(cert.getInfo(), "2.5.29.17");
            if (altSubject!=null)
            	list.add(altSubject);
            
            CertificateInformation keyUsage = ASN1Utils.getExtensionInformation(cert.getInfo(), "2.5.29.15");
            if (keyUsage!=null)
            	list.add(keyUsage);
 
            CertificateInformation extKeyUsage = ASN1Utils.getExtensionInformation(cert.getInfo(), "2.5.29.37");
            if (extKeyUsage!=null)
            	list.add(extKeyUsage);
            
            CertificateInformation certPolicy = ASN1Utils.getExtensionInformation(cert.getInfo(), "2.5.29.32");
            if (certPolicy!=null)
            	list.add(certPolicy);
            
            String fingerprintAlgorithm = "SHA-1"; //$NON-NLS-1$
            list.add(new pl.com.galmelix.crypto.common.utils.CertificateInformation(MessageManager.getMessage("FINGERPRINT_ALGORITHM"), 
					fingerprintAlgorithm, fingerprintAlgorithm));
            
	        byte fingerprint[] = new byte [0];
	        
				// The fingerprint is SHA-1 over the certificate bytes exactly as passed in. Its 20
				// bytes give 60 characters with spaces.
				fingerprint = new PublicProvider().hashMessage(certificate,
						SupportedDigestAlgorithm.SHA1);
	        
			valueString =""; //$NON-NLS-1$
             for(int i = 0; i<fingerprint.length; i++)  
             {     
             	int b  = (fingerprint[i] >=0)?fingerprint[i]:fingerprint[i]+256;
             	
             	String hex = Integer.toHexString(b);
        		if (hex.length() < 2)
        		{
        			hex = "0" + hex; //$NON-NLS-1$
        		}
             	valueString = valueString + hex  + " "; //$NON-NLS-1$
             }
             CertificateInformation fingerprintInfo = new pl.com.galmelix.crypto.common.utils.CertificateInformation(MessageManager.getMessage("FINGERPRINT"), 
     					 valueString, valueString);
             fingerprintInfo.setType(3);
             list.add(fingerprintInfo);
     
          
            result = new pl.com.galmelix.crypto.common.utils.CertificateInformation[list.size()];
            result = (pl.com.galmelix.crypto.common.utils.CertificateInformation[])list.toArray(result);
            
            return result;
		} 
		catch (Exception e) 
		{
            // Any failure returns a one-element array with the message and the stack trace text
            // instead of throwing, so this method never returns null.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            e.printStackTrace(ps);
            
            ArrayList list = new ArrayList();
            try
            {
                list = new ArrayList();
                list.add(new pl.com.galmelix.crypto.common.utils.CertificateInformation(MessageManager.getMessage("CERT_INFORMATION_READ_ERROR"),  //$NON-NLS-1$
                        e.getMessage(), 
                        new String(baos.toByteArray(), "UTF-8"))); //$NON-NLS-1$
            }
            catch (UnsupportedEncodingException ex)
            {
                list.add(new pl.com.galmelix.crypto.common.utils.CertificateInformation(MessageManager.getMessage("CERT_INFORMATION_READ_ERROR"), //$NON-NLS-1$
                        e.getMessage(), 
                        new String(baos.toByteArray())));
            }
            
            return (pl.com.galmelix.crypto.common.utils.CertificateInformation[])list.toArray(new pl.com.galmelix.crypto.common.utils.CertificateInformation[list.size()]);    
		}
	}
    
	/**
	 * Converts Date to the string.
     *
	 * @param date
	 * @return
	 */
	public static String convertDateToString(Date date)
	{
        // Formats in the JVM default time zone without a zone marker.
        SimpleDateFormat sDF = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"); //$NON-NLS-1$
        return sDF.format(date);
	}
    
    
	/**
	 * Converts date in UTC time to the GMT date. 
	 * input: String containing date in the UTC time 
	 * returns: Date (GMT)
	 * 
	 * @param UTCDate
	 * @return
	 * @throws ParseException
	 */
	public static Date convertDate(String UTCDate) throws ParseException
	{
		SimpleDateFormat sDF=null;
        Date date=null;        
		// Same parsing as convertDateToGMTString. The 'T' at index 10 and everything after index
		// 19 are discarded, and the time is read as GMT.
		UTCDate=UTCDate.substring(0, 10)+UTCDate.substring(11, 19); 
		sDF=new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
		sDF.setTimeZone(TimeZone.getTimeZone("GMT"));
		date=sDF.parse(UTCDate);
		return date;
	} 
    
	public static String uriToDisplay(URI location)
	{
		String result = "";
        
    	if (location.getScheme()!= null && (location.getScheme().equalsIgnoreCase(HTTP) || location.getScheme().equalsIgnoreCase(HTTPS)))
    	{
    		// Scheme and authority are shown only for http and https. Other URIs show only their
    		// path. The fragment is always omitted.
    		result = location.getScheme() + "://" + location.getAuthority(); //$NON-NLS-1$
    	}
    	else
    	{
    		result = "";
    	}  	
		result += location.getPath();
		if (location.getQuery()!=null && location.getQuery().length()>0)
			result += "?" + location.getQuery(); //$NON-NLS-1$
        
		// The leading slash is stripped, so "file:/C:/x.txt" is shown as "C:/x.txt".
		if (result.startsWith("/")) //$NON-NLS-1$
			result = result.substring(1 , result.length());
		
		return result;
	}
	
    /**
     * Return name of document common internal ZipEntry file if the Zip File consists of
     * only one entry with comment {@link CommonUtils#KIR_ZIP_ENTRY_COMMENT} 
     * 
     * Return 'null' if Zip file consists many files or file/file has not well formated comment 
     * 
     * @param zipFile
     * @return kirZipEntry name
     * @throws IOException
     */
    public static String getKirZipEntryName(File zipFile) throws IOException
    {
        ZipFile zip = null;
        try
        {
            zip = new ZipFile(zipFile);
            // The name is returned only for an archive with exactly one entry carrying
            // KIR_ZIP_ENTRY_COMMENT.
            if (zip.size() != 1)
                return null;
            
            Enumeration entries = zip.entries();
            ZipEntry entry = (ZipEntry) entries.nextElement();
            if (!KIR_ZIP_ENTRY_COMMENT.equals(entry.getComment()))
                return null;
            
            return entry.getName();
        }
        catch(ZipException ze)
        {
            // A file that is not a readable zip gives null, while other I/O errors propagate. The
            // finally block closes the archive on every path.
            return null;
        }
        finally
        {
            if(zip != null)
                zip.close();
        }
    }
	    
	public static void main(String[] args) throws Exception
	{	
        // Prints every certificate field of a local file for manual inspection.
        File f = new File("C:\\Users\\user\\certificate.cer");
        byte[] b = new byte[(int)f.length()];
        FileInputStream fis = new FileInputStream(f);
        fis.read(b);
        fis.close();

        CertificateInformation[] info = CommonUtils.getFullCertificateInformation(b);
        for(int i = 0;i<info.length;i++)
        {
            System.out.println(info[i].toString());
        }
	}
}
