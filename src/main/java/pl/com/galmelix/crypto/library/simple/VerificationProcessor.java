/*
 * Verifies signatures by building a TaskList with one VerifyingTask, running it through a
 * TaskProcessor configured from a file, and checking each signature's result code, throwing on the
 * first nonzero one. Inputs are either byte buffers or file names. Each becomes a
 * SignatureContainer plus one Signature entry per leaf of the tree that SignatureHelper parses
 * from it. Call setDisplayWindow and setTssPassword before a verify call: the password is wiped
 * after every task list run, so it serves a single run. The public overloads funnel into two
 * workers, one for byte arrays that returns the output signature bytes and one for arrays of file
 * names.
 */
package pl.com.galmelix.crypto.library.simple;

import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.PasswordHandler;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.tasks.AbstractResultType;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SignatureContainer;
import pl.com.galmelix.xml.tasks.SignatureToCreate;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.SystemTime;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.TimeSource;
import pl.com.galmelix.xml.tasks.TimeStampTime;
import pl.com.galmelix.xml.tasks.VerificationProperties;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.XAdESForm;
import pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7Form;

public class VerificationProcessor
{
  /**
   * Holds the signed data for a signature either as an in-memory buffer or as a file name; each
   * constructor sets only its own field, and createSignature checks the buffer first.
   */
  class SignedDataWrapper
  {
    byte[] signedDataBuffer = null;
    String signedDataFile = null;
    SignedDataWrapper(byte[] buf)
    {
      signedDataBuffer = buf;
    }
    
    SignedDataWrapper(String fileName)
    {
      signedDataFile = fileName;
    }
  }
  TaskProcessor taskProcessor;

  private boolean displayWindow = true;
  
  /**
   * An empty array means no TSS password, and processTaskList then falls back to PasswordHandler.
   */
  private char[] tssPassword = new char[0];
  
  protected void setDisplayWindow( boolean displayWindow )
  {
    this.displayWindow = displayWindow;
  }
  
  
  /**
   * Copies the characters, so the caller may clear its own array afterwards; the copy is
   * overwritten by processTaskList.
   */
  protected void setTssPassword( char[] tssPassword )
  {
    this.tssPassword = new char[tssPassword.length];
    for( int i = 0 ; i < tssPassword.length; i++ )
      this.tssPassword[i] = tssPassword[i];
  }

  private boolean isDisplayWindow()
  {
    return displayWindow;
  }
  
  /**
   * The format names that createVerifyingTask recognises for raising the requested PKCS#7 or XAdES
   * verification form.
   */
  public static final String PKCS7_TIMESTAMP = "PKCS#7 with Time";
  public static final String XADES_T = "XAdES-T";
  public static final String XADES_C = "XAdES-C";
  public static final String XADES_A = "XAdES-A";
  
  /**
   * Reads the whole configuration file, decodes it as UTF-8 and hands the text to TaskProcessor.
   */
  public VerificationProcessor(String configurationPath ) throws Exception
  {
    taskProcessor = new TaskProcessor(new String(DataReader.readFromFile(configurationPath), "UTF-8"));
  }

