package pl.com.galmelix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Prosta klasa szyfrowania zawartosci plikow zadana transformacja (np. AES w trybie CTR).
 */
public class SimpleCryptoHelper {

	/** Transformacja AES/CTR/NoPadding. */
	public static final String TR_AES_CTR_NoPadding = "AES/CTR/NoPadding";
	
	/** Metoda wykonania transformaty. */
	private String transformation = null;
	
	/** Klucz szyfrowania. */
	private SecretKey key = null;
	
	/** Wektor inicjalizacyjny. */
	private IvParameterSpec iv = null;
	
	/**
	 * Inicjuje obiekt.
	 * @param transformation metoda wykonania transformaty.
	 * @param key Klucz szyfrowania.
	 * @param iv Wektor inicjalizacyjny.
	 */
	public SimpleCryptoHelper(String transformation, SecretKey key, IvParameterSpec iv) {
		super();
		
		// The instance keeps one transformation, key and IV, and load and save of this instance
		// always use that same triple.
		ParameterValidator.assertNotEmpty("transformation", transformation);
		ParameterValidator.assertNotNull("key", key);
		ParameterValidator.assertNotNull("iv", iv);
		
		this.transformation = transformation;
		this.key = key;
		this.iv = iv;
	}
	
	/** 
	 * Wykonuje odszyfrowanie zawartosci pliu.
	 * @param file Plik danych.
	 * @return Bufor danych.
	 * @throws NoSuchAlgorithmException Gdy nie znaleziono uzytego algorytmu.
	 * @throws NoSuchProviderException Gdy nie znaleziono uzytego algorytmu.
	 * @throws NoSuchPaddingException Gdy nie znaleziono uzytego algorytmu.
	 * @throws InvalidKeyException Gdy nie poparwny ledz szyfrowania.
	 * @throws InvalidAlgorithmParameterException Gdy natrafiono na bład parametrów algorytmu.
	 * @throws IOException Gdy nie udało sie wczytac pliku
	 */
	public byte[] load(File file) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
					InvalidKeyException, InvalidAlgorithmParameterException, IOException {

		return load(file, transformation, key, iv);
	}
	
	/**
	 * Wykonuje zaszyfrowanie zawartosci pliu.
	 * @param file Plik danych.
	 * @param content zawartość do zaszyfrowania.
	 * @throws NoSuchAlgorithmException Gdy nie znaleziono uzytego algorytmu.
	 * @throws NoSuchProviderException Gdy nie znaleziono uzytego algorytmu.
	 * @throws NoSuchPaddingException Gdy nie znaleziono uzytego algorytmu.
	 * @throws InvalidKeyException Gdy nie poparwny ledz szyfrowania.
	 * @throws InvalidAlgorithmParameterException Gdy natrafiono na bład parametrów algorytmu.
	 * @throws IOException Gdy nie udało sie zapisac pliku
	 */
	public void save(File file, byte[] content) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, 
					InvalidKeyException, InvalidAlgorithmParameterException, IOException {
		
		save(file, transformation, key, iv, content);
	}
	
	
	/**
	 * Wczytuje i odszyfrowuje zawartosc wskazanego pliku.
	 * @param file Plik zawierajacy szyftowane dane
	 * @param transformation Algorytm szyfrowania
	 * @param key Klucz odszyfrowania
	 * @param iv Wektor inicjalizacyjny
	 * @return Wczytana zawartosc pliku 
	 * @throws NoSuchAlgorithmException Gdy nie znaleziono uzytego algorytmu.
	 * @throws NoSuchProviderException Gdy nie znaleziono uzytego algorytmu.
	 * @throws NoSuchPaddingException Gdy nie znaleziono uzytego algorytmu.
	 * @throws InvalidKeyException Gdy nie poparwny ledz szyfrowania.
	 * @throws InvalidAlgorithmParameterException Gdy natrafiono na bład parametrów algorytmu.
	 * @throws IOException Gdy nie udało sie wczytac pliku
	 */
	public static byte[] load(File file, String transformation, SecretKey key, IvParameterSpec iv) throws NoSuchAlgorithmException, 
						NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IOException {
		
		ParameterValidator.assertNotNull("file", file);
		// The static variants repeat the checks, since they can be called without an instance.
		ParameterValidator.assertNotEmpty("transformation", transformation);
		ParameterValidator.assertNotNull("key", key);
		ParameterValidator.assertNotNull("iv", iv);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		Cipher cipher = Cipher.getInstance(transformation);
		
		// The cipher is set up before the file is opened, so a bad algorithm, key or IV fails
		// without opening any stream.
		cipher.init(Cipher.DECRYPT_MODE, key, iv);

		InputStream is = null;
		OutputStream os = null;

		try {
			
			is = new FileInputStream(file);
			// Decryption runs as the encrypted file bytes are written through the cipher into the
			// in-memory buffer. The whole plaintext is held in memory.
			os = new CipherOutputStream(bos, cipher);

			FileUtil.copy(is, os);

		} finally {

			if (is != null) {
				is.close();
			}

			if (os != null) {
				// Closing the CipherOutputStream finishes the cipher and writes its last bytes, so
				// it must happen before toByteArray below.
				os.close();
			}
		}
		
		// With AES/CTR/NoPadding the result has the same length as the file.
		return bos.toByteArray();
	}
	
