/*
 * Builds and holds the verification state for one signature and, recursively, for its nested child
 * signatures, so that each node of the resulting tree mirrors one SignatureWrapper. The private
 * constructor, reached through toVerificationTOSTree, takes the certificates out of the wrapper,
 * picks a target signature type from the settings, looks for a detached data file next to the
 * signature file and adjusts the time source before building the children. After that,
 * getTimeForVerification, isTimeStampingProcess and isCompleteData answer from the node's fields.
 * toDefinition copies the whole tree with its status reset, and setDataForSign tells registered
 * listeners about the change.
 */
package pl.com.galmelix.digitalsignature.tasks;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.digitalsignature.ui.tasks.verification.VerificationTaskHelper;
import pl.com.galmelix.digitalsignature.ui.tasks.verification.VerificationTaskInfoWrapper;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;

public class VerificationTaskObjectSignature implements Serializable{

  private SignatureWrapper signature = null;
  
  private ResourceIdentifier dataForSign = null;
  private byte[] dataForSignHash = null;
  
  private TimeSource timeSource = null;
  private Date userTime = null;
  
  private SignatureType targetSignatureType = null;
  
  private CertificateInfoWrapper signingCertificate = null;
  private CertificateInfoWrapper timeStampingCertificate = null;
  
  private VerificationTOSStatus status = VerificationTOSStatus.NONE;
  private String statusDescription = null;
  
  private boolean selected = true;
  
  private VerifyingResultWrapper verifyingResult = null;
  
  /**
   * Each listener is stored as both key and value, so the map works as a set and adding the same
   * listener twice keeps one entry; only setDataForSign notifies the listeners.
   */
  private Map listenerMap = new HashMap();
  
  /**
   * Holds child VerificationTaskObjectSignature nodes, one per entry of signature.getChilds();
   * getChilds hands out this live list.
   */
  private ArrayList childs = new ArrayList();
  
  /**
   * Used only by toDefinition, which fills every field itself.
   */
  private VerificationTaskObjectSignature(){
    
  }
  
  private VerificationTaskObjectSignature(SignatureWrapper signature, VerificationSettings verificationSettings, CertificateInfoWrapperFactory factory){
    ParameterValidator.assertNotNull("signature", signature);
    ParameterValidator.assertNotNull("verificationSettings", verificationSettings);
    
    this.signature = signature;
    
    if(signature.getSigningCertificate() != null){
      this.signingCertificate = factory.createCertificateInfoWrapper(signature.getSigningCertificate(), true);
      // The wrapper's certificate is set to null once it has been wrapped, so the node's field is
      // the place to read it from afterwards.
      signature.setSigningCertificate(null);
    }
    
    if(signature.getTimeStampingCertificate() != null){
      this.timeStampingCertificate = factory.createCertificateInfoWrapper(signature.getTimeStampingCertificate(), true);
      signature.setTimeStampingCertificate(null);
    }
    
    this.timeSource = verificationSettings.getTimeSource();
    this.userTime = verificationSettings.getUserTime();
    
    if(signature.isPKCS7()){
      // A PKCS7 signature targets PKCS7_T when the settings ask for a timestamp and plain PKCS7
      // otherwise.
      this.targetSignatureType = verificationSettings.isPKCS7Timestamp() ? SignatureType.PKCS7_T : SignatureType.PKCS7;
    }
    else if(signature.isXAdES()){
      this.targetSignatureType = verificationSettings.getXAdESUpgrade();
    }
    else{
      // A signature that is neither PKCS7 nor XAdES aborts this node, and with it the whole
      // toVerificationTOSTree call.
      throw new RuntimeException("SignatureType is incorrect.");
    }
    
    // For detached signatures, the data file's name is derived from the signature file.
    if(!signature.isDataInside()){
      
      try{
        File tmp = ResourceIdentifier.toResource(signature.getSignatureFile()).toFile();
        ResourceIdentifier dataFile = ResourceIdentifier.toResource(tmp);
        String name = dataFile.getName();
        if(signature.isPKCS7()){
          // Strips the last extension, for example "report.pdf.p7s" becomes "report.pdf"; a name
          // without a dot makes substring throw, which the catch below absorbs, leaving
          // dataForSign null.
          name = name.substring(0, name.lastIndexOf("."));
        }
        else if(signature.isXAdES()){
          name = signature.getDataFileName();
        }
        else{
          throw new RuntimeException("SignatureType is incorrect.");
        }
        dataFile.setName(name);
        File f = dataFile.toFile();
        // The data is only attached if the file exists; otherwise dataForSign stays null and
        // isCompleteData is false until data is supplied later.
        if(f.exists()){
          // No listener has been added yet during construction, so this call notifies nobody.
          setDataForSign(dataFile, null);
        }
      }
      catch(Exception ex){
        // Any failure while locating the data file is printed and ignored, and the node is built
        // without data.
        ex.printStackTrace();
        //not dataToVerify
      }
    }
    
    // A TIMESTAMP source without a timestamp time, or a SIGNING_TIME source without a signing
    // time, falls back to USER_TIME; timeSource from the settings must not be null here.
    if(timeSource.equals(TimeSource.TIMESTAMP) && signature.getTimeStampTime() == null){
      timeSource = TimeSource.USER_TIME;
    }
    else if(timeSource.equals(TimeSource.SIGNING_TIME) && signature.getSigningTime() == null){
      timeSource = TimeSource.USER_TIME;
    }
    
    // Each child is built with the same settings and factory; a null array yields no children.
    SignatureWrapper[] signatureChilds = signature.getChilds();
    for(int i=0;signatureChilds != null && i<signatureChilds.length;i++){
      childs.add(new VerificationTaskObjectSignature(signatureChilds[i], verificationSettings, factory));
    }
    
    
  }