  /**
   * With the window enabled, TaskProcessor handles the run interactively; otherwise a non-empty
   * stored password is supplied through InvisiblePasswordHandler, and an empty one leaves
   * PasswordHandler.
   */
  private void processTaskList( TaskList taskList ) throws Exception
  {
    if( isDisplayWindow() )
    {
      taskProcessor.doTaskList(taskList);
    }
    else
    {
      IPasswordHandler password = null;
      if( tssPassword.length > 0 )
      {
        if( tssPassword.length > 0 )
          password = new InvisiblePasswordHandler(tssPassword);
        else
          password = new PasswordHandler();
      }
      else
        password = new PasswordHandler();
      
      taskProcessor.doTaskListNoWindow(taskList, password);
    }
    
    // overwrite the password once it has been used
    for( int i = 0 ; i < tssPassword.length ; i++ )
      tssPassword[i] = (char)255;
    tssPassword = new char[0];
  }
  
  
  /**
   * Builds one Signature entry for a leaf of the signature tree: a fresh id, the URI of the
   * signature element, a format string chosen from the signature type, a time source, the signed
   * data and an optional output slot.
   */
  private Signature createSignature( SignatureWrapper signature,
                                     SignedDataWrapper signedDataFile,
                                     String signatureToCreateFile,
                                     boolean asBuffer ) throws URISyntaxException
  {
    VerificationProperties verProp = new VerificationProperties();
    TimeSource timeSource = new TimeSource();
    TimeStampTime timeStampTime = new TimeStampTime();
    // Set first for every type. The branches below that use system time replace it with null
    // before setting the system time, since each TimeSource setter also selects its source type.
    timeStampTime.setValue(signature.getTimeStampId());
    timeSource.setTimeStampTime(timeStampTime);
    verProp.setTimeSource(timeSource);
    Signature sign = new Signature();
    
    sign.setId(XMLUtils.generateUUID());

    sign.setURI(new URI(signature.getSignatureElement()));
    
   
    Format format = new Format();
    sign.setFormat(format);
    
    // XAdES-BES, PKCS#7, Cerber, EPO, SMIME and ELS are checked against system time; XAdES-T/C/A,
    // PKCS#7 with Time and SMIME with Time keep the time stamp time set above; any other type gets
    // "UNKNOWN" and keeps the time stamp time.
    if(signature.getSignatureType().equals(SignatureType.XAdES_BES))
    {
      format.setValue("XAdES-BES");
      SystemTime systemTime = new SystemTime();
      timeSource.setTimeStampTime(null);
      timeSource.setSystemTime(systemTime);
    }
    else if(signature.getSignatureType().equals(SignatureType.XAdES_T))
      format.setValue("XAdES-T");
    else if(signature.getSignatureType().equals(SignatureType.XAdES_C))
      format.setValue("XAdES-C");
    else if(signature.getSignatureType().equals(SignatureType.XAdES_A))
      format.setValue("XAdES-A");
    else if(signature.getSignatureType().equals(SignatureType.PKCS7))
    {
      format.setValue("PKCS#7");
      SystemTime systemTime = new SystemTime();
      timeSource.setTimeStampTime(null);
      timeSource.setSystemTime(systemTime);
    }
    else if(signature.getSignatureType().equals(SignatureType.PKCS7_T))
    {
      format.setValue("PKCS#7 with Time");
    }
    else if(signature.getSignatureType().equals(SignatureType.CERBER))
    {
      format.setValue("Cerber"); //systemTime
      SystemTime systemTime = new SystemTime();
      timeSource.setTimeStampTime(null);
      timeSource.setSystemTime(systemTime);
      
    }
    else if(signature.getSignatureType().equals(SignatureType.EPO))
    {
      format.setValue("EPO"); //systemTime
      SystemTime systemTime = new SystemTime();
      timeSource.setTimeStampTime(null);
      timeSource.setSystemTime(systemTime);
    }
    else if(signature.getSignatureType().equals(SignatureType.SMIME))
    {
      format.setValue("SMIME"); //systemTime
      SystemTime systemTime = new SystemTime();
      timeSource.setTimeStampTime(null);
      timeSource.setSystemTime(systemTime);
    }
    else if(signature.getSignatureType().equals(SignatureType.SMIME_T))
    {
      format.setValue("SMIME with Time");
    }
    else if(signature.getSignatureType().equals(SignatureType.ELS))
    {
      format.setValue("ELS"); //systemTime
      SystemTime systemTime = new SystemTime();
      timeSource.setTimeStampTime(null);
      timeSource.setSystemTime(systemTime);
    }
    else
      format.setValue("UNKNOWN");
    
    // A wrapper whose buffer and file name are both null, as when a null byte[] is passed, adds no
    // SignedData.
    if(signedDataFile != null)
    {   
      if( signedDataFile.signedDataBuffer != null )
      {

        SignedData signedData = new SignedData();
        Base64Binary binary = new Base64Binary(signedDataFile.signedDataBuffer);
        signedData.setBase64Binary(binary);
        sign.setSignedData(signedData);
      }
      else
        if( signedDataFile.signedDataFile != null )
      {
        SignedData signedData = new SignedData();
        signedData.setURI(SimpleUtils.createInputURI(signedDataFile.signedDataFile));
        sign.setSignedData(signedData);
      }
    }
    sign.setVerificationProperties(verProp);
    // The output signature goes to the given file, turned into a URI by
    // SimpleUtils.createInputURI.
    if( signatureToCreateFile != null )
    {
      SignatureToCreate signatureToCreate = new SignatureToCreate();
      signatureToCreate.setURI(SimpleUtils.createInputURI(signatureToCreateFile));
      sign.setSignatureToCreate(signatureToCreate);
    }
    // When asBuffer is true, this empty Base64Binary slot replaces any file target set just above;
    // verifySignature(byte[], byte[], String) reads the slot back from the processed task list.
    if( asBuffer )
    {
      SignatureToCreate signatureToCreate = new SignatureToCreate();
      signatureToCreate.setBase64Binary(new Base64Binary());
      sign.setSignatureToCreate(signatureToCreate);
    }
    return sign;
  }

