package pl.com.galmelix.digitalsignature.tasks;

import com.thoughtworks.xstream.XStream;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.digitalsignature.ui.tasks.AbstractTaskExecutor;
import pl.com.galmelix.digitalsignature.ui.tasks.signature.SignatureTaskExecutor;
import pl.com.galmelix.digitalsignature.ui.tasks.verification.VerificationTaskExecutor;
import pl.com.galmelix.digitalsignature.ui.window.ConsoleTopComponent;
import pl.com.galmelix.digitalsignature.ui.window.IConsoleWriter;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.Timer;

/**
 * Manager zadań.
 *
 */
public class TaskManager {

    /**
     * Obiekt implementujący metody singletona.
     */
    private static TaskManager instance = null;

    /**
     * Obiekt konsoli, do której wypisywana jest informacja o przebiegu zadania.
     */
    private IConsoleWriter console = null;

    /**
     * Lista zawierająca referencje do zdefiniowanych zadań według kolejności dodawania zadań.
     */
    private ArrayList taskList = new ArrayList();

    /**
     * Mapa zawierąca referencję do zdefiniowanych zadań według identyfikatora zadania.
     */
    private Map taskIDMap = new HashMap();

    /**
     * Lista obiektów nasłuchujących zmian w planie zadań.
     */
    private ArrayList listenerList = new ArrayList();

    /**
     * Obiekt nasłuchujący zdarzeń z wykonywanego zadania.
     */
    private ITaskEventListener taskEventListener = null;

    /**
     * Wątek wykonujący zadania.
     */
    private ExecutorThread executorThread = null;

    /**
     * Jeśli true, to wykonywane są zlecenia. Zlecenia nie powinny być wykonywane równolegle.
     */
    private volatile boolean runningTasks = false;

    /** Mapa w której przechowywane są uruchamiane zadania. */
    private Map runningTaskMap = Collections.synchronizedMap( new HashMap() );

    /** Logger */
    private Logger logger = Logger.getLogger( TaskManager.class.getName() );

    /** Mapa fabryk do sprawdzenia czy certyfikat, który jest dodany nie jest odwołany. */
    private Map certificateFactoryMap = new TreeMap();


    /**
     * Prywatny konstruktor singletona.
     */
    private TaskManager(){
        // Created once per process, since the constructor runs only on the first getInstance call.
        console = ConsoleTopComponent.getConsoleWriterInstance();
        taskEventListener = new TaskEventListener();
    }


