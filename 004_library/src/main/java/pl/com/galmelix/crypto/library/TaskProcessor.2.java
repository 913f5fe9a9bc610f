package pl.com.galmelix.crypto.library;
import java.net.URI;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataEmbedding;
import pl.com.galmelix.xml.tasks.DataToSign;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.MakeSigningTask;
import pl.com.galmelix.xml.tasks.MakeSigningTaskProperties;
import pl.com.galmelix.xml.tasks.MakeTaskList;
import pl.com.galmelix.xml.tasks.MakeVerifyingTask;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.SMIMEForm;
import pl.com.galmelix.xml.tasks.SignatureContainer;
import pl.com.galmelix.xml.tasks.SignatureToCreate;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.XAdESForm;
import pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7Form;

public class TaskProcessor
{
    PublicProvider publicProvider;
    
    Settings settings=null;
    
    protected TaskList taskList;
    
    /**
     * Builds a task list XML from a MakeTaskList request. Returns null when decoding yields
     * nothing. Verifying tasks are added before signing tasks. Both getters must return arrays,
     * possibly empty.
     */
    public String getTaskList(String xml) throws Exception
    {
        MakeTaskList makeTaskList;
        TaskList taskList=new TaskList();
        XMLDecoder xmlDecoder=new XMLDecoder();
        
        makeTaskList=xmlDecoder.decodeMakeTaskList(xml);
        if(makeTaskList==null)
        {
            return null;
        }
        
        MakeVerifyingTask makeVerifyingTasks[]=makeTaskList.getMakeVerifyingTasks();
        if(makeVerifyingTasks.length>0)
        {
            makeVerifyingTasks(taskList,makeVerifyingTasks);
        }
        
        MakeSigningTask makeSigningTasks[]=makeTaskList.getMakeSigningTasks();
        if(makeSigningTasks.length>0)
        {
            makeSigningTasks(taskList,makeSigningTasks);
        }
        // The bytes are decoded with the encoding the task list declares, so the string matches
        // the XML header.
        return new String(taskList.encodeXML(""),taskList.getEncoding());
    }
    
    private void makeSigningTasks(TaskList taskList,MakeSigningTask[] makeSigningTasks) throws Exception
    {
        for(int j=0;j<makeSigningTasks.length;j++)
        {
            MakeSigningTask makeSigningTask=makeSigningTasks[j];
            MakeSigningTaskProperties properties=makeSigningTask.getMakeSigningTaskProperties();
            
            SigningTask signingTask=new SigningTask();
            Format format=new Format();
            format.setValue(properties.getSignatureFormat().getValue());
            signingTask.setFormat(format);
            // When the request does not say, embedding defaults to "false".
            if(properties.getDataEmbedding()==null)
            {
                DataEmbedding dataEmbedding=new DataEmbedding();
                dataEmbedding.setValue("false");
                signingTask.setDataEmbedding(dataEmbedding);
            }
            else
            {
                signingTask.setDataEmbedding(properties.getDataEmbedding());
            }
            
            DataToSign[] dataToSigns=makeSigningTask.getDataToSigns();
            for(int k=0;k<dataToSigns.length;k++)
            {
                DataToSign dataToSign=dataToSigns[k];
                SigningTaskItem signingTaskItem=new SigningTaskItem();
                // Each item gets a fresh UUID so results can be matched to items.
                signingTaskItem.setId(XMLUtils.generateUUID());
                signingTask.getSigningTaskItemList().add(signingTaskItem);
                signingTaskItem.setDataToSign(dataToSign);
                SignatureToCreate signatureToCreate=new SignatureToCreate();
                signingTaskItem.setSignatureToCreate(signatureToCreate);
                // Inline base64 data gets an empty inline signature placeholder. Data given by URI
                // gets a signature file name derived below.
                if(dataToSign.getBase64Binary()!=null)
                {
                    signatureToCreate.setBase64Binary(new Base64Binary());
                }
                else
                {
                    String extension="";
                    String signType=properties.getSignatureFormat().getValue();
                    // Format names are matched ignoring case. Any format not listed falls back to
                    // ".dat".
                    if((signType.equalsIgnoreCase("XAdES-BES"))||(signType.equalsIgnoreCase("XAdES-T"))||(signType.equalsIgnoreCase("XAdES-C")))
                    {
                        extension=".XAdES";
                    }
                    else if((signType.equalsIgnoreCase("PKCS#7"))||(signType.equalsIgnoreCase("PKCS#7 with Time")))
                    {
                        extension=".sig";
                    }
                    else if(signType.equalsIgnoreCase("ELS"))
                    {
                        extension=".els_";
                    }
                    else if(signType.equalsIgnoreCase("Cerber"))
                    {
                        extension=".cerber";
                    }
                    else if(signType.equalsIgnoreCase("EPO"))
                    {
                        extension=".epo";
                    }
                    else
                    {
                        extension=".dat";
                    }
                    
                    // The name is the part after the last '/', then cut at the last '#' unless '#'
                    // is the first character. "file:/in/doc.pdf#content" with XAdES-BES gives
                    // "doc.pdf" and then "doc.pdf.XAdES".
                    String dataName=dataToSign.getURI().getValue();
                    if(dataName.lastIndexOf("/")>=0)
                    {
                        dataName=dataName.substring(dataName.lastIndexOf("/")+1, dataName.length());
                    }
                    if(dataName.lastIndexOf("#")>0)
                    {
                        dataName=dataName.substring(0,dataName.lastIndexOf("#"));
                    }
                    String signatureFileName="";
                    // With a signature directory, the file goes there; otherwise it goes next to
                    // the data, using the path taken from the data URI.
                    if(properties.getSignatureDirectory()!=null)
                    {
                        signatureFileName=CommonUtils.prepareFilePath(properties.getSignatureDirectory().getValue())+dataName+extension;
                    }
                    else
                    {
                        String dataFileName=CommonUtils.getFilePathForURIMT(dataToSign.getURI().getValue());
                        signatureFileName=dataFileName+dataName+extension;
                    }
                    pl.com.galmelix.xml.tasks.URI uri=new pl.com.galmelix.xml.tasks.URI();
                    uri.setValue(signatureFileName);
                    signatureToCreate.setURI(uri);
                }
            }
            taskList.getSigningTaskList().add(signingTask);
        }
    }
    