  /**
   * Depth-first walk: a node with children is not added itself, only its leaves are, and every
   * leaf shares the same signed data and output target.
   */
  private void parseWrappers( SignatureWrapper[] tree,
                              VerifyingTaskItem item, 
                              SignedDataWrapper signedDataFile, 
                              String signatureToCreateFile,
                              boolean asBuffer ) throws URISyntaxException
  {
    for( int i = 0 ; i< tree.length ; i++ )
    {
      if( tree[i].getChilds().length > 0 )
      {
        parseWrappers( tree[i].getChilds(), item, signedDataFile, signatureToCreateFile, asBuffer );
      }
      else
      {
        item.addSignature( createSignature(tree[i], signedDataFile, signatureToCreateFile,asBuffer) );
      }
    }
  }


  /**
   * Defaults are XAdES-BES and PKCS#7; only the named constants raise a form. Example: "XAdES-C"
   * gives XAdES form XAdES-C and PKCS#7 form PKCS#7, while null or an unrecognised string keeps
   * both defaults.
   */
  private VerifyingTask createVerifyingTask(String format)
  {
    XAdESForm xadesForm = new XAdESForm();
    xadesForm.setValue("XAdES-BES");
    PKCS7Form pkcs7form = new PKCS7Form();
    pkcs7form.setValue("PKCS#7");

    if( format != null )
    {
      if( format.equals(PKCS7_TIMESTAMP) )
      {
        pkcs7form.setValue(format);
      }
      if( format.equals(XADES_T)   ||
          format.equals(XADES_C)   ||
          format.equals(XADES_A)    )
        xadesForm.setValue(format);
    }

    VerifyingTask verifyingTask = new VerifyingTask();
    verifyingTask.setPKCS7Form(pkcs7form);
    verifyingTask.setXAdESForm(xadesForm);
    return verifyingTask;
  }

  public byte[] verifySignature( byte[] signature, String format ) throws VerificationProcessorException
  {
    return verifySignature(signature, null, format);
  }
  
  public byte[] verifySignature( byte[] signature ) throws VerificationProcessorException
  {
    return verifySignature(signature, null, null);
  }

  public byte[] verifySignature( byte[] signature, byte[] signedData ) throws VerificationProcessorException
  {
    return verifySignature(signature, signedData, null);
  }

