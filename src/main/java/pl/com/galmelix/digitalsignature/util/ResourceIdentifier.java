package pl.com.galmelix.digitalsignature.util;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Służy do przechowywania identyfikatora zasobu danych na potrzeby
 * komponentów graficznych. 
 * Identyfikatorem zasobu danych może być <b>katalog</b>, <b>plik</b> lub 
 * <b>identyfikator zasobu internetowego (URI)</b>.
 * 
 */
public class ResourceIdentifier implements Serializable {

  /**
   * Unikalny identyfikator danej klasy dla celów serializacji
   */
  private static final long serialVersionUID = 3746858186913376542L;

  /**
   * Type codes. The constructors accept only the range TYPE_DIRECTORY..TYPE_URI, so a new code
   * must stay inside or extend that range.
   */
  private static final int TYPE_DIRECTORY = 0;
  private static final int TYPE_FILE = 1;
  private static final int TYPE_URI = 2;
  
  /**
   * Stays -1 only until a constructor runs, and every constructor sets it first.
   */
  private int type = -1;
  /**
   * Always stored with forward slashes and a trailing "/" (see setPath), so getAbsolutePath can
   * append the name directly.
   */
  private String path = null;
  private String name = null;
  private String fragment = null;
  
  private boolean readonly = false;
  
  private ResourceIdentifier(final int type, final String path,
    final String name, final String fragment)
  {
    ParameterValidator.assertRange("type", type, TYPE_DIRECTORY, TYPE_URI);
    ParameterValidator.assertNotEmpty("path", path);
    ParameterValidator.assertNotEmpty("name", name);
    
    this.type = type;
    this.setPath(path);
    this.setName(name);
    // Fragment may be null here. Only path and name are checked.
    this.setFragment(fragment);
  }

  private ResourceIdentifier(final int type, final String absolutePath) {
    ParameterValidator.assertRange("type", type, TYPE_DIRECTORY, TYPE_URI);
    
    // The type must be set before setAbsolutePath, because setNameAndFragment splits off a "#"
    // fragment only for URI resources.
    this.type = type;
    this.setAbsolutePath(absolutePath);
  }
  
  /**
   * Tworzy identyfikator zasobu typu <b>katalog</b>.
   * 
   * @param absolutePath pełna ścieżka katalogu
   * @return identyfikator zasobu
   */
  public static ResourceIdentifier getDirectory(final String absolutePath) {
    return new ResourceIdentifier(TYPE_DIRECTORY, absolutePath);
  }

  /**
   * Tworzy identyfikator zasobu typu <b>plik</b>.
   * 
   * @param absolutePath pełna ścieżka pliku
   * @return identyfikator zasobu
   */
  public static ResourceIdentifier getFile(final String absolutePath) {
    return new ResourceIdentifier(TYPE_FILE, absolutePath);
  }

  /**
   * Tworzy identyfikator zasobu typu <b>plik</b>.
   * 
   * @param path ścieżka pliku
   * @param name nazwa pliku
   * @return identyfikator zasobu
   */
  public static ResourceIdentifier getFile(final String path, final String name)
  {
    ParameterValidator.assertNotEmpty("path", path);
    ParameterValidator.assertNotEmpty("name", name);
    
    return new ResourceIdentifier(TYPE_FILE, path, name, null);
  }

  /**
   * Tworzy identyfikator zasobu typu URI.
   * 
   * @param absolutePath pełna ścieżka do zasobu
   * @return identyfikator zasobu URI
   */
  public static ResourceIdentifier getURI(final String absolutePath) {
    return new ResourceIdentifier(TYPE_URI, absolutePath);
  }

  /**
   * Tworzy identyfikator zasobu typu <b>URI</b>.
   * 
   * @param path ścieżka zasobu URI
   * @param name nazwa zasobu URI
   * @return identyfikator zasobu
   */
  public static ResourceIdentifier getURI(final String path,
    final String name)
  {
    ParameterValidator.assertNotEmpty("path", path);
    ParameterValidator.assertNotEmpty("name", name);
    
    return new ResourceIdentifier(TYPE_URI, path, name, null);
  }