    /**
     * Each signature container is read from its URI or decoded from base64, then typed by its
     * content. An unrecognised type throws and aborts the whole list. The preferred PKCS7 and
     * XAdES formats are required, and the S/MIME format is optional.
     */
    private void makeVerifyingTasks(TaskList taskList,MakeVerifyingTask[] makeVerifyingTasks) throws Exception
    {
        new VerifyingAdapter().setPublicProvider(publicProvider);
        
        for(int j=0;j<makeVerifyingTasks.length;j++)
        {
            MakeVerifyingTask makeVerifyingTask=makeVerifyingTasks[j];
            VerifyingTask verifyingTask=new VerifyingTask();
            // The task is added before it is filled, so the list holds it even if a later
            // container fails.
            taskList.getVerifyingTaskList().add(verifyingTask);
            verifyingTask.setPKCS7Form(new PKCS7Form(makeVerifyingTask.getMakeVerifyingTaskProperties().getPreferredPKCS7Format().getValue()));
            verifyingTask.setXAdESForm(new XAdESForm(makeVerifyingTask.getMakeVerifyingTaskProperties().getPreferredXAdESFormat().getValue()));
            if(makeVerifyingTask.getMakeVerifyingTaskProperties().getPreferredSMIMEFormat()!=null)
            {
                verifyingTask.setSMIMEForm(new SMIMEForm(makeVerifyingTask.getMakeVerifyingTaskProperties().getPreferredSMIMEFormat().getValue()));
            }
            
            SignatureContainer[] signatureContainers=makeVerifyingTask.getSignatureContainers();
            for(int k=0;k<signatureContainers.length;k++)
            {
                SignatureContainer signatureContainer=signatureContainers[k];
                VerifyingTaskItem verifyingTaskItem=new VerifyingTaskItem();
                verifyingTaskItem.setSignatureContainer(signatureContainer);
                verifyingTask.getVerifyingTaskItemList().add(verifyingTaskItem);
                
                byte signatureBytes[];
                SignatureType signatureType;
                byte[] signedData=(byte[])null;
                
                if(signatureContainer.getURI()!=null)
                {
                    signatureBytes=DataReader.readData(CommonUtils.createURIFromString(signatureContainer.getURI().getValue()));
                }
                else
                {
                    signatureBytes=publicProvider.b64ToBin(signatureContainer.getBase64Binary().getValue());
                }
                // The type comes from the signature bytes, not from the container or the file
                // name.
                signatureType=SignatureResolver.getSignatureType(signatureBytes);
                if(signatureType.isPKCS7())
                {
                    addTaskItem_PKCS7(makeVerifyingTask,verifyingTaskItem,signatureBytes,k);
                }
                else if(signatureType.isELS())
                {
                    addTaskItem_ELS(makeVerifyingTask,verifyingTaskItem,signatureBytes,k);
                }
                else if(signatureType.isXAdES())
                {
                    addTaskItem_XAdES(makeVerifyingTask,verifyingTaskItem,signatureBytes,k);
                }
                else if(signatureType.isSMIME())
                {
                    addTaskItem_SMIME(makeVerifyingTask,verifyingTaskItem,signatureBytes,k);
                }
                else
                {
                    throw(new Exception("Invalid Signature Type"));
                }
            }
        }
        
    }
    
