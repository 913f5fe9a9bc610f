/*
 * Supplies the archive viewer base with the entries of a JAR and an HTML summary of its manifest.
 * Both methods open the archive by name, copy what they need and close it in a finally block
 * before returning.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import pl.com.galmelix.util.html.HTMLBuilder;

public class JARViewer extends AbstractArchiveFileViewer{

	private static final long serialVersionUID = 1L;
	
	public JARViewer(boolean smallMode) {
		super(smallMode);
	}
	
    protected ArchiveElement[] getArchiveElements(String fileName) throws Exception {
    	ArrayList<ArchiveElement> list = new ArrayList<ArchiveElement>();
    	JarFile jRead = new JarFile(new File(fileName));
    	try {
    	Enumeration<JarEntry> enumEntries = jRead.entries();
        while(enumEntries.hasMoreElements()){
        	JarEntry je = enumEntries.nextElement();
        	ArchiveElement ae = null;
        	// Directories get only a name; files also carry the uncompressed size and the
        	// modification time, for which JarEntry reports -1 when the value is unknown.
        	if(je.isDirectory()){
        		ae = new ArchiveElement(je.getName());
        	}
        	else {
        		ae = new ArchiveElement(je.getName(), je.getSize(), new Date(je.getTime()));
        	}
        	list.add(ae);	        	
        }
    	} finally {
    		jRead.close();
    	}
        return list.toArray(new ArchiveElement[list.size()]);
	}
    
    protected String getAdditionalInfo(String fileName) throws Exception {
		 JarFile jRead = new JarFile(new File(fileName));
		 Manifest m;
		 try {
			 // The manifest is fetched before the file is closed, and only the Manifest object is
			 // used afterwards.
			 m = jRead.getManifest();
		 } finally {
			 jRead.close();
		 }
		 HTMLBuilder b = new HTMLBuilder();
		 b.addText("Manifest");
		 b.addText("<hr>");
		 
		 Attributes a = m.getMainAttributes();
		 if(a.size() > 0){
			 b.openTABLE();
			 // keySet is typed as Set<Object>, so the raw cast lets the loop use Attributes.Name;
			 // each main attribute becomes a table row of name, separator and value.
			 for(Attributes.Name n : (Set<Attributes.Name>) (Set) a.keySet()){
				 Object o = a.get(n);
				 b.openTR();
				 b.addTD(n.toString());
				 b.addTD(" = ");
				 b.addTD(o.toString());
				 b.closeTR();
			 }	 
			 b.closeTABLE();
		 }
		 return b.toHTMLString();
	}

	public void openDocument(File f) throws Exception {
		//- nic do roboty
	}

	
}
