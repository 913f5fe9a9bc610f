package pl.com.galmelix.digitalsignature.util;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Wskazanie na obiekt zasobu.<br>
 * Zasób może być: plikiem, katalogiem, wyrażeniem URL. Obsługiwane są
 * zarówno zasoby istniejące jak i takie, któe w chwili przypisywania ich identyfikatorów
 * nie istnieją.
 */
public class ResourceIdentifier implements Serializable {

	/**
	 * Fixed so instances serialized earlier still deserialize. Change it only together with an
	 * incompatible change to the fields.
	 */
	private static final long serialVersionUID = 3746858186913376542L;

	/**
	 * The type codes must stay contiguous from TYPE_DIRECTORY to TYPE_URI, because both
	 * constructors validate type with a range check between these two constants.
	 */
	private static final int TYPE_DIRECTORY = 0;

	private static final int TYPE_FILE = 1;

	private static final int TYPE_URI = 2;
	
	/**
	 * Kategoria zasobu: plik, katalog lub adres URL/URI.
	 */
	private int type = -1;
	
	/**
	 * Scieżka zasobu. Format: linux-like
	 */
	private String path = null;
	   
	/**
	 * Nazwa zasobu (bez ścieżki). Dla zasobu rodzaju URI można dodać fragment
	 * (po znaku #), który zostanie zapamiętany w polu {@link ResourceIdentifier#fragment}.
	 */
	private String name = null;
	
	/**
	 * Fragment zasobu URI (ciąg po znaku #). Dotyczy tylko zasobów rodzaju URI, czyli
	 * wyrażeń URL/URI.
	 */
	private String fragment = null;
	
	/**
	 * Oznaczenie zasobu tylko do czytania. Nie dotyczy wszystkich formatów.
	 */
	private boolean readonly = false;
	
	/**
	 * Tworzy identyfikator katalogu, pliku lub adresu URL/URI do zasobu.
	 * @param type            rodzaj zasobu:
	 *                          0= katalog {@link ResourceIdentifier#TYPE_DIRECTORY},
	 *                          1= plik {@link ResourceIdentifier#TYPE_FILE},
	 *                          2= URL/URI {@link ResourceIdentifier#TYPE_URI}
	 * @param path          ścieżka
	 * @param name          nazwa
	 * @param fragment      fragment URI
	 * @throws IllegalArgumentException wystąpi w przypadku niepoprawnej wartości parametrów
	 */
	private ResourceIdentifier(int type, String path, String name, String fragment) {
		super();
		ParameterValidator.assertRange("type", type, ResourceIdentifier.TYPE_DIRECTORY,
                ResourceIdentifier.TYPE_URI);
		// Path and name are required here, so this constructor never yields an identifier without
		// a name. Name-less identifiers come only from the absolute-path constructor.
		ParameterValidator.assertNotEmpty("path", path);
		ParameterValidator.assertNotEmpty("name", name);
		this.type = type;
		// setPath rewrites backslashes to / and appends a trailing /, so the stored path always
		// ends with /.
		setPath(path);
		setName(name);
		setFragment(fragment);
	}
	
	/**
	 * Tworzy identyfikator katalogu, pliku lub adresu URL/URI do zasobu.
	 * @param type           rodzaj zasobu:
	 *                          0= katalog {@link ResourceIdentifier#TYPE_DIRECTORY},
	 *                          1= plik {@link ResourceIdentifier#TYPE_FILE},
	 *                          2= URL/URI {@link ResourceIdentifier#TYPE_URI}
	 * @param absolutePath ścieżka razem z nazwą
	 */
	private ResourceIdentifier(int type, String absolutePath) {
		super();		
		ParameterValidator.assertRange("type", type, ResourceIdentifier.TYPE_DIRECTORY,
                ResourceIdentifier.TYPE_URI);
		// The type must be set before parsing, because setNameAndFragment splits off a # fragment
		// only when the type is already TYPE_URI.
		this.type = type;
		setAbsolutePath(absolutePath);
	}
	