  /**
   * Tworzy identyfikator zasobu typu <b>URI</b>.
   * 
   * @param path ścieżka zasobu URI
   * @param name nazwa zasobu URI
   * @param fragment fragment zasobu URI
   * @return identyfikator zasobu
   */
  public static ResourceIdentifier getURI(final String path, final String name,
    final String fragment)
  {
    ParameterValidator.assertNotEmpty("path", path);
    ParameterValidator.assertNotEmpty("name", name);
    ParameterValidator.assertNotEmpty("fragment", fragment);
    
    return new ResourceIdentifier(TYPE_URI, path, name, fragment);
  }
  
  /**
   * Konwertuje na identyfikator zasobu typu <i>plik</i> lub 
   * <i>katalog</i>.
   * 
   * @param file obiekt pliku
   * @return identyfikator zasobu
   */
  public static ResourceIdentifier toResource(final File file) {
    ParameterValidator.assertNotNull("file", file);
    
    // The file system decides. A path that does not exist, or is not a directory, becomes a file
    // resource.
    return (file.isDirectory() ? 
      getDirectory(file.getAbsolutePath()) : 
      getFile(file.getAbsolutePath()));
  }
  
  /**
   * Konwertuje na identyfikator zasobu typu URI.
   * 
   * @param uri obiekt identyfikatora zasobu URI
   * @return identyfikator zasobu
   */
  public static ResourceIdentifier toResource(final URI uri) {
    ParameterValidator.assertNotNull("uri", uri);
    // An opaque URI such as "mailto:x" has no path and is rejected here.
    ParameterValidator.assertNotNull("uri.getPath()", uri.getPath());
    
    String path = uri.getPath();
    // Strips the leading slashes before a drive letter, such as the one toURI adds. For example,
    // "/C:/docs/a.xml" becomes "C:/docs/a.xml"; a path from the file system root ("/home/a.xml")
    // keeps its root.
    while(path.startsWith("/") && path.matches("/+[A-Za-z]:.*")) {
      path = path.substring(1);
    }
    
    // An empty fragment is dropped. A present one is joined back with "#", and the URI type makes
    // setNameAndFragment split it off again.
    if (uri.getFragment() != null && uri.getFragment().length() > 0) {
      return getURI(path + "#" + uri.getFragment());
    }
    else {
      return getURI(path);
    }
  }
  
  /**
   * Pobiera typ identyfikatora zasobu: <i>katalog</i>, <i>plik</i> lub URI.
   * 
   * @return identyfikatora zasobu.
   */
  public int getType() {
    return this.type;
  }
  
  /**
   * Pobiera pełną ścieżkę zasobu.
   * 
   * @return pełna ścieżka zasobu
   */
  public String getAbsolutePath() {
    String result = null;
    
    if (this.name != null) {
      // The stored path ends with "/", so no separator is added: "C:/docs/" + "a.xml" gives
      // "C:/docs/a.xml".
      result = this.getPath() + this.name;
    }
    else {
      result = this.getPath();
    }
    
    if (this.isDirectory()) {
      // Both separators are checked because getPath may already have turned "/" into the platform
      // separator.
      if (!result.endsWith("/") && !result.endsWith("\\")) {
        result += "/";
      }
    }
    
    // Converts the name part too. On Windows the example above becomes "C:\docs\a.xml".
    if (File.separatorChar != '/') {
      result = result.replace('/', File.separatorChar);
    }
    
    return result;
  }

  /**
   * Pobiera samą ścieżkę zasobu bez uwzględnienia nazwy zasobu.
   * 
   * @return ścieżka zasobu
   */
  public String getPath() {
    String result = this.path;
    
    if (File.separatorChar != '/') {
      result = result.replace('/', File.separatorChar);
    }
    
    return result;
  }
  