  /**
   * The signature bytes are sent as a buffer, and each leaf signature gets a buffer output slot.
   * The method returns the output bytes of the last successful signature that carries one, or null
   * if none does.
   */
  public byte[] verifySignature( byte[] signature, byte[] signedData , String format ) throws VerificationProcessorException
    {
    
      byte[] sigToC = null;
      try
      {
       
        SignatureContainer container = new SignatureContainer();
        Base64Binary buffer = new Base64Binary();
        buffer.setValue(signature);
        container.setBase64Binary(buffer);
  
        VerifyingTaskItem item = new VerifyingTaskItem();
          // The tree is parsed from the same bytes that go into the container, so the item holds
          // one Signature per leaf.
          SignatureWrapper[] tree = SignatureHelper.getSignatureTree( signature );
          parseWrappers(tree, item, new SignedDataWrapper(signedData), null, true); // as buffer - true
        item.setSignatureContainer(container);
        
        XAdESForm xadesForm = new XAdESForm();
        xadesForm.setValue("XAdES-BES");
        PKCS7Form pkcs7form = new PKCS7Form();
        pkcs7form.setValue("PKCS#7");
        
        VerifyingTask verifyingTask = createVerifyingTask(format);
                                                          
        verifyingTask.addVerifyingTaskItem(item);
        TaskList taskList = new TaskList();
        taskList.addVerifyingTask(verifyingTask);
          processTaskList(taskList);
        
        Base64Binary _sigToC = null;
        
        // Only the first task and first item exist here, because exactly one of each was added
        // above.
        for( int i = 0 ; i < taskList.getVerifyingTasks()[0].getVerifyingTaskItems()[0].getSignatures().length ; i++ )
        {
          AbstractResultType result = taskList.getVerifyingTasks()[0].getVerifyingTaskItems()[0].getSignatures()[i].getVerificationResult();
          
          // The result code is parsed as an integer; a code that is not numeric raises
          // NumberFormatException, which the catch below wraps.
          if( Integer.parseInt(result.getResult().getCode()) != 0 )
          {
            int code = Integer.parseInt(result.getResult().getCode());
            if( result.getDescription() != null )
              throw new VerificationProcessorException( result.getResult().getValue() , code , result.getDescription().getValue());
            else
              throw new VerificationProcessorException( result.getResult().getValue() , code , null );
          }
          else
          {
            if( taskList.getVerifyingTasks()[0].getVerifyingTaskItems()[0].getSignatures()[i].getSignatureToCreate() != null )
              if( taskList.getVerifyingTasks()[0].getVerifyingTaskItems()[0].getSignatures()[i].getSignatureToCreate().getBase64Binary() != null )
                _sigToC = taskList.getVerifyingTasks()[0].getVerifyingTaskItems()[0].getSignatures()[i].getSignatureToCreate().getBase64Binary();
          }
        }
        if( _sigToC != null )
          sigToC = _sigToC.getBinValue();
      }
      catch( Exception e )
      {
        throw new VerificationProcessorException(e);
      }
      
      return sigToC;
    }

  public void verifySignature( String[] signatures  ) throws VerificationProcessorException
  {
    verifySignature(signatures, null, null, null);
  }

  public void verifySignature( String[] signatures, String[] signedDatas  ) throws VerificationProcessorException
  {
    verifySignature(signatures, signedDatas, null, null);
  }
  
