package pl.com.galmelix.digitalsignature.ui.tasks;

import java.io.File;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.config.ApplicationFolderManager;
import pl.com.galmelix.digitalsignature.config.ProfileView;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.crypto.common.utils.SimpleFileTypeResolver;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.UID;

/**
 * Klasa dodatkowych metod pomocniczych dla obsługi operacji programu
 */
public class TaskHelper {
	
	private TaskHelper() {
	}
	
	/**
	 * Pobiera konfigurację proxy na postawie profilu dla usług WebService
	 * 
	 * @param profile
	 *            profil użytkownika
	 * @return konfiguracja serwera proxy
	 */
	public static Proxy getProxy(ProfileView profile) {
		
		Proxy proxy = null;
		// Returns null when no proxy host is configured, and then no other proxy setting is read.
		if (!StringUtil.isEmpty(profile.getNetProperties().getProxyHost())) {
			proxy = new Proxy();
			proxy.setHost(profile.getNetProperties().getProxyHost());
			proxy.setPort(profile.getNetProperties().getProxyPort());
			proxy.setUser(profile.getNetProperties().getProxyUser());
			proxy.setPassword(profile.getNetProperties().getProxyPassword());
			proxy.setExcludedHosts(profile.getNetProperties()
					.getNonProxyHosts());
		}
		
		return proxy;
	}
	
	/**
	 * Interpretuje typ pliku na podstawie opisu danych podpisanych.
	 * Jeśli opis nie jest uzupełniony to typ jest wyznaczany na podstawie zawartości pliku 
	 * przez klasę SimpleFileTypeResolver
	 * 
	 * @param content
	 *            zawartość podpisanych danych
	 * @param description
	 *            opis danych podpisanych
	 * @return rozpoznany typ
	 */
	public static String getFileType(byte[] content, String description) {
		
		String fileType = null;
		if (!StringUtil.isEmpty(description)) {
			try {
				// Bracketed text wins: "Report [PDF]" gives "pdf". Otherwise the text after the
				// last dot is used: "a.tar.gz" gives "gz". A leading dot, as in ".xml", is not
				// taken.
				int x = description.indexOf("[");
				int y = description.indexOf("]");
				if (x >= 0 && y > x) {
					fileType = description.substring(x + 1, y);
				} else if (description.indexOf(".") > 0) {
					fileType = description.substring(description
							.lastIndexOf(".") + 1);
				}
				// When neither pattern matched, fileType is null here. The exception is caught,
				// fileType is reset to null, and the type is then detected from the content.
				fileType = fileType.toLowerCase();
			} catch (Exception ex) {
				fileType = null;
			}
		}
		if (fileType == null) {
			fileType = SimpleFileTypeResolver.getFileType(content);
		}
		
		// An empty result such as "[]" skips content detection, because it is not null, and ends
		// as "unknown".
		if (StringUtil.isEmpty(fileType)) {
			fileType = "unknown";
		}
		
		return fileType;
	}
	
	/**
	 * Tworzy plik zawierający dane podpisane jeżeli podpis posiada dane wewnątrz struktury podpisu
	 * @param signature podpis
	 * @return plik z danymi podpisanymi lub null, jeżeli podpis nie zawiera danych
	 * @throws Exception
	 */
	public static File saveDataFileToTempFile(SignatureWrapper signature) throws Exception {
		
		File result = null;
		
		if(signature.isDataInside()){
			
			byte[] content = SignatureHelper.getSignedData(signature);
			String fileType = getFileType(content, signature.getDataInsideDescription());
			// typ pochodzi z podpisu - usuń separatory ścieżki
			fileType = fileType.replaceAll("[\\\\/:]", "_");
			
			// The UID name keeps each temporary file distinct. The method returns null when the
			// signature holds no data.
			String dataFile = ApplicationFolderManager.getInstance().getTemporaryPath() + UID.generate()+"."+fileType;
			FileUtil.saveFile(dataFile, content);
			result = new File(dataFile);
		}
		
		return result;
	}
}