  /**
   * Pobiera nazwę zasobu bez jego ścieżki.
   * 
   * @return nazwa zasobu
   */
  public String getName() {
    return this.name;
  }
  
  /**
   * Zwraca <i>fragment</i> zasobu. Jest to zazwyczaj <i>anchor</i>
   * modułu zawartego w danym pliku.
   * 
   * @return fragment zasobu
   */
  public String getFragment() {
    return this.fragment;
  }
  
  /**
   * Zwraca nazwę zasobu wraz z jego <i>fragmentem</i> (<i>anchor</i>).
   * @see #getFragment()
   * @return nazwa ze znacznikiem <i>anchor</i>
   */
  public String getNameAndFragment() {
    if (this.fragment != null && this.fragment.length() > 0) {
      return this.name + "#" + this.fragment;
    }
    else {
      return this.name;
    }
  }
  
  /**
   * Pobiera identyfikator zasobu katalogu nadrzędnego.
   * 
   * @return identyfikator zasobu lub null
   */
  public ResourceIdentifier getParent() {
    // Null when the resource has no name, that is when the whole identifier is held in the path.
    if (this.name != null) {
      return getDirectory(this.getPath());
    }

    return null;
  }
  
  /**
   * Ustawia pełna ścieżkę zasobu wraz jego nazwą.
   * 
   * @param absolutePath pełna ścieżka
   */
  public void setAbsolutePath(String absolutePath) {
    ParameterValidator.assertNotEmpty("absolutePath", absolutePath);
    absolutePath = absolutePath.replace('\\', '/');
    
    // One trailing slash is removed so that a directory's last segment becomes its name:
    // "C:/docs/sub/" gives path "C:/docs/" and name "sub".
    if (absolutePath.length() > 1
        && absolutePath.charAt(absolutePath.length() - 1) == '/') {
      absolutePath = absolutePath.substring(0, absolutePath.length() - 1);
    }
    
    int idx = absolutePath.lastIndexOf("/");
    
    // With no slash, or only a leading one (idx 0, e.g. "/docs"), the whole string is kept as the
    // path and the name becomes null.
    if (idx > 0) {
      this.setPath(absolutePath.substring(0, idx));
      String nameAndFragment = absolutePath.substring(idx + 1);
      setNameAndFragment(nameAndFragment);
    }
    else {
      this.setPath(absolutePath);
      this.setNameAndFragment(null);
    }
  }
  
  /**
   * Ustawia samą ścieżkę zasobu bez uwzględnienia nazwy zasobu.
   * 
   * @param path ścieżka zasobu
   */
  public void setPath(String path) {
    ParameterValidator.assertNotEmpty("path", path);
    // Backslashes are normalised here so the stored path uses "/" only.
    path = path.replace('\\', '/');
    
    if (!path.endsWith("/")) {
      path += "/";
    }
    
    this.path = path;
  }
  
  /**
   * Ustawia nazwę zasobu.
   * 
   * @param name nazwa zasobu
   */
  public void setName(String name) {
    this.name = name;
  }
  
  /**
   * Ustawia <i>fragment</i> zasobu. Jest to zazwyczaj <i>anchor</i>
   * modułu zawartego w danym pliku.
   * 
   * @param fragment fragment zasobu
   */
  public void setFragment(String fragment) {
    this.fragment = fragment;
  }
  
  /**
   * Ustawia jednocześnie nazwę i fragment zasobu, o ile znacznik <b>#</b>
   * jest obecny
   * 
   * @param nameAndFragment nazwa zasobu bez ścieżki z fragmentem
   */
  public void setNameAndFragment(String nameAndFragment) {
    if (StringUtil.isEmpty(nameAndFragment)) {
      this.setName(null);
      this.setFragment(null);
    }
    else {
      // Only URI resources split off a fragment. The split is at the last "#", and not when "#" is
      // the first character: "doc.xml#sig1" gives name "doc.xml" and fragment "sig1". For files
      // and directories the "#" stays in the name.
      if (this.type == TYPE_URI && nameAndFragment.indexOf("#") > 0) {
        this.setName(nameAndFragment.substring(0,
            nameAndFragment.lastIndexOf("#")));
        this.setFragment(nameAndFragment.substring(
            nameAndFragment.lastIndexOf("#") + 1));
      }
      else {
        this.setName(nameAndFragment);
        this.setFragment(null);
      }
    }
  }
  