    /**
     * Metoda statyczna implementująca pattern singletona.
     *
     * @return Obiekt menadżera zadań.
     */
    public static TaskManager getInstance(){
        // Created on the first call. Every later call returns the same instance.
        if ( instance == null ){
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * Ustawia obiekt nasłuchujący obiekt menadżera zadań. Uruchamiany jest podczas zmiany w planie zadań.
     *
     * @param listener Listener nasłuchujący zmian w planie.
     */
    public void addTaskListChangeListener( ITaskListChangeListener listener ){
        listenerList.add( listener );
    }

    /**
     * Wysyła zdarzenie, że plan zadań uległ zmianie.
     */
    private void sendTaskListChange(){
        // Listeners receive a snapshot array, so they cannot change taskList through it.
        AbstractTask[] taskArray = getTaskList();
        Iterator iterator = listenerList.iterator();
        while ( iterator.hasNext() ){
            ITaskListChangeListener listener = (ITaskListChangeListener)iterator.next();
            listener.taskListChange( taskArray );
        }
    }

    /**
     * Wysyła informacje o zmianie stanu przycisków. Przyciski przechowywane są w panelu planu zadań.
     *
     * @param runningTasks Przyjmuje wartość true, jeśli jakieś zadania są uruchamiane. W takim przypadku
     * przyciski są niedostępne.
     */
    private void sendButtonStateChange( boolean runningTasks ){
        getTaskList();
        Iterator iterator = listenerList.iterator();
        while ( iterator.hasNext() ){
            ITaskListChangeListener listener = (ITaskListChangeListener)iterator.next();
            listener.buttonStateChange( runningTasks );
        }
    }

    /**
     * Importuje listę zadan.
     *
     * @param fileName Nazwa pliku z listą zadań.
     * @throws java.io.FileNotFoundException Błąd braku pliku.
     * @throws java.io.IOException Błąd braku odczytu pliku.
     */
    public void importList( String fileName )
            throws FileNotFoundException, IOException{

        String xml = FileUtil.loadTextFile( fileName, "UTF-8" );
        XStream xstream = new XStream();
        // On top of XStream's default security, only types in pl.com.galmelix and its subpackages may
        // be read.
        XStream.setupDefaultSecurity( xstream );
        xstream.allowTypesByWildcard( new String[] { "pl.com.galmelix.**" } );
        // The root must be a list. exportList writes tasks inside a "list" element, which XStream
        // reads back as an ArrayList by default.
        ArrayList importList = (ArrayList)xstream.fromXML( xml );

        // Existing tasks and their certificate factories are dropped only after the file has been
        // read and parsed. A read or parse error leaves the current list untouched.
        removeAll();

        for ( int i=0; i < importList.size(); i++ ){
            AbstractTask task = (AbstractTask)importList.get( i );
            // Task update method is called here
            task.updateStatus();
            // Tasks with a UID already imported are skipped by addTask, so the first one wins.
            addTask( task );
        }

        sendTaskListChange();
    }

    /**
     * Eksportuje listę zadań.
     *
     * @param fileName Nazwa pliku z listą zadań.
     * @throws java.io.IOException Błąd braku zapisu pliku.
     */
    public void exportList( String fileName )
            throws IOException{

        OutputStreamWriter writer = null;
        try {
            // Written as UTF-8 to match what importList reads.
            writer = new OutputStreamWriter( new FileOutputStream( fileName ), "UTF-8" );
            writer.write( "<list>\n" );

            XStream xstream = new XStream();

            for ( int i=0; i < taskList.size(); i++ ){
                AbstractTask task = (AbstractTask)taskList.get( i );
                // Each task is written as its definition, with status reset to READY, not as the
                // live object.
                xstream.toXML( task.toTaskDefinition(), writer );
            }

            writer.write( "\n</list>" );

        } catch ( Exception ex ){
            // Exceptions up to this point are printed and passed to the caller as IOException.
            ex.printStackTrace();
            IOException ioe = new IOException( ex.getMessage() );
            ioe.initCause( ex );
            throw ioe;
        } finally {
            if ( writer != null ){
                try {
                    writer.flush();
                } finally {
                    writer.close();
                }
            }
        }
    }

    /**
     * Zwraca utworzone zadania w kolejności dodania.
     *
     * @return Lista dodanych zadań, mogą być puste.
     */
    public AbstractTask[] getTaskList(){
        // Returns a snapshot. Empty when no tasks are defined, never null.
        return (AbstractTask[])taskList.toArray( new AbstractTask[taskList.size()] );
    }

    /**
     * Zwraca zadanie wskazane po identyfikatorze.
     *
     * @param uid Identyfikator zadania.
     * @return Zadanie
     */
    public AbstractTask getTask( String uid ){
        // A null or empty uid is rejected, so addTask and runTask also need a task with a
        // non-empty UID.
        ParameterValidator.assertNotEmpty( "uid", uid );
        return (AbstractTask)taskIDMap.get(uid);
    }

    /**
     * Dodaje stworzone zadanie do listy zadań.
     *
     * @param task Zadanie.
     */
    public void addTask( AbstractTask task ){
        ParameterValidator.assertNotNull( "task", task );
        // A task whose UID is already present is silently ignored, and no listeners are notified.
        if ( getTask( task.getUID() ) == null ){
            taskList.add( task );
            taskIDMap.put( task.getUID(), task );
            sendTaskListChange();
        }
    }

    /**
     * Dodaje i uruchamia zadanie.
     *
     * @param task Zadanie do uruchomienia.
     */
    public void addTaskAndRun( AbstractTask task ){
        ParameterValidator.assertNotNull( "task", task );
        addTask( task );
        runTask( task );
    }
    
    /**
     * Uruchamia podane zadanie. Jest oczekiwane, żeby zlecenia były dodawane do listy zadań. Dla zlecenia spoza listy
     * zadań zgłaszany jest wyjątek. Jednoczesne wykonywanie zadań nie jest przewidziane.
     *
     * @param task Zlecenie do wykonania.
     */
    public void runTask( AbstractTask task ){
        // Only a task registered under its UID may run. While tasks are running, the call does
        // nothing.
        if ( getTask( task.getUID() ) == null ){
            throw new IllegalArgumentException( "Task from beyond." );
        } else if ( ! runningTasks ){

            // The thread checks runningTasks again before doing anything.
            executorThread = new ExecutorThread( task );
            executorThread.start();

        }
    }

    /**
     * Uruchamia wszystkie dodane zadania.
     * 
     * @see TaskManager#runTask(pl.com.galmelix.digitalsignature.tasks.AbstractTask).
     */
    public void runTasks(){
        if ( ! runningTasks ){

            // With no task given, the thread runs every task whose status is READY.
            executorThread = new ExecutorThread();
            executorThread.start();

        }
    }

    /**
     * Usuwa podane zadanie.
     *
     * @param task Zadanie do usunięcia.
     */
    public void remove( AbstractTask task ){
        ParameterValidator.assertNotNull( "task", task );
        taskList.remove( task );
        taskIDMap.remove( task.getUID() );
        certificateFactoryMap.remove( task.getUID() );
        sendTaskListChange();
    }

    /**
     * Usuwa zadanie wskazane po identyfikatorze.
     *
     * @param uid Identyfikator zadania.
     */
    public void remove( String uid ){
        ParameterValidator.assertNotEmpty( "uid", uid );
        // An unknown uid removes nothing, but listeners are still notified.
        AbstractTask task = (AbstractTask)taskIDMap.remove( uid );
        taskList.remove( task );
        certificateFactoryMap.remove( uid );
        sendTaskListChange();
    }

    /**
     * Usuwa wszystkie zdefiniowane zadania.
     */
    public void removeAll(){
        taskList.clear();
        taskIDMap.clear();
        certificateFactoryMap.clear();
        sendTaskListChange();
    }

    /**
     * Usuwa wszystkie zadania o statusie zgodnym ze wskazanym statusem.
     *
     * @param status Status zadań do usunięcia.
     */
    public void remove( TaskStatus status ){
        if ( status != null ){
            // Loops over a snapshot, so removing from taskList does not disturb the loop.
            AbstractTask[] tasks = getTaskList();
            for ( int i=0; i < tasks.length; i++ ){
                AbstractTask task = tasks[i];
                if ( status.equals( task.getStatus() ) ){
                    taskList.remove( task );
                    taskIDMap.remove( task.getUID() );
                    certificateFactoryMap.remove( task.getUID() );
                }
            }
            // Listeners are notified once, even if no task matched.
            sendTaskListChange();
        }
    }

    /**
     * Zwraca true, jeśli jakieś zadanie jest uruchamiane.
     *
     * @return Stan uruchamiania zadań.
     */
    public boolean isRunningTasks() {
        return runningTasks;
    }

    /**
     * Atomowo sprawdza i ustawia {@code runningTasks}.
     *
     * @return true, jeśli stan uruchamiania został przejęty.
     */
    private synchronized boolean startRunning(){
        if ( runningTasks ){
            return false;
        }
        runningTasks = true;
        return true;
    }

    /**
     * Zatrzymanie wykonywanej operacji. Nie wykonuje żadnych działań.
     */
    public void stop(){

    }

    /**
     * Zwraca obiekt wykonujący poszczególne zadania.
     *
     * @param task Zadanie.
     * @param taskEventListener Obiekt reagujący na zdarzenia wykonywanego zadania.
     * @return Wykonuje poleconą operację, zależnie od rodzaju zadania. Wykonanie jest uruchamiane na
     * oddzielnym wątku.
     */
    private AbstractTaskExecutor getTaskExecutor( AbstractTask task, ITaskEventListener taskEventListener ){
        // Other task types get null.
        AbstractTaskExecutor result = null;

        if ( task instanceof SignatureTask ){
            result = new SignatureTaskExecutor( taskEventListener );
        } else if ( task instanceof VerificationTask ){
            result = new VerificationTaskExecutor( taskEventListener );
        }

        return result;
    }

    /**
     * Podaje fabrykę, która weryfikuje, czy certyfikat jest ważny (nie został odwołany).
     *
     * @param uid Identyfikator zadania.
     * @return Fabryka.
     */
    public CertificateInfoWrapperFactory getCerificateFactory ( String uid ){
        CertificateInfoWrapperFactory factory = (CertificateInfoWrapperFactory)certificateFactoryMap.get( uid );

        if ( factory == null ){
            factory = new CertificateInfoWrapperFactory();
            // The factory is cached only for a known task. An unknown uid gets a fresh, uncached
            // factory on each call.
            if ( getTask(uid) != null ){
                certificateFactoryMap.put( uid, factory );
            }
        }

        return factory;
    }



    // ############################### WYWOŁANIA ZWROTNE ZE ZDARZEŃ ZADAŃ ###############################

    /**
     * Wykonuje zadanie.
     */
    private class ExecutorThread extends Thread {

        private AbstractTask task = null;

        public ExecutorThread() {
        }

        public ExecutorThread( AbstractTask task ) {
            this.task = task;
        }

        /**
         * Ustawia {@code TaskManager#runningTasks} na true i wykonuje zadania.
         */
        public void run(){

            if ( startRunning() ){
                try {
                    
                    // Set before notifying, so listeners disable their buttons before any task
                    // starts.
                    runningTasks = true;
                    sendButtonStateChange( runningTasks );

                    if ( task != null ){
                        // Rejestrowanie zadania
                        runningTaskMap.put( task.getUID(), task.getUID() );

                        // Uaktualnienie zadania przed uruchomieniem
                        if ( task.beforeRun( getCerificateFactory( task.getUID() ) ) ){
                            sendTaskListChange();
                        }

                        AbstractTaskExecutor executor = getTaskExecutor( task, taskEventListener );
                        // A true result means the run was interrupted, so the task is unregistered
                        // here.
                        boolean exeInterrupted = executor.execute( task );

                        if ( exeInterrupted ){
                            // Usunięcie zadania z listy uruchamianych zadań
                            runningTaskMap.remove( task.getUID() );
                        }

                        // Oczekiwanie na wykonanie zadania
                        while ( runningTaskMap.get( task.getUID() ) != null ) {
                            try {
                                sleep(500);
                            } catch (Throwable th) {
                                th.printStackTrace();
                            }
                        }
                    } else {

                        // Rejestrowanie wszystkich zadań
                        AbstractTask[] taskList = getTaskList();
                        // All READY tasks are registered first, before any of them starts.
                        for ( int i = 0; i < taskList.length; i++ ) {
                            AbstractTask task = taskList[i];

                            if ( task.getStatus().equals( TaskStatus.READY ) ) {
                                runningTaskMap.put( task.getUID(), task.getUID() );
                            }
                        }

                        // Wykonywanie dostępnych zadań
                        for ( int i = 0; i < taskList.length; i++ ) {
                            AbstractTask task = taskList[i];

                            // Checked again before each run, because the status may have changed
                            // since registration.
                            if ( task.getStatus().equals( TaskStatus.READY ) ) {

                                // Uaktualnienie zadania przed uruchomieniem
                                if ( task.beforeRun( getCerificateFactory( task.getUID() ) ) ) {
                                    sendTaskListChange();
                                }

                                AbstractTaskExecutor executor = getTaskExecutor(task, taskEventListener);
                                boolean exeInterrupted = executor.execute(task);

                                if ( exeInterrupted ) {
                                    // Usunięcie zadania z listy uruchamianych zadań
                                    runningTaskMap.remove( task.getUID() );
                                }

                                // Oczekiwanie na wykonanie zadania
                                while ( runningTaskMap.get( task.getUID() ) != null ) {
                                    try {
                                        sleep(500);
                                    } catch (Throwable th) {
                                        th.printStackTrace();
                                    }
                                }
                            }

                        }
                    }

                    runningTasks = false;
                    sendButtonStateChange( runningTasks );

                } catch ( Throwable th ){
                    logger.log( Level.SEVERE, "TaskManager.ExecutorThread", th );
                } finally {
                    // Runs after success or failure. It clears the running state and the registry
                    // so a new run can start.
                    executorThread = null;
                    runningTasks = false;
                    sendButtonStateChange( runningTasks );
                    runningTaskMap.clear();
                }
            }
        }
    }

    /**
     * Reaguje na zdarzenia rozpoczęcia i zakończenia wykonywania zadań.
     *
     */
    private class TaskEventListener implements ITaskEventListener {

        /** Stoper */
        private Timer timer = new Timer();

        /** Konstruktor */
        public TaskEventListener(){
        }

        /**
         * Jest uruchamianie w chwili startu wykonywania zadania.
         *
         * @param task Zadanie.
         */
        public void startTask( AbstractTask task ){
            // One timer is shared by all tasks, so times are correct only while tasks run one at a
            // time.
            timer.start();
            console.write( "Zadanie: " + task.getName() + " - START" );
        }

        /**
         * Jest uruchamiane w chwili zakończenia wykonywania zadania.
         *
         * @param task Zadanie.
         */
        public void endTask( AbstractTask task ){

            // Ustalenie stanu zadania po wykonaniu
            task.afterRun( getCerificateFactory( task.getUID() ) );

            // Usunięcie zadania z listy uruchomionych zadań
            runningTaskMap.remove( task.getUID() );

            timer.stop();
            console.write( "Zadanie: " + task.getName() + " - KONIEC [" + timer.getTimeString() + ")" );
        }
    }

}
