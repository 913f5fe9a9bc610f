package pl.com.galmelix.digitalsignature.tasks;

import java.io.File;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import org.openide.util.Utilities;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.digitalsignature.ui.tasks.signature.SignatureTaskHelper;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Podpisywanie/kontrasygnowanie danych.
 *
 */
public class SignatureTask extends AbstractTask {

    /**
     * Ikona definiująca rodzaj zadania.
     */
    private static final ImageIcon ICON_TASK = new ImageIcon(Utilities.loadImage("pl/com/galmelix/digitalsignature/ui/resources/tasks/icon-task-type-signature16.gif", true));

    /** Format podpisu */
    private SignatureType format = SignatureType.PKCS7;

    /** Czy podpis ma być wielokrotny? */
    private Boolean multipleSignature = null;

    /** Czy podpis ma być kontrasygnowaniem? */
    private Boolean counterSignature = null;

    /** Czy podpis ma mieć znacznik czasu? */
    private boolean timestamp = false;

    /** Czy podpisywany plik ma być dołączony do sygnatury? */
    private boolean dataInside = false;

    /** Rodzaj źrodła podpisywania */
    private DataType dataType = DataType.FILES;

    /** Lista zdefiniowanych obiektów zawartych w zadaniu */
    private ArrayList objectList = new ArrayList();

    /**
     * Zwraca liczbę dokumentów zdefiniowanych w zadaniu.
     *
     * @return Liczbę dokumentów.
     */
    public int getObjectCount(){
        return objectList.size();
    }

    /**
     * Dodaje zdefiniowany obiekt/dokument do zadania podpisywania.
     *
     * @param object Obiekt/dokument.
     */
    public void addObject(SignatureTaskObject object){
        // The task's counter-signature and multiple-signature flags are copied onto the object
        // when it is added. Changing those flags later does not reach objects already in the list.
        object.setCounterSignature(isCounterSignature());
        object.setMultipleSignature(isMultipleSignature());
        objectList.add(object);
    }

    /**
     * Zwraca obiekt znajdujący się pod wskazanym indexem.
     *
     * @param index Wskazany index.
     * @return Obiekt/dokument.
     */
    public SignatureTaskObject getObject(int index){
        // The list only ever receives SignatureTaskObject instances: here, in beforeRun and in
        // toTaskDefinition. An index outside 0..getObjectCount()-1 throws
        // IndexOutOfBoundsException.
        return (SignatureTaskObject)objectList.get(index);
    }

    /**
     * Zwraca listę wszystkich obiektów/dokumentów.
     *
     * @return Lista obiektów/dokumentów.
     */
    public SignatureTaskObject[] getObjectArray(){
        // The array is new on each call, so changing it leaves the task's list alone. The objects
        // inside it are shared with the task.
        return (SignatureTaskObject[])objectList.toArray(new SignatureTaskObject[objectList.size()]);
    }

    /**
     * Usuwa wszystkie zdefiniowane obiekty/dokumenty.
     */
    public void removeAllObjects(){
        objectList.clear();
    }

    /**
     * Usuwa obiekt spod podanego indexu.
     *
     * @param index
     */
    public void removeObject(int index){
        // Later objects shift down by one, so indexes taken before this call point one place too
        // far.
        objectList.remove(index);
    }

    /**
     * Zwraca format podpisu.
     *
     * @return Format podpisu.
     */
    public SignatureType getFormat() {
        return format;
    }

    /**
     * Ustawia podany format podpisu.
     *
     * @param format Format podpisu.
     */
    public void setFormat(SignatureType format) {
        // A null format is rejected. beforeRun expects the format to be PKCS7 or XAdES whenever a
        // directory has to be expanded.
        ParameterValidator.assertNotNull("format", format);
        this.format = format;
    }

    /**
     * Zwraca true, jeśli podpis ma być kontrasgnowaniem.
     *
     * @return true, jeśli jest ustawione kontrasygnowanie, false - w pozostałych przypadkach.
     */
    public boolean isCounterSignature() {
        // Null means the flag was never set and reads the same as false.
        return ( counterSignature != null && counterSignature.booleanValue() );
    }

    /**
     * Ustawia kontrasygnowanie.
     *
     * @param counterSignature true oznacza kontrasgnowanie, false zwykły podpis.
     */
    public void setCounterSignature(boolean counterSignature) {
        if (counterSignature){
            // False is stored as null, so the field only ever holds null or true. toTaskDefinition
            // copies this raw value.
            this.counterSignature = new Boolean(true);
        } else {
            this.counterSignature = null;
        }
    }

    /**
     * Zwraca true, jeśli podpis ma być podpisem wielokrotnym.
     *
     * @return true, jeśli jest ustawiony podpis wielokrotny, false - w pozostałych przypadkach.
     */
    public boolean isMultipleSignature() {
        return ( multipleSignature != null && multipleSignature.booleanValue() );
    }