  public VerificationTOSStatus getStatus() {
    return status;
  }

  public String getStatusDescription() {
    return statusDescription;
  }

  public void setStatus(VerificationTOSStatus status, String statusDescription) {
    this.status = status;
    this.statusDescription = statusDescription;
  }

  public SignatureWrapper getSignature() {
    return signature;
  }

  public ResourceIdentifier getDataForSign(){
    return dataForSign;
  }
  
  public byte[] getDataForSignHash(){
    return dataForSignHash;
  }
  
  /**
   * Unlike updateDataForSign, this also notifies every registered listener with the name
   * "dataForSign".
   */
  public void setDataForSign(ResourceIdentifier dataForSign, byte[] dataForSignHash){
    this.dataForSign = dataForSign;
    this.dataForSignHash = dataForSignHash;
    sendMessageToListener("dataForSign");
  }
  
  /**
   * Package-private variant that changes the same fields without notifying listeners.
   */
  void updateDataForSign(ResourceIdentifier dataForSign, byte[] dataForSignHash){
    this.dataForSign = dataForSign;
    this.dataForSignHash = dataForSignHash;
  }
  
  public TimeSource getTimeSource(){
    return timeSource;
  }
  
  public void setTimeSource(TimeSource timeSource){
    this.timeSource = timeSource;
  }
  
  public Date getUserTime(){
    return userTime;
  }
  
  public void setUserTime(Date userTime){
    this.userTime = userTime;
  }
  
  /**
   * SYSTEM_TIME gives the current time on every call, and TIMESTAMP or SIGNING_TIME give the
   * signature's own time. Any other source gives userTime. Example: TIMESTAMP with no timestamp
   * time returns userTime, which may be null.
   */
  public Date getTimeForVerification(){
    Date result = null;
    if(timeSource.equals(TimeSource.SYSTEM_TIME)){
      result = new Date();
    }
    else if(timeSource.equals(TimeSource.TIMESTAMP)){
      if(signature.getTimeStampTime() != null){
        result = signature.getTimeStampTime();
      }
      else{
        result = userTime;
      }
    }
    else if(timeSource.equals(TimeSource.SIGNING_TIME)){
      if(signature.getSigningTime() != null){
        result = signature.getSigningTime();
      }
      else{
        result = userTime;
      }
    }
    else{
      result = userTime;
    }
    
    return result;
  }
  
  public SignatureType getTargetSignatureType(){
    return targetSignatureType;
  }
  
  public void setTargetSignatureType(SignatureType targetSignatureType){
    this.targetSignatureType = targetSignatureType;
  }
  
  /**
   * True only for an upgrade: PKCS7 to PKCS7_T, or XAdES_BES to XAdES_T or XAdES_C; for example, a
   * XAdES_BES signature targeting XAdES_BES gives false.
   */
  public boolean isTimeStampingProcess(){
    boolean result = false;
    if(signature.isPKCS7()){
      result = signature.getSignatureType().equals(SignatureType.PKCS7) && targetSignatureType.equals(SignatureType.PKCS7_T);
    }
    else if(signature.isXAdES()){
      result = signature.getSignatureType().equals(SignatureType.XAdES_BES) &&
               (targetSignatureType.equals(SignatureType.XAdES_T) ||
                targetSignatureType.equals(SignatureType.XAdES_C));
    }
    else{
      throw new RuntimeException("SignatureType is incorrect.");
    }
    return result;
  }
  