	/**
	 * Zwraca identyfikator dla katalogu
	 * @param absolutePath pełna ścieżka do katalogu
	 * @return identyfikator katalogu
	 * @throws IllegalArgumentException wystąpi w przypadku niepoprawnego parametru
	 */
	public static ResourceIdentifier getDirectory(String absolutePath) {
		return new ResourceIdentifier(ResourceIdentifier.TYPE_DIRECTORY, absolutePath);
	}
	
	/**
	 * Zwraca identyfikator dla pliku
	 * @param absolutePath pełna ścieżka razem z nazwą
	 * @return identyfikator zasobu
	 * @throws IllegalArgumentException wystąpi w przypadku niepoprawnego parametru
	 */
	public static ResourceIdentifier getFile(String absolutePath) {
		return new ResourceIdentifier(ResourceIdentifier.TYPE_FILE, absolutePath);
	}
	
	/**
	 * Zwraca identyfikator dla pliku
	 * @param path           ścieżka
	 * @param name           nazwa pliku
	 * @return identyfikator zasobu
	 * @throws IllegalArgumentException wystąpi w przypadku niepoprawnego parametru
	 */
	public static ResourceIdentifier getFile(String path, String name) {
		ParameterValidator.assertNotEmpty("path", path);
		ParameterValidator.assertNotEmpty("name", name);
		return new ResourceIdentifier(ResourceIdentifier.TYPE_FILE, path, name, null);
	}
	
	/**
	 * Zwraca identyfikator dla adresu URI
	 * @param absolutePath pełna ścieżka razem z nazwą, nazwa może zawierać znak #
	 * @return identyfikator URI
	 * @throws IllegalArgumentException wystąpi w przypadku niepoprawnego parametru
	 */
	public static ResourceIdentifier getURI(String absolutePath) {
		return new ResourceIdentifier(ResourceIdentifier.TYPE_URI, absolutePath);
	}
	
	/**
	 * Zwraca identyfikator dla adresu URI
	 * @param path           ścieżka
	 * @param name           nazwa pliku
	 * @return identyfikator URI
	 * @throws IllegalArgumentException wystąpi w przypadku niepoprawnego parametru
	 */
	public static ResourceIdentifier getURI(String path, String name) {
		ParameterValidator.assertNotEmpty("path", path);
		ParameterValidator.assertNotEmpty("name", name);
		return new ResourceIdentifier(ResourceIdentifier.TYPE_URI, path, name, null);
	}
	
	/**
	 * Zwraca identyfikator dla adresu URL/URI
	 * @param path           ścieżka
	 * @param name           nazwa pliku
	 * @param fragment       fragment URL/URI
	 * @return identyfikator URI
	 * @throws IllegalArgumentException wystąpi w przypadku niepoprawnego parametru
	 */
	public static ResourceIdentifier getURI(String path, String name, String fragment) {
		ParameterValidator.assertNotEmpty("path", path);
		ParameterValidator.assertNotEmpty("name", name);
		ParameterValidator.assertNotEmpty("fragment", fragment);
		return new ResourceIdentifier(ResourceIdentifier.TYPE_URI, path, name, fragment);
	}

	/**
	 * Tworzy identyfikator zasobu dla pliku rzeczywistego.
	 * @param file plik rzeczywisty
	 * @return identyfikator zasobu
	 * @throws IllegalArgumentException wystąpi w przypadku niepoprawnego parametru
	 */
	public static ResourceIdentifier toResource(File file) {
		ParameterValidator.assertNotNull("file", file);
		// A path that does not exist is not a directory, so it becomes a file identifier.
		if (file.isDirectory()) {
			return ResourceIdentifier.getDirectory(file.getAbsolutePath());
		}
		else {
			return ResourceIdentifier.getFile(file.getAbsolutePath());
		}
	}
	