    /**
     * Ustawia podpis wielokrotny.
     *
     * @param multipleSignature true oznacza podpis wielokrotny, false pojedynczy podpis.
     */
    public void setMultipleSignature(boolean multipleSignature) {
        if (multipleSignature){
            // As with counterSignature, false is stored as null and the field holds only null or
            // true.
            this.multipleSignature = new Boolean(true);
        } else {
            this.multipleSignature = null;
        }
    }

    /**
     * Zwraca true, jeśli podpis ma być zaopatrzony w znacznik czasu.
     *
     * @return true, jeśli podpis ma mieć znacznik czasu, false - w pozostałych przypadkach.
     */
    public boolean isTimestamp() {
        return timestamp;
    }

    /**
     * Ustawia czy podpis ma mieć znacznik czasu.
     *
     * @param timestamp true oznacza ze podpis ma mieć znacznik czasu.
     */
    public void setTimestamp(boolean timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Zwraca true, jeśli podpisywany plik ma być dołączony do sygnatury.
     *
     * @return true, jeśli plik ma być dołączony.
     */
    public boolean isDataInside() {
        return dataInside;
    }

    /**
     * Ustawia dołączenie podpisywanego pliku do sygnatury.
     *
     * @param dataInside true oznacza dołączenie pliku.
     */
    public void setDataInside(boolean dataInside) {
        this.dataInside = dataInside;
    }

    /**
     * Zwraca rodzaj obiektów źródłowych podpisywania.
     *
     * @return Rodzaj obiektów źródłowych.
     */
    public DataType getDataType() {
        return dataType;
    }

    /**
     * Ustawia rodzaj obiektów źródłowych podpisywania.
     *
     * @param dataType Rodzaj obiektów źródłowych.
     */
    public void setDataType(DataType dataType) {
        // Unlike setFormat, null is not rejected here.
        this.dataType = dataType;
    }


    // ########################## IMPLEMENTACJA AbstractTask ##########################

    /**
     * Zwraca nazwę zadania.
     *
     * @return Nazwa zadania.
     */
    public String getName() {
        return "Składanie podpisu";
    }

    /**
     * Zwraca ikonę zadania.
     *
     * @return Ikona zadania
     */
    public Icon getIcon() {
        return ICON_TASK;
    }

    /**
     * Wykonywana przez wątek wykonujący zadania przed wykonaniem zadania.
     * 
     * @param factory Fabryka sprawdzająca, czy certyfikat jest ważny, czy też ma status odwołany.
     * @return true, jeśli została zmieniona struktura zadania.
     */
    public boolean beforeRun(CertificateInfoWrapperFactory factory)
            throws Exception{
        
        // True means the object list was rebuilt. TaskManager refreshes its listeners only in that
        // case.
        boolean result = false;
        
        // Checking if the object list contains a directory
        for ( int i=0; ! result && i < getObjectCount(); i++ ){
            // The scan stops at the first directory found. One is enough to force a rebuild.
            SignatureTaskObject object = getObject(i);
            if ( object.getSource().isDirectory() ){
                result = true;
            }
        }
        
        // Creating a list for all files
        if ( result ){
            // Each directory is replaced in place by its files, keeping the position of other
            // entries. Subdirectories are skipped, not descended into.
            ArrayList newObjectList = new ArrayList();
            for ( int i=0; i < getObjectCount(); i++ ){
                SignatureTaskObject object = getObject(i);
                if ( object.getSource().isDirectory() ){
                    
                    // Folder
                    File dir = object.getSource().toFile();
                    // java.io.File does not guarantee any order here, so the resulting files can
                    // come in any order.
                    File[] fileList = dir.listFiles();
                    for ( int j=0; j < fileList.length; j++ ){
                        if ( ! fileList[j].isDirectory() ){
                            
                            // Creating new source
                            ResourceIdentifier source = ResourceIdentifier.toResource( fileList[j] );
                            
                            // Creating new target
                            ResourceIdentifier target = (ResourceIdentifier )source.clone();
                            // The target keeps the source file name and adds an extension in the
                            // directory entry's target path. For example, "a.txt" becomes
                            // "a.txt.sig" for PKCS7 and "a.txt.XAdES" for XAdES.
                            target.setPath( object.getTarget().getAbsolutePath() );
                            if ( format.isPKCS7() ){
                                target.setName( source.getName() + ".sig" );
                            } else if ( format.isXAdES() ){                               
                                target.setName( source.getName() + ".XAdES" );
                            } else {
                                // Any other format ends beforeRun here. objectList has not been
                                // touched yet, so the task keeps its original entries.
                                throw new RuntimeException( "Format is incorrect" );
                            }
                            
                            // Generating hash
                            byte[] hash = CryptoHelper.getHash( source.toFile() );
                            
                            // Creating new object
                            SignatureTaskObject newObject = new SignatureTaskObject( source, target, hash );
                            newObject.setCounterSignature( isCounterSignature() );
                            newObject.setMultipleSignature( isMultipleSignature() );
                            
                            newObjectList.add( newObject );
                            
                        }
                    }
                } else {
                    
                    // File
                    newObjectList.add( object );
                    
                }
            }
            // The list is swapped only after every entry is built, so a failure part-way leaves
            // the old list in place.
            objectList = newObjectList;
        }
        
        return result;
    }

    /**
     * Wykonywana przez wątek wykonujący zadania po wykonaniu zadania.
     *
     * @param factory Fabryka sprawdzająca, czy certyfikat jest ważny, czy też ma status odwołany.
     */
    public void afterRun(CertificateInfoWrapperFactory factory){
        // An interrupted task keeps its status. Otherwise the result depends on the objects'
        // statuses.
        if ( ! TaskStatus.EXECUTE_INTERRUPTED.equals( getStatus() ) ){
            boolean error = false;
            // A single ERROR object marks the whole task incorrect. An empty list ends as
            // EXECUTE_CORRECTLY.
            for ( int i=0; ! error && i < getObjectCount(); i++ ){
                if ( getObject(i).getStatus().equals( SignatureTOStatus.ERROR ) ){
                    error = true;
                }
            }
            
            if ( error ){
                setStatus( TaskStatus.EXECUTE_INCORRECTLY );
            } else {
                setStatus( TaskStatus.EXECUTE_CORRECTLY );
            }
        }
    }

    /**
     * Czyszczenie statusu całego zadania i poszczególnych podpisów.
     */
    public void clearStatus() {
        setStatus( TaskStatus.READY );
        for ( int i=0; i < getObjectCount(); i++ ){
            // Every object goes back to NONE, together with the matching description.
            getObject(i).setStatus( SignatureTOStatus.NONE, SignatureTaskHelper.getStatusDescription( SignatureTOStatus.NONE ) );
        }
    }

    /**
     * Uaktualnienie statusu.
     */
    public void updateStatus() {
        // Swaps each status for the shared constant with the same number. importList calls this
        // because XStream rebuilds statuses as separate instances. An unknown number throws
        // IllegalArgumentException.
        setStatus( TaskStatus.valueOf( getStatus().intValue() ) );
        for ( int i=0; i < getObjectCount(); i++ ){
            SignatureTaskObject object = getObject( i );
            object.setStatus( SignatureTOStatus.valueOf( object.getStatus().intValue() ), object.getStatusDescription() );
        }
    }

    /**
     * Przekształcenie obiektu na obiekt typu DefaultMutableTreeNode
     *
     * @return Obiekt typu DefaultMutableTreeNode
     */
    public DefaultMutableTreeNode toTreeNode() {
        // The node has no children. Objects are not added as child nodes.
        return new DefaultMutableTreeNode( this );
    }

    /**
     * Przekształca zadanie do formy definicji zadania. Obiekty używane wewnątrz zadań do operacji mogą być wielowątkowe i
     * mogą zawierać zmienne, których nie można zapisywać do pliku. W związku z tym tworzony jest obiekt definiujący zadanie.
     * Będą z niego zapisywane dane do pliku.
     *
     * @return Definicja zadania
     */
    public AbstractTask toTaskDefinition(){
        // This builds a copy meant for saving. The status is reset to READY and each object goes
        // through toDefinition.
        SignatureTask result = new SignatureTask();

        result.setUID( getUID() );
        result.setStatus( TaskStatus.READY );

        result.format = format;
        result.timestamp = timestamp;
        result.dataInside = dataInside;
        result.dataType = dataType;

        // The raw Boolean fields are copied, so null stays null in the copy.
        result.counterSignature = counterSignature;
        result.multipleSignature = multipleSignature;
        
        for ( int i=0; i < objectList.size(); i++ ){
            SignatureTaskObject taskObject = (SignatureTaskObject)objectList.get( i );
            result.objectList.add( taskObject.toDefinition() );
        }

        return result;
    }

    /**
     * Zwraca statystyki obiektów
     *
     * @return Statystki obiektów
     */
    public TaskObjectStatistics getStatistics(){
        // Counts one entry per object status. An empty task yields 0 for every status through
        // getValue.
        TaskObjectStatistics result = new TaskObjectStatistics();
        for ( int i=0; i < objectList.size(); i++ ){
            SignatureTaskObject taskObject = (SignatureTaskObject)objectList.get( i );
            result.inc( taskObject.getStatus() );
        }
        return result;
    }

}