  /**
   * The label is the certificate subject, plus the signing time in brackets as "yyyy-MM-dd
   * HH:mm:ss" when the signature has one.
   */
  public String toString(){
    String result = signature.getCertificateSubject();
    
    Date signingTime = signature.getSigningTime();
    if(signingTime != null){
      result += " [" + DateTimeHelper.toString(signingTime, "yyyy-MM-dd HH:mm:ss") + "]";
    }
    
    return result;
  }

  public CertificateInfoWrapper getSigningCertificate() {
    return signingCertificate;
  }

  public CertificateInfoWrapper getTimeStampingCertificate() {
    return timeStampingCertificate;
  }
  
  public boolean isSelected(){
    return selected;
  }
  
  public void setSelected(boolean selected){
    this.selected = selected;
  }

  /**
   * Complete means the node is selected and its data is either embedded in the signature or was
   * found as a detached file.
   */
  public boolean isCompleteData(){
    return selected && (signature.isDataInside() || dataForSign != null);
  }
  
  /**
   * A null input returns null, not an empty array; each element becomes a root carrying its own
   * subtree.
   */
  public static VerificationTaskObjectSignature[] toVerificationTOSTree(SignatureWrapper[] signatureTree, VerificationSettings verificationSettings, CertificateInfoWrapperFactory factory){
    VerificationTaskObjectSignature[] result = null;
    if(signatureTree != null){
      result = new VerificationTaskObjectSignature[signatureTree.length];
      for(int i=0;i<result.length;i++){
        result[i] = new VerificationTaskObjectSignature(signatureTree[i], verificationSettings, factory);
      }
    }
    return result;
  }

  /**
   * Created lazily on first call and kept, so later calls return the same object; dataToVerify is
   * null if signature.toURI() fails.
   */
  public VerifyingResultWrapper getVerifyingResult() {
    if(verifyingResult == null){
      verifyingResult = new VerifyingResultWrapper();
      try{
        verifyingResult.setDataToVerify(signature.toURI());
      }
      catch(Exception ex){
        verifyingResult.setDataToVerify(null);
      }
    }    
    return verifyingResult;
  }
  
  public void setVerifyingResult(VerifyingResultWrapper verifyingResult){
    this.verifyingResult = verifyingResult;
  }
  
  /**
   * dataForSign is cloned, while the signature, the hash array and the certificates are shared by
   * reference. Status resets to NONE, verifyingResult and listeners are not carried over, and
   * children are copied recursively.
   */
  public VerificationTaskObjectSignature toDefinition(){
    VerificationTaskObjectSignature result = new VerificationTaskObjectSignature();
    
    result.signature = signature;
    if(dataForSign != null){
      result.dataForSign = (ResourceIdentifier)dataForSign.clone();
    }
    result.dataForSignHash = dataForSignHash;
    result.timeSource = timeSource;
    result.userTime = userTime;
    result.targetSignatureType = targetSignatureType;
    result.signingCertificate = signingCertificate;
    result.timeStampingCertificate = timeStampingCertificate;
    result.selected = selected;
    
    result.status = VerificationTOSStatus.NONE;
    result.statusDescription = VerificationTaskHelper.getStatusDescription(VerificationTOSStatus.NONE);
    
    Iterator iterator = childs.iterator();
    while(iterator.hasNext()){
      VerificationTaskObjectSignature child = (VerificationTaskObjectSignature)iterator.next();
      result.childs.add(child.toDefinition());
    }
    
    return result;
  }
  
  public VerificationTaskInfoWrapper toVerificationDetails() {
    VerificationTaskInfoWrapper result = new VerificationTaskInfoWrapper();
    
    SignatureWrapper signature = getSignature();
    
    // For detached data the data file is set only when dataForSign was found.
    if(!signature.isDataInside() && getDataForSign() != null){
      result.setDataForSign(getDataForSign().toFile());
    }
    
    result.setSignature(signature);
    result.setTimeSource(getTimeSource().intValue());
    // May create the verifying result lazily through getVerifyingResult.
    result.setVerifyingResult(getVerifyingResult());
    result.setStatusDescription(getStatusDescription());
    return result;
    
  }
  
  
  void addListener(IVerificationTOSChangeListener listener){
    listenerMap.put(listener, listener);
  }

  void removeListener(IVerificationTOSChangeListener listener){
    listenerMap.remove(listener);
  }

  /**
   * Calls changed(this, name) on each registered listener, where name identifies the changed
   * property.
   */
  private void sendMessageToListener(String name){
    Iterator iterator = listenerMap.keySet().iterator();
    while(iterator.hasNext()){
      IVerificationTOSChangeListener listener = (IVerificationTOSChangeListener)iterator.next();
      listener.changed(this, name);
    }
  }

  public ArrayList getChilds(){
    return childs;
  }
  
}