  /**
   * The signature files to create go into the third position of the worker, after signedDatas.
   */
  public void verifySignature( String[] signatures, String[] signaturesToCreate , String format ) throws VerificationProcessorException
  {
    verifySignature(signatures, null, signaturesToCreate, format);
  }

  
  /**
   * 
   * @param signatures - array of signature container files to verify
   * @param signedDatas - array of signed data files corresponding to signatures[]
   * @param signaturesToCreate - array of signature files to create corresponding to signatures[]
   * @param format - requested verification form
   * @throws VerificationProcessorException
   */
  public void verifySignature( String[] signatures, String[] signedDatas, String[] signaturesToCreate , String format ) throws VerificationProcessorException
  {
    try
    {
      VerifyingTask verifyingTask = createVerifyingTask(format);
      
      // With no signedDatas, every entry stays null, so createSignature attaches no SignedData;
      // otherwise entry i pairs signedDatas[i] with signatures[i].
      SignedDataWrapper[] signedDatasWrapper = new SignedDataWrapper[signatures.length];
      if( (signedDatas != null) && (signedDatas.length > 0 ) )
      {
        signedDatasWrapper = new SignedDataWrapper[signedDatas.length];
        for( int i = 0 ; i < signedDatas.length ; i++ )
          signedDatasWrapper[i] = new SignedDataWrapper(signedDatas[i]);
        
      }
      for( int i = 0 ; i < signatures.length ; i++ )
      {
        SignatureContainer container = new SignatureContainer();
        pl.com.galmelix.xml.tasks.URI uri = SimpleUtils.createInputURI(signatures[i]);
        container.setURI(uri);
  
        VerifyingTaskItem item = new VerifyingTaskItem();
        // The tree is read from the same URI that the container points to.
        SignatureWrapper[] tree = SignatureHelper.getSignatureTree( uri.toURI() );
        // Output files are used only when there is exactly one per signature; any other length
        // ignores them all. For example, 2 signatures with 1 output name gives no outputs.
        if( (signaturesToCreate != null) && (signaturesToCreate.length == signatures.length)  )
          parseWrappers(tree, item, signedDatasWrapper[i], signaturesToCreate[i], false);
        else
          parseWrappers(tree, item, signedDatasWrapper[i], null, false);
        item.setSignatureContainer(container);
        verifyingTask.addVerifyingTaskItem(item);
      }
      
      
      TaskList taskList = new TaskList();
      taskList.addVerifyingTask(verifyingTask);
      
      processTaskList(taskList);
      // Every item and every signature is checked; the first nonzero code becomes a
      // VerificationProcessorException carrying the result value, the code and the description if
      // present.
      for( int j = 0 ; j < taskList.getVerifyingTasks()[0].getVerifyingTaskItems().length ; j++ )
      for( int i = 0 ; i < taskList.getVerifyingTasks()[0].getVerifyingTaskItems()[j].getSignatures().length ; i++ )
      {
        AbstractResultType result = taskList.getVerifyingTasks()[0].getVerifyingTaskItems()[j].getSignatures()[i].getVerificationResult();
        if( Integer.parseInt(result.getResult().getCode()) != 0 )
        {
          int code = Integer.parseInt(result.getResult().getCode());  
          if( result.getDescription() != null )
            throw new VerificationProcessorException( result.getResult().getValue() , code , result.getDescription().getValue());     
          else
            throw new VerificationProcessorException( result.getResult().getValue() , code , null );
        }
      }
      
    }
    catch( Exception e )
    {
      throw new VerificationProcessorException(e);
    }
    
  }

  
  public void verifySignature( String signature  ) throws VerificationProcessorException
  {
    verifySignature(signature, null, null, null);
    
  }

  public void verifySignature( String signature, String signatureToCreate  ) throws VerificationProcessorException
  {
    verifySignature(signature, signatureToCreate, null, null);
    
  }

  
  public void verifySignature( String signature, String signatureToCreate, String signedData  ) throws VerificationProcessorException
  {
    verifySignature(signature, signatureToCreate, signedData, null);
    
  }

  
  /**
   * The parameter order here (output before signed data) differs from the array worker, so the
   * values are placed into their matching arrays; a null argument becomes a null array rather than
   * an array holding null.
   */
  public void verifySignature( String signature, String signatureToCreate, String signedData , String format ) throws VerificationProcessorException
  {
    String[] s = new String[1];
    s[0] = signature;
    String[] sd = null; 
    if( signedData != null )
    {
      sd = new String[1];
      sd[0] = signedData;
    }
    String[] sToC = null; 
    if( signatureToCreate != null )
    {
      sToC = new String[1];
      sToC[0] = signatureToCreate;
    }
    verifySignature( s, sd, sToC, format);
    
  }

}
