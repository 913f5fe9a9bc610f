/*
 * Command-line tool that signs one file. It prints its arguments with PINs masked, loads settings
 * from the file named by the crypto.settings system property, and lists the local certificate
 * store. It then parses the operation and its options into SigningProperties. Next it picks a
 * signing key, and optionally a time-stamping key, by index from the providers found under
 * crypto.providers, and registers their PINs. Finally it passes the input URI, output URI and
 * properties to SigningAdapter.createSignature.
 */
package pl.com.galmelix.crypto.library;

import java.net.URI;

import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.CACert;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XMLDecoder;

public class Application
{

	public static void main(String[] args) throws Exception
	{
		for (int i = 0; i < args.length; i++)
			System.out.println(i > 0 && (args[i - 1].startsWith("-sig") || args[i - 1].startsWith("-tss")) ? "****" : args[i]);
		
		XMLDecoder decoder = new XMLDecoder();
		// The settings file is read as bytes and decoded as UTF-8 before parsing; the system
		// property overrides the built-in path.
		Settings settings = decoder.decodeSettings(new String(DataReader.readFromFile(System.getProperty("crypto.settings", "c:/work/asn.1/junit/settings.txt")),"UTF-8"));		

		//wypisanie lokalnego repozytorium
		System.out.println("\nLokalne Repozytorium:\n");		
		for (int i=0; i < settings.getLocalStore().getElements().size(); i++)
		{
			// Each store element is cast to CACert, so any other element type would throw
			// ClassCastException here.
			CACert cert = (CACert) settings.getLocalStore().getElements().get(i);
			System.out.println("Temat:" + cert.getRFC1485() + " Lista CRL:" + cert.getCRLAddress());
		}
		
		//parsowanie parametrów
		int sigKey=0,tssKey=0;
		String sigPIN = "", tssPIN = "";
		URI inputURI = null;
		URI outputURI = null;
		SigningProperties signingProperties = new SigningProperties();
		signingProperties.setDataAttach(false); // domyślnie dane nie są dołączane do podpisu
		
		// This stays null unless -tss is given, and that null decides later whether time stamping
		// is configured at all.
		TimeStampingProperties timeStampingProperties = null;	
		
		try
		{
			int i=0;
			// The expected form is s, input URI, output URI, then options. Too few arguments make
			// args[i++] throw ArrayIndexOutOfBoundsException, which the catch below reports like
			// any other parse error.
			if (args[i++].equals("s")) //operacja podpisu
			{
				inputURI  = new URI(args[i++]);
				outputURI = new URI(args[i++]);
				
				for (; i < args.length; i++)
					if (args[i].startsWith("-")) //opcja
					{
						// Type flags may repeat, and the last one given wins because each one
						// simply overwrites the signature type.
						if (args[i].equals("-xades"))
							signingProperties.setSignatureType(SignatureType.XAdES_BES);
						else if (args[i].equals("-pkcs7"))
							signingProperties.setSignatureType(SignatureType.PKCS7);
						else if (args[i].equals("-T"))
							signingProperties.setSignatureType(SignatureType.XAdES_T);
						else if (args[i].equals("-C"))
							signingProperties.setSignatureType(SignatureType.XAdES_C);						
						else if (args[i].startsWith("-sig"))
						{
							// The key index follows the four-character prefix, so -sig2 gives 2. A
							// bare -sig or a non-digit suffix makes parseInt throw
							// NumberFormatException, which is caught below.
							String x = args[i].substring(4, args[i].length());
							sigKey = Integer.parseInt((x));
							// The pre-increment takes the next argument as the PIN, and the loop's
							// own i++ then skips past it. For s in out -sig1 1234, i moves from 3
							// to 4 for the PIN, then to 5.
							sigPIN = args[++i];
						}
						else if (args[i].startsWith("-tss"))
						{
							String x = args[i].substring(4, args[i].length());
							tssKey = Integer.parseInt((x));
							tssPIN = args[++i];
							// Creating this object is what switches time stamping on for the rest
							// of main.
							timeStampingProperties = new TimeStampingProperties();
						}
						else if (args[i].equals("-attach"))
							signingProperties.setDataAttach(true);
						else if (args[i].equals("-tsdata"))
							signingProperties.setTimeStampInputData(true);
						else if (args[i].equals("-parallel"))
							signingProperties.setParallelSignature(true);
						else 
							throw new Exception("Blad parsowania");
					}
					else
						throw new Exception("Blad parsowania");
			}
			else
				throw new Exception();
		
		}
		catch (Exception E)
		{
			// Any parse failure, including a malformed URI or a missing PIN, ends the program here
			// without signing.
			System.out.println("Nieprawidlowe argumenty wywolania aplikacji - " + E.getMessage());
			return;
		}

		//wybór klucza do podpisu
		PasswordContainer passwordContainer = PasswordContainer.getInstance();
		String providerPath = System.getProperty("crypto.providers", "c:/bu/testPlatform/providers/");		
		KeyCertInfo[] keyCertInfos = ProviderManager.getInstance(providerPath).getKeyCertInfos();
		
		// sigKey indexes the array of every key the providers expose. Without -sig it stays 0 with
		// an empty PIN.
		if (keyCertInfos.length <= sigKey)
		{
			System.out.println("Nieprawidłowy identyfikator klucza do złożenia podpisu!");
			return;
		}
		
		signingProperties.setKeyCertInfo(keyCertInfos[sigKey]);
		// The PIN is stored in the singleton container against this KeyCertInfo before signing
		// starts.
		passwordContainer.setPasswordValidity(keyCertInfos[sigKey], sigPIN.toCharArray(),100);
			
		PublicProvider publicProvider = new PublicProvider();
		
		signingProperties.setPublicProvider(publicProvider);
		signingProperties.setLocalStore(settings.getLocalStore());
		signingProperties.setProxyProperties(settings.getProxyProperties());
		

		if (timeStampingProperties != null)
		{
			KeyCertInfo[] keyCertInfosSigningTSS = ProviderManager.getInstance(providerPath).getKeyCertInfos();
			if (keyCertInfosSigningTSS.length <= tssKey)
			{
				System.out.println("Nieprawidłowy identyfikator klucza do znakowania czasem!");
				return;
			}
			passwordContainer.setPasswordValidity(keyCertInfos[tssKey], tssPIN.toCharArray(),100);

			timeStampingProperties.setKeyCertInfo(keyCertInfosSigningTSS[tssKey]);
			timeStampingProperties.setPublicProvider(new PublicProvider());
			timeStampingProperties.setProxyProperties(settings.getProxyProperties());
			timeStampingProperties.setTimeStampHost(System.getProperty("crypto.tsa", "http://tsa.example/HttpTspServer"));
			signingProperties.setTimeStampingProperties(timeStampingProperties);
		}
		
		// Both URIs are non-null here, because every parse failure returns before this point.
		System.out.println("\nPlik do podpisania => " + inputURI.getPath());
		System.out.println("Plik z podpisem => " + outputURI.getPath() + "\n");
		
		SigningAdapter signingAdapter = new SigningAdapter(null);

		try
		{
			System.out.println("Skladanie podpisu...");
			signingAdapter.createSignature(inputURI
										   ,outputURI
										   ,signingProperties);	
			System.out.println("Podpis zostal wykonany");
		}
		catch (Exception E)
		{
			// A signing failure only prints its message, and main then returns normally.
			System.out.println(E.getMessage());
		}		
	}
}