  /**
   * Sprawdza czy identyfikator zasobu jest folderem.
   * 
   * @return <b>true</b>, jeśli identyfikator zasobu jest folderem
   */
  public boolean isDirectory() {
    return this.type == TYPE_DIRECTORY;
  }

  /**
   * Sprawdza czy identyfikator zasobu jest plikiem.
   * 
   * @return <b>true</b>, jeśli identyfikator zasobu jest plikiem
   */
  public boolean isFile() {
    return this.type == TYPE_FILE;
  }

  /**
   * Sprawdza czy identyfikator zasobu jest URI.
   * 
   * @return <b>true</b>, jeśli identyfikator zasobu jest URI
   */
  public boolean isURI() {
    return this.type == TYPE_URI;
  }
  
// <editor-fold defaultstate="collapsed" desc=" Metody: toString(), equals(), clone() ">

  /**
   * Konwertuje identyfikator zasobu do ciągu znaków.
   * 
   * @return identyfikator zasobu
   */
  public String toString() {
    String result = this.getAbsolutePath();
    
    // A non-null but empty fragment still adds a trailing "#".
    if (this.fragment != null) {
      result += "#" + this.fragment;
    }
    
    return result;
  }
  
  /**
   * Porównuje dwa identyfikatory zasobów.
   * 
   * @return true, jeśli identyfikatory są równe
   * @param obj obiekt do porównania
   */
  public boolean equals(Object obj) {
    if (obj == null || !(obj instanceof ResourceIdentifier)) {
      return false;
    }
    
    ResourceIdentifier ri = (ResourceIdentifier)obj;
    
    // Equality compares the string form, so separator normalisation and the trailing separator of
    // directories count, while readonly does not.
    return this.toString().equals(ri.toString());
  }
  
  /**
   * Zwraca kod skrótu zgodny z metodą equals.
   * 
   * @return kod skrótu
   */
  public int hashCode() {
    return this.toString().hashCode();
  }
  
  /**
   * Tworzy kopię obiektu <i>Resource</i>
   * 
   * @return kopia obiektu
   */
  public Object clone() {
    // Copies type, path, name and fragment. Readonly starts as false in the copy.
    if (this.name == null) {
      ResourceIdentifier copy = new ResourceIdentifier(this.type, this.path);
      copy.setPath(this.path);
      copy.setName(null);
      copy.setFragment(this.fragment);
      return copy;
    }
    return new ResourceIdentifier(this.type, this.path, this.name, 
        this.fragment);
  }
  
// </editor-fold> 

  /**
   * Konwertuje identyfikator zasobu do URI.
   * Jest to przydatne przy tworzeniu URI dla plików.
   * 
   * @return identyfikator zasobu
   */
  public URI toURI() {
    try {
      // The leading '/' is needed because java.net.URI rejects a relative path when a scheme is
      // given; a path from the file system root already has it. toResource(URI) strips it again
      // before a drive letter. A syntax error is rethrown unchecked.
      String path = this.getAbsolutePath();
      return new URI("file", null, path.startsWith("/") ? path : '/' + path, 
          this.fragment);
    }
    catch (URISyntaxException ex) {
      throw new IllegalArgumentException(ex.getMessage());
    }
  }
  
  /**
   * Konwertuje identyfikator zasobu do obiektu {@link File}.
   * 
   * @return obiekt pliku lub katalogu
   */
  public File toFile() {
    return new File(this.getAbsolutePath());
  }

  /**
   * Plain flag. None of the path handling depends on it.
   */
  public boolean isReadonly() {
    return readonly;
  }

  public void setReadonly(boolean readonly) {
    this.readonly = readonly;
  }

}