    /**
     * Reads global settings using the given directory. PasswordContainer is reset through a static
     * call, so each construction clears that shared state.
     */
    public TaskProcessor(String tempDir) throws Exception
    {
        settings=Settings.readGlobalSettingsFromBuffer(tempDir);
        publicProvider=new PublicProvider();
        PasswordContainer.reset();
    }
    
    private ILogger logger=null;
    
    public void setLogger(ILogger logger)
    {
        this.logger=logger;
    }
    
    /**
     * Uses the given settings as they are. PasswordContainer is reset just as in the other
     * constructor.
     */
    public TaskProcessor(Settings s) throws Exception
    {
        settings=s;
        publicProvider=new PublicProvider();
        PasswordContainer.reset();
    }

    /**
     * Signs one item and always stores a SigningResult on it. Returns true only when no exception
     * was thrown and the adapter result was neither 2 nor -1. It also changes properties
     * (encoding, commitment type, attachments, content time stamp, parallel flag), so a properties
     * object reused across items keeps these values.
     */
    protected boolean doSingleItem(SigningTaskItem signingTaskItem,InputData detachedData,SigningProperties properties,SigningAdapter signingAdapter)
    {
        if(LibraryConfiguration.isLuxmedMode()) PasswordContainer.clearAllPasswords();
        boolean success=false;
        SigningResultWrapper wrapper;
        
        Result result=null;
        Description description=null;
        SigningResult signingResult=new SigningResult();
        
        // taskList must be set before this call. The encoding follows the XML declaration of the
        // task list document, with UTF-8 used when there is no node or no declared encoding.
        if(taskList.getNode()==null)
        {
            properties.setEncoding("UTF-8");
        }
        else
        {
            if(taskList.getNode().getOwnerDocument().getXmlEncoding()==null)
            {
                properties.setEncoding("UTF-8");
            }
            else
            {
                properties.setEncoding(taskList.getNode().getOwnerDocument().getXmlEncoding());
            }
        }
        
        if(signingTaskItem.getCommitmentTypeIndication()!=null)
        {
            properties.setCommitmentType(CommitmentType.getFromString(signingTaskItem.getCommitmentTypeIndication().getValue()));
        }
        
        if(signingTaskItem.getAttachments()!=null)
        {
            properties.setAttachments(signingTaskItem.getAttachments().getAttachments());
        }
        
        try
        {
            // A missing key/certificate is thrown as an exception so that the catch below turns it
            // into a failure result.
            if(properties.getKeyCertInfo()==null)
            {
                throw(new Exception(MessageManager.getMessage("SIGNING_CERTIFICATES_NOT_READ")));
            }
            // The certificate is recorded before signing, so failed results still name the signer.
            signingResult.setSigningCertificate((SigningCertificate)createAbstractCertificate(new SigningCertificate(),properties.getKeyCertInfo().getCertDecoded(),null));
            
            if(signingTaskItem.getDataTimeStampToAttach()!=null)
            {
                properties.setContentTimeStamp(signingTaskItem.getDataTimeStampToAttach().toInputData());
            }
            
            // Data given by URI takes this branch. Inline base64 data goes to the else branch at
            // the end.
            if(signingTaskItem.getDataToSign().getURI()!=null)
            {
                if(signingTaskItem.getSignatureToCreate().getURI()!=null)
                {
                    // No detached data: the adapter reads the data URI and writes the signature
                    // file itself.
                    if(detachedData==null)
                    {
                        URI uri=CommonUtils.createURIFromString(signingTaskItem.getDataToSign().getURI().getValue());

                        URI signatureFile=CommonUtils.createURIFromString(signingTaskItem.getSignatureToCreate().getURI().getValue());
                        // PKCS7 or PKCS7_T data whose URI ends in "#CONTENT" (any case, e.g.
                        // "file:/in/doc.pdf#content") is signed as a parallel signature. uri is
                        // nulled so the adapter gets no data source beside the signature file.
                        if(((properties.getSignatureType()==SignatureType.PKCS7)||(properties.getSignatureType()==SignatureType.PKCS7_T))&&
                                (signingTaskItem.getDataToSign().getURI().getValue().toUpperCase().endsWith("#CONTENT"))
                        )
                        {
                            properties.setParallelSignature(true);
                            uri=null;
                        }
                        wrapper=signingAdapter.createSignature(uri,signatureFile,properties);
                        // result codes 2 and -1 mean that signing failed
                        if((wrapper.getResult()==2)||(wrapper.getResult()==-1))
                        {
                            success=false;
                            result=new Result(MessageManager.getMessage("SIGNING_FAILURE"),1);
                            if(wrapper.getFailMessage()!=null)
                            {
                                description=new Description(wrapper.getFailMessage(),wrapper.getFailCode());
                            }
                            else
                            {
                                description=new Description("",-1);
                                System.out.println(wrapper.getStackTrace());
                            }
                        }
                        else
                        {
                            success=true;
                        }
                    }
                    else if(!detachedData.isServerStorage())
                    {
                        URI uri=CommonUtils.createURIFromString(signingTaskItem.getDataToSign().getURI().getValue());

                        URI signatureFile=CommonUtils.createURIFromString(signingTaskItem.getSignatureToCreate().getURI().getValue());
                        if(((properties.getSignatureType()==SignatureType.PKCS7)||(properties.getSignatureType()==SignatureType.PKCS7_T))&&
                                (signingTaskItem.getDataToSign().getURI().getValue().toUpperCase().endsWith("#CONTENT"))
                        )
                        {
                            properties.setParallelSignature(true);
                            uri=null;
                        }
                        wrapper=signingAdapter.createSignature(uri,signatureFile,properties);
                        if((wrapper.getResult()==2)||(wrapper.getResult()==-1))
                        {
                            success=false;
                            result=new Result(MessageManager.getMessage("SIGNING_FAILURE"),1);
                            if(wrapper.getFailMessage()!=null)
                            {
                                description=new Description(wrapper.getFailMessage(),wrapper.getFailCode());
                            }
                            else
                            {
                                description=new Description("",2000);
                                System.out.println(wrapper.getStackTrace());
                            }
                        }
                        else
                        {
                            success=true;
                        }
                    }
                    else
                    {
                        // The parallel flag is set here as well, but detachedData is still passed
                        // as input.
                        if(((properties.getSignatureType()==SignatureType.PKCS7)||(properties.getSignatureType()==SignatureType.PKCS7_T))&&
                                (signingTaskItem.getDataToSign().getURI().getValue().toUpperCase().endsWith("#CONTENT"))
                        )
                        {
                            properties.setParallelSignature(true);
                        }
                    
                        InputData input=detachedData;
                        URI uri=CommonUtils.createURIFromString(signingTaskItem.getSignatureToCreate().getURI().getValue());
                        OutputData output=new OutputData(uri);
                        wrapper=signingAdapter.createSignature(input,output,properties);
                        if((wrapper.getResult()==2)||(wrapper.getResult()==-1))
                        {
                            success=false;

                            result=new Result(MessageManager.getMessage("SIGNING_FAILURE"),1);
                            if(wrapper.getFailMessage()!=null)
                            {
                                description=new Description(wrapper.getFailMessage(),wrapper.getFailCode());
                            }
                            else
                            {
                                description=new Description("",2000);
                                System.out.println(wrapper.getStackTrace());
                            }
                        }
                        else
                        {
                            success=true;
                            if (signingTaskItem.getSignatureToCreate().getURI()==null)
                            {
                                Base64Binary base64Signature=new Base64Binary(output.toBytes());
                                signingTaskItem.getSignatureToCreate().setURI(null);
                                signingTaskItem.getSignatureToCreate().setBase64Binary(base64Signature);
                            }
                        }                        
                    }
                }
                else
                {
                    // No signature URI means the signature is produced in memory. The input is the
                    // detached data if given, otherwise the data URI.
                    InputData input;
                    if(detachedData!=null)
                    {
                        input=detachedData;
                    }
                    else
                    {
                        URI uri=CommonUtils.createURIFromString(signingTaskItem.getDataToSign().getURI().getValue());
                        input=new InputData(uri);
                    }
                    if(((properties.getSignatureType()==SignatureType.PKCS7)||(properties.getSignatureType()==SignatureType.PKCS7_T))&&
                            (signingTaskItem.getDataToSign().getURI().getValue().toUpperCase().endsWith("#CONTENT"))
                    )
                    {
                        properties.setParallelSignature(true);
                    }
                    OutputData output=new OutputData();
                    // With a fragment present, the output starts from that fragment and the
                    // existing binary value instead of being empty.
                    if(signingTaskItem.getSignatureToCreate().getBase64Binary().getFragment()!=null)
                    {
                        output.setFragment(signingTaskItem.getSignatureToCreate().getBase64Binary().getFragment());
                        output.setInputData(signingTaskItem.getSignatureToCreate().getBase64Binary().getBinValue());
                    }
                    wrapper=signingAdapter.createSignature(input,output,properties);
                    if((wrapper.getResult()==2)||(wrapper.getResult()==-1))
                    {
                        success=false;
                        result=new Result(MessageManager.getMessage("SIGNING_FAILURE"),1);
                        if(wrapper.getFailMessage()!=null)
                        {
                            description=new Description(wrapper.getFailMessage(),wrapper.getFailCode());
                        }
                        else
                        {
                            description=new Description("",2000);
                            System.out.println(wrapper.getStackTrace());
                        }
                    }
                    else
                    {
                        success=true;
                    }
                    // The in-memory output is returned inline: the URI is cleared and the bytes
                    // are stored as base64. This step runs on both outcomes of the adapter call.
                    Base64Binary base64Signature=new Base64Binary(output.toBytes());
                    signingTaskItem.getSignatureToCreate().setURI(null);
                    signingTaskItem.getSignatureToCreate().setBase64Binary(base64Signature);
                }
            }
            else
            {
                // Inline data is decoded from base64. The signature goes to a file if a URI is
                // set, otherwise it is kept in memory and returned inline below.
                InputData input=new InputData(publicProvider.b64ToBin(signingTaskItem.getDataToSign().getBase64Binary().getValue()));
                URI uri;
                OutputData output;
                if(signingTaskItem.getSignatureToCreate().getURI()==null)
                {
                    output=new OutputData();
                }
                else
                {
                    uri=CommonUtils.createURIFromString(signingTaskItem.getSignatureToCreate().getURI().getValue());
                    output=new OutputData(uri);
                }
                wrapper=signingAdapter.createSignature(input,output,properties);
                if((wrapper.getResult()==2)||(wrapper.getResult()==-1))
                {
                    success=false;
                    result=new Result(MessageManager.getMessage("SIGNING_FAILURE"),1);
                    if(wrapper.getFailMessage()!=null)
                    {
                        description=new Description(wrapper.getFailMessage(),wrapper.getFailCode());
                    }
                    else
                    {
                        description=new Description("",2000);
                        System.out.println(wrapper.getStackTrace());
                    }
                }
                else
                {
                    success=true;
                    if (signingTaskItem.getSignatureToCreate().getURI()==null)
                    {
                        Base64Binary base64Signature=new Base64Binary(output.toBytes());
                        signingTaskItem.getSignatureToCreate().setURI(null);
                        signingTaskItem.getSignatureToCreate().setBase64Binary(base64Signature);
                    }
                }
            }
            
            // On success, result code 0 and description code 2000 replace the defaults. A
            // time-stamping certificate is recorded only if the adapter returned time-stamping
            // data.
            if(success)
            {
                result=new Result(MessageManager.getMessage("SIGNING_OK"),0);
                description=new Description("",2000);
                if(wrapper.getTimeStampingWrapper()!=null)
                {
                    signingResult.setTimeStampingCertificate((TimeStampingCertificate)createAbstractCertificate(new TimeStampingCertificate(),wrapper.getTimeStampingWrapper().getSigningCertificate(),null));
                }
            }
        }
        catch (OutOfMemoryError e)
        {
            result=new Result(MessageManager.getMessage("SIGNING_FAILURE"),1);
            description=new Description(MessageManager.getMessage("NO_FREE_MEMORY"),2003);
        }
        catch (NullPointerException e)
        {
            result=new Result(MessageManager.getMessage("SIGNING_FAILURE"),1);
            description=new Description(MessageManager.getMessage("NULL_POINTER_EXCEPTION"),2004);
        }
        catch (Exception e)
        {
            result=new Result(MessageManager.getMessage("SIGNING_FAILURE"),1);
            if(e.getMessage()!=null)
            {
                description=new Description(e.getMessage(),2999);
            }
            else
            {
                description=new Description(MessageManager.getMessage("UNRECOGNIZED_CRYPTO_DEVICE_ERROR"),2005);
            }
        }
        
        // Runs on every path, so the item always carries a result, including the signing
        // certificate when it was read before the failure.
        signingResult.setResult(result);
        signingResult.setDescription(description);
        signingTaskItem.setSigningResult(signingResult);
        return success;
    }

}