	/**
	 * Zapisuje zaszyfrowana zawartoscc wskazanego obiektu.
	 * @param file Plik wynikowy do zapisu.
	 * @param transformation Algorytm szyfrowania
	 * @param key Klucz szyfrujacy
	 * @param iv Wektor inicjalizacyjny
	 * @param content zawartość do zapisu.
	 * @throws NoSuchAlgorithmException Gdy nie znaleziono uzytego algorytmu.
	 * @throws NoSuchProviderException Gdy nie znaleziono uzytego algorytmu.
	 * @throws NoSuchPaddingException Gdy nie znaleziono uzytego algorytmu.
	 * @throws InvalidKeyException Gdy nie poparwny ledz szyfrowania.
	 * @throws InvalidAlgorithmParameterException Gdy natrafiono na bład parametrów algorytmu.
	 * @throws IOException Gdy nie udało sie zapisac pliku
	 */
	public static void save(File file, String transformation, SecretKey key, IvParameterSpec iv, byte[] content) throws NoSuchAlgorithmException, 
					NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IOException {
		
		ParameterValidator.assertNotNull("file", file);
		ParameterValidator.assertNotEmpty("transformation", transformation);
		ParameterValidator.assertNotNull("key", key);
		ParameterValidator.assertNotNull("iv", iv);
		ParameterValidator.assertNotNull("content", content);
		
		Cipher cipher = Cipher.getInstance(transformation);

        cipher.init(Cipher.ENCRYPT_MODE, key, iv);

        InputStream is = null;
        OutputStream os = null;

        try {
            
        	is = new CipherInputStream(new ByteArrayInputStream(content), cipher);
            os = new FileOutputStream(file);

            FileUtil.copy(is, os);

        } finally {

         if (is != null) {

        	 is.close();
         }

         if (os != null) {
        	 
        	 // The file stream is closed after the cipher stream.
        	 os.close();
         }
        }
	}
	
	/**
	 * Tworzy losowy klucz.
	 * @param length Dlugość klucza bytach.
	 * @return Buffer z kluczem.
	 */
	public static byte[] createRandomKey(int length) {
		
		byte[] key = new byte[length];

		Random rand = new SecureRandom();

		for (int i = 0; i < key.length; i++) {
			// nextInt(256) gives 0 to 255, and the byte cast wraps values over 127, e.g. 200
			// becomes -56.
			key[i] = (byte) rand.nextInt(256);
		}
		
		return key;
	}
	
	/**
	 * Reczny test zapisu i odczytu zaszyfrowanego pliku.
	 * @param args Parametry.
	 */
	public static void main(String[] args) {
		
		// 16 bytes give a 128-bit AES key, and the IV length equals the 16-byte AES block that CTR
		// requires.
		byte[] keyBytes = createRandomKey(16);
		byte[] ivBytes = createRandomKey(16);
		
		try {
			
			SecretKey key = new SecretKeySpec(keyBytes, "AES");
			IvParameterSpec iv = new IvParameterSpec(ivBytes);
			
			String input = "Test.";

			// Nine doublings turn the 5 characters of "Test." into 5 * 2^9 = 2560.
			for (int i = 0; i < 9; i++) {
				input = input + input;
			}

			System.out.println(input);

			// getBytes here and new String below both use the platform default charset, so the
			// round trip holds only on one platform.
			byte[] buffer = input.getBytes();
			
			save(new File("C:\\safeFaile.dat"), TR_AES_CTR_NoPadding, key, iv, buffer);
			
			System.out.println("Key:");
			for (int i = 0; i < keyBytes.length; i++) {
				// Each byte is printed as a signed decimal number.
				System.out.print(keyBytes[i]);
				System.out.print(", ");
			}
			
			System.out.println();
			System.out.println("IV:");
			for (int i = 0; i < ivBytes.length; i++) {
				System.out.print(ivBytes[i]);
				System.out.print(", ");
			}
			
			System.out.println();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		System.out.println();
		
		try {

			// The key and IV are rebuilt from the same bytes, so the decrypted text should equal
			// the input printed above.
			SecretKey key = new SecretKeySpec(keyBytes, "AES");
			IvParameterSpec iv = new IvParameterSpec(ivBytes);
			
			byte[] buffer = load(new File("C:\\safeFaile.dat"), TR_AES_CTR_NoPadding, key, iv);

			String currentPlainText = new String(buffer);
			
			System.out.println(currentPlainText);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