	/**
	 * Tworzy identyfikator zasobu dla URI. Adres URI zostanie rozłożony na ścieżkę i nazwę
	 * (z fragmentem).
	 * @param uri adres URI
	 * @return identyfikator zasobu
	 * @throws IllegalArgumentException wystąpi w przypadku niepoprawnego parametru
	 */
	public static ResourceIdentifier toResource(URI uri) {
		ParameterValidator.assertNotNull("uri", uri);
		// Opaque URIs such as mailto:x have no path, because getPath returns null for them, so
		// they are rejected here.
		ParameterValidator.assertNotNull("uri.getPath()", uri.getPath());
		String path = uri.getPath();
		while (path.startsWith("/")) {
			path = path.substring(1);			
		}
		// An empty fragment, as in a URI ending in #, is dropped rather than kept.
		if ((uri.getFragment() != null) && (uri.getFragment().length() > 0)) {
			return ResourceIdentifier.getURI(path + "#" + uri.getFragment());
		}
		else {
			return ResourceIdentifier.getURI(path);
		}
	}

	/**
	 * Typ zasobu. Dostępne wartości:
	 * <ul>
	 *   <li>0 ({@link ResourceIdentifier#TYPE_DIRECTORY}): zasób jest katalogiem
	 *   <li>1 ({@link ResourceIdentifier#TYPE_FILE}): zasób jest plikiem
	 *   <li>2 ({@link ResourceIdentifier#TYPE_URI}): zasób jest adresem URI (URL)
	 * </ul>
	 * @return int
	 */
	public int getType() {
		return type;
	}

	/**
	 * Pełna ścieżka do zasobu: katalog, plik lub adres URL/URI
	 * @return String
	 */
	public String getAbsolutePath() {
		String fileName = null;
		if (name != null) {
			// The stored path always ends with /, so concatenation needs no separator. getPath has
			// already switched to the platform separator, which the checks below allow for.
			fileName = getPath() + name;
		}
		else {
			fileName = getPath();
		}
		// Directories always get a trailing separator and files never do. For example, path
		// "C:/dir/" and name "sub" give "C:\dir\sub\" on Windows.
		if (isDirectory() && !fileName.endsWith("/") && !fileName.endsWith("\\")) {
			fileName += "/";
		}
		// Any / left over, from the name or the appended separator, is converted so the result is
		// a native path.
		if (File.separatorChar != '/') {
			return fileName.replace('/', File.separatorChar);
		}
		else {
			return fileName;
		}
	}

	/**
	 * Ścieżka pliku lub katalogu. Ścieżka zawsze kończy się znakiem / niezależnie od rodzaju 
	 * zasobu. Dla zasobu rodzaju URI: adres URL do zrozumienia indywidualnego przez aplikację. 
	 * @return String
	 */
	public String getPath() {
		// The field always holds / separators and is converted on every read, so native separators
		// must not be stored in it.
		String pathWin = path;
		if (File.separatorChar != '/') {
			// zamiana znaków linux - / na windows \ lub inne systemy
			return pathWin.replace('/', File.separatorChar);
		}
		else {
			// system linuxowy - znak rozdzielający to /
			return pathWin;
		}
	}

	/**
	 * Nazwa pliku lub katalogu. Dla zasobu rodzaju URI: adres URL do zrozumienia indywidualnego 
	 * przez aplikację. 
	 * @return String
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Fragment zasobu URI. Ma wartość null, jeśli identyfikator nie jest zasobem URI lub 
	 * adres URI nie miał fragmentu.
	 * @return String
	 */
	public String getFragment() {
		return fragment;
	}
	
	/**
	 * Nazwa zasobu razem ew. z fragmentem. Dla zasobu rodzaju pliku - nazwa pliku, dla 
	 * zasobu rodzaju URI - adres URI bez scieżki i ew. z fragmentem po znaku #. 
	 * @return String
	 */
	public String getNameAndFragment() {
		if ((fragment != null) && (fragment.length() > 0)) {
			return name + "#" + fragment;
		}
		else {
			return name;
		}
	}

	/**
	 * Identyfikator katalogu nadrzędnego. Jeśli ten identyfikator nie ma nazwy, to metoda
	 * zwraca wartość null.
	 * @see ResourceIdentifier#getPath()
	 * @return ResourceIdentifier
	 */
	public ResourceIdentifier getParent() {
		// The parent is built from the path alone and is always a directory identifier, even for a
		// URI. For example, "C:/dir/" is re-parsed into path "C:/" and name "dir".
		if (name != null) {
			return ResourceIdentifier.getDirectory(getPath());
		}
		else {
			return null;
		}
	}

	/**
	 * Ustawia pełną nazwę identyfikatora zasobu. Jeśli typ zasobu to URI, to
	 * nazwa może zawierać znak #: fragment.
	 * @param absolutePath - String
	 * @throws IllegalArgumentException wystąpi w przypadku niepoprawnego parametru
	 */
	public void setAbsolutePath(String absolutePath) {
		ParameterValidator.assertNotEmpty("absolutePath", absolutePath);
		// Separators are normalised first, and only one trailing separator is removed. For
		// example, "/home/x/" becomes "/home/x", giving path "/home/" and name "x".
		String dirName = absolutePath.replace('\\', '/');
		// Empty input was rejected above, so this charAt always has a character to read.
		if ((dirName.length() > 1) && (dirName.charAt(dirName.length() - 1) == '/')) {
			dirName = dirName.substring(0, dirName.length() - 1);
		}
		int pos = dirName.lastIndexOf("/");
		// With no / after position 0, as in "a.txt" or "/x", the whole string becomes the path
		// ("a.txt/" or "/x/") and the name stays null.
		if (pos > 0) {
			setPath(dirName.substring(0, pos));
			dirName = dirName.substring(pos + 1);
			setNameAndFragment(dirName);
		}
		else {
			setPath(dirName);
			setNameAndFragment(null);
		}
		
	}

	/**
	 * Ustawia pełną ścieżkę do identyfikowanego zasobu. 
	 * @param aPath String nie moze być null, a brakujący znak / na końcu zostanie dodany. Linux-like.
	 * @throws IllegalArgumentException wystąpi w przypadku niepoprawnego parametru
	 */
	public void setPath(String aPath) {
		ParameterValidator.assertNotEmpty("path", aPath);

		// Backslashes are always converted, so a stored path segment never contains a backslash.
		String newPath = aPath.replace('\\', '/');
		if (!newPath.endsWith("/")) {
			newPath += "/";
		}
		this.path = newPath;
	}

	/**
	 * Ustawia nazwę pliku (dla zasobu plikowego) lub nazwę i adres do zrozumienia 
	 * indywidualnego przez aplikację (nazwa i ew. fragment) dla zasobu rodzaju
	 * URL/URI. Dla zasobu rodzaju URI: adres URL do zrozumienia indywidualnego 
	 * przez aplikację.
	 * @param name String moze być null, a wtedy zostaje wartość null
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Ustawia fragment zasobu rodzaju URI. Można też ustawić wartość null.
	 * @param fragment String
	 */
	public void setFragment(String fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Ustawia nazwę i fragment w postaci ciągu nazwa#fragment, gdize w nazwie mogą być kropki, myślniki i         
	 * podkreślenia. Rozdzielenie następuje przyjmując fragment jako sekwencję po znaku #. 
	 * Można ustawić wartość null.
	 * @param nameAndFragment String
	 */
	public void setNameAndFragment(String nameAndFragment) {
		if (StringUtil.isEmpty(nameAndFragment)) {
			setName(null);
			setFragment(null);
		}
		else if ((getType() == ResourceIdentifier.TYPE_URI) &&
			(nameAndFragment.indexOf("#") > 0)) {
			// The split applies only to URIs, and only when # is not the first character. It
			// happens at the last #, so "a#b#c" gives name "a#b" and fragment "c", while "#x"
			// stays a plain name.
			int pos = nameAndFragment.lastIndexOf("#");
			setName(nameAndFragment.substring(0, pos));
			setFragment(nameAndFragment.substring(pos + 1));
		}
		else {
			setName(nameAndFragment);
			setFragment(null);
		}
	}

	/**
	 * Czy zasób jest katalogiem
	 * @return true, jeśli dotyczy katalogu, false w innym przypadku
	 */
	public boolean isDirectory() {
		if (getType() == ResourceIdentifier.TYPE_DIRECTORY) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Czy zasób jest plikiem komputera
	 * @return true, jeśli dotyczy pliku, false w innym przypadku
	 */
	public boolean isFile() {
		if (getType() == ResourceIdentifier.TYPE_FILE) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Czy zasób jest adresem URI
	 * @return true, jeśli dotyczy adresu URI, false w innym przypadku
	 */
	public boolean isURI() {
		if (getType() == ResourceIdentifier.TYPE_URI) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Pełna ścieżka zasobu razem z ew. fragmentem po znaku #. Dla zasobu rodzaju URI: adres URL
	 * do zrozumienia indywidualnego przez aplikację. 
	 * 
	 * @return String
	 */
	public String toString() {
		String fileName = getAbsolutePath();
		// Any non-null fragment is appended, including an empty one, unlike in getNameAndFragment.
		if (fragment != null) {
			fileName += "#" + fragment;
		}
		return fileName;
	}
	
	/**
	 * Porównuje podane obiekty pod kątem identyczności.
     * 
     * Dwa obiekty sa identyczne, jeśli ich postacie tekstowe ({@link #toString()}) są sobie równe.
     * 
     * @param obj - obiekt do porównania (z prawej strony)
     * @return <code>true</code> jeśli postacie tekstowe są sobie równe, <code>false</code> w przeciwnym przypadku 
     */
    public boolean equals(Object obj) {
        // proste, porównanie tekstu
        if (obj != null && obj instanceof ResourceIdentifier) {
            ResourceIdentifier rid = (ResourceIdentifier)obj;
            // Equality rests on the text form. Platform separators, the trailing directory
            // separator and the fragment all count, but the readonly flag does not. A file and a
            // URI with the same text compare equal.
            return this.toString().equals(rid.toString());
        }
        return false;
    }
    
    /**
     * Kod skrótu zgodny z {@link #equals(Object)}.
     * @return int
     */
    public int hashCode() {
        return toString().hashCode();
    }
    
    /**
     * Tworzy kopię identyfikatora
     * @return Object
     */
    public Object clone() {
    	ResourceIdentifier copy = new ResourceIdentifier(type, path);
    	copy.setPath(path);
    	copy.setName(name);
    	copy.setFragment(fragment);
    	copy.setReadonly(readonly);
    	return copy;
    }
    
	/**
	 * Zwraca pełny adres URI tego identyfikatora.
	 * @return URI
	 */
	public URI toURI() {
		try {
			// A leading / is added when missing because a URI with a scheme needs an absolute path. The
			// multi-argument constructor percent-encodes illegal characters such as spaces.
			String fileName = getAbsolutePath().replace(File.separatorChar, '/');
			if (!fileName.startsWith("/")) {
				fileName = "/" + fileName;
			}
			return new URI("file", null, fileName, this.fragment);	
		}
		catch (URISyntaxException e) {
			// The checked URISyntaxException is rethrown unchecked, so callers need no catch.
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Zwraca plik odpowiedni dla tego identyfikatora.
	 * @return File nie null
	 * @throws IllegalArgumentException wystąpi w przypadku niepoprawnego parametru
	 */
	public File toFile() {
		// Uses the native form from getAbsolutePath, so a directory's path carries a trailing
		// separator.
		return new File(getAbsolutePath());
	}

	/**
	 * Czy zasób jest tylko do czytania
	 * @return boolean
	 */
	public boolean isReadonly() {
		return readonly;
	}

	/**
	 * Ustawia oznaczenie zasobu tylko do czytania
	 * @param b boolean
	 */
	public void setReadonly(boolean b) {
		readonly = b;
	}
}
