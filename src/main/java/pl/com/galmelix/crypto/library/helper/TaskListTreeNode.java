/*
 * Swing tree node that ties one task-list entry to its place in a tree and records what kind of
 * work it stands for. The kinds are signing, PKCS7 parallel or XAdES counter-signing, verification
 * of an item or a single signature, data or signature timestamping, and an EArchiwum task. The
 * kind is never stored as such: each is* predicate tests whether the matching field is non-null,
 * so the setTask overloads both tag the node and supply its data. The node also carries a
 * SignatureWrapper, a processed flag and input and signed data containers, which setProcessed
 * discards.
 */
package pl.com.galmelix.crypto.library.helper;

import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.EArchiwumTask;
import pl.com.galmelix.xml.tasks.EArchiwumTaskItem;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7ParallelSigningItem;
import pl.com.galmelix.xml.tasks.timestamping.AbstractTimeStampingItem;
import pl.com.galmelix.xml.tasks.timestamping.DataTimeStampingItem;
import pl.com.galmelix.xml.tasks.timestamping.SignatureTimeStampingItem;
import pl.com.galmelix.xml.tasks.timestamping.TimeStampingTask;
import pl.com.galmelix.xml.tasks.xadescountersignature.XAdESCounterSigningItem;

public class TaskListTreeNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 3692383156190328219L;

	/**
	 * The item fields are independent. A node set through several setTask overloads answers true
	 * to several predicates, and getAbstractSigningItem then chooses by fixed priority.
	 */
	private SigningTaskItem signingTaskItem = null;
  private SigningTask signingTask = null;
  private PKCS7ParallelSigningItem pKCS7ParallelSigningItem = null;
  private XAdESCounterSigningItem xAdESCounterSigningItem = null;

  private VerifyingTaskItem verifyingTaskItem = null;
  private VerifyingTask verifyingTask = null;

  /**
   * Non-null only after the three-argument verifying setTask or setSignatureToVerify; it marks a
   * node for one signature rather than a whole item.
   */
  private Signature signatureToVerify = null;

  private TimeStampingTask timeStampingTask = null;
  private DataTimeStampingItem dataTimeStampingItem = null;
  private SignatureTimeStampingItem signatureTimeStampingItem = null;

  private EArchiwumTask eArchiwumTask = null;
  private EArchiwumTaskItem[] eArchiwumTaskItem = null;


  private SignatureWrapper signatureWrapper = null;
  /**
   * Changed only by setProcessed, which also drops both data containers.
   */
  private boolean processed = false;

  private InputData inputDataContainer = null;
  private InputData signedInputDataContainer = null;

  // opis danych podpisywane, data podpisywania
  private String dataDescription = null;

  /**
   * @return the dataDescription
   */
  public String getDataDescription()
  {
    return dataDescription;
  }

  /**
   * @param dataDescription the dataDescription to set
   */
  public void setDataDescription(String dataDescription)
  {
    this.dataDescription = dataDescription;
  }

  public boolean isXAdESCounterSignature()
  {
    if (xAdESCounterSigningItem!=null)
    {
      return true;
    }
    return false;
  }

  public boolean isPKCS7Parallel()
  {
    if (pKCS7ParallelSigningItem!=null)
    {
      return true;
    }
    return false;
  }

  /**
   * Chooses in fixed order: plain signing item first, then PKCS7 parallel, then XAdES
   * counter-signature. Returns null when none is set, as for a verifying or timestamping node.
   */
  public AbstractSigningItem getAbstractSigningItem()
  {
    if (isSigning())
    {
      return signingTaskItem;
    }
    else if (isPKCS7Parallel())
    {
      return pKCS7ParallelSigningItem;
    }
    else if (isXAdESCounterSignature())
    {
      return xAdESCounterSigningItem;
    }
    else
    {
      return null;
    }
  }

  /**
   * True exactly when getAbstractSigningItem returns non-null, since it tests the same three
   * fields.
   */
  public boolean isAbstarctSigning()
  {
    if (isSigning() ||
        isPKCS7Parallel() ||
        isXAdESCounterSignature())
    {
      return true;
    }
    return false;
  }

  /**
   * True exactly when getAbstractTimeStampingItem returns non-null.
   */
  public boolean isAbstarctTimeStamping()
  {
    if (isDataTimeStamping() ||
        isSignatureTimeStamping())
    {
      return true;
    }
    return false;
  }

  /**
   * Tests the item, not signingTask, so a node given only setSigningTask is not reported as
   * signing.
   */
  public boolean isSigning()
  {
    if ( signingTaskItem!=null)
    {
      return true;
    }
    return false;
  }

  /**
   * Tests the task, not the item, so a node given only setVerifyingTask counts as verifying even
   * with no item.
   */
  public boolean isVerifying()
  {
    if ( verifyingTask!=null)
    {
      return true;
    }
    return false;
  }

  public boolean isDataTimeStamping()
  {
    if ( dataTimeStampingItem!=null)
    {
      return true;
    }
    return false;
  }
  
  public boolean isSignatureTimeStamping()
  {
    if ( signatureTimeStampingItem!=null)
    {
      return true;
    }
    return false;
  }

  public boolean isEArchiwumTask()
  {
    if ( eArchiwumTask!=null)
    {
      return true;
    }
    return false;
  }
  
  /**
   * Signature timestamping wins over data timestamping when both items are set.
   */
  public AbstractTimeStampingItem getAbstractTimeStampingItem()
  {
    if (isSignatureTimeStamping())
    {
      return signatureTimeStampingItem;
    }
    else if (isDataTimeStamping())
    {
      return dataTimeStampingItem;
    }
    
    return null;
  }
  /**
   * A node from the three-argument setTask is both a signature node and a verifying node, because
   * that overload also sets the verifying task.
   */
  public boolean isSignatureNode()
  {
    if ( signatureToVerify!=null)
    {
      return true;
    }
    return false;
  }
  
  public boolean isProcessed()
  {
    return processed;
  }

  /**
   * Every call, setProcessed(false) included, drops both input data containers, so
   * getDataContainer and getSignedDataContainer return null until new ones are set.
   */
  public void setProcessed(boolean processed)
  {
    this.processed = processed;
    inputDataContainer = null;
    signedInputDataContainer = null;
  }

  /**
   * No setTask overload clears the fields of other kinds, so reusing a node for another kind
   * leaves the earlier predicates true.
   */
  public void setTask(SigningTask signingTask, XAdESCounterSigningItem xAdESCounterSigningItem)
  {
    this.xAdESCounterSigningItem = xAdESCounterSigningItem;
    this.signingTask = signingTask;
  }

  public void setTask(SigningTask signingTask, PKCS7ParallelSigningItem pKCS7ParallelSigningItem)
  {
    this.pKCS7ParallelSigningItem = pKCS7ParallelSigningItem;
    this.signingTask = signingTask;
  }

  public void setTask(SigningTask signingTask, SigningTaskItem signingTaskItem)
  {
    this.signingTaskItem = signingTaskItem;
    this.signingTask = signingTask;
  }

  public void setTask(VerifyingTask verifyingTask, VerifyingTaskItem verifyingTaskItem)
  {
    this.verifyingTaskItem = verifyingTaskItem;
    this.verifyingTask = verifyingTask;
  }

  /**
   * Same as the two-argument form, but it also makes the node a signature node.
   */
  public void setTask(VerifyingTask verifyingTask, VerifyingTaskItem verifyingTaskItem, Signature signatureToVerify)
  {
    this.verifyingTaskItem = verifyingTaskItem;
    this.verifyingTask = verifyingTask;
    this.signatureToVerify = signatureToVerify;
  }

  public SigningTask getSigningTask()
  {
    return signingTask;
  }

  public void setSigningTask(SigningTask signingTask)
  {
    this.signingTask = signingTask;
  }

  public SigningTaskItem getSigningTaskItem()
  {
    return signingTaskItem;
  }

  public void setSigningTaskItem(SigningTaskItem signingTaskItem)
  {
    this.signingTaskItem = signingTaskItem;
  }

  /**
   * Both timestamping overloads write the shared timeStampingTask, so the last call decides it.
   */
  public void setTask(TimeStampingTask timeStampingTask, DataTimeStampingItem dataTimeStampingItem)
  {
    this.dataTimeStampingItem = dataTimeStampingItem;
    this.timeStampingTask = timeStampingTask;
  }

  public void setTask(TimeStampingTask timeStampingTask, SignatureTimeStampingItem signatureTimeStampingItem)
  {
    this.signatureTimeStampingItem = signatureTimeStampingItem;
    this.timeStampingTask = timeStampingTask;
  }

  /**
   * Starts with every task field null and processed false, so every is* predicate returns false
   * until a setter runs.
   */
  public TaskListTreeNode()
  {
  }

  /**
   * Creates a tree node with no parent, no children, initialized with the
   * specified user object, and that allows children only if specified.
   * 
   * @param userObject an Object provided by the user that constitutes the node's
   *          data
   * @param allowsChildren if true, the node is allowed to have child nodes --
   *          otherwise, it is always a leaf node
   */
  public TaskListTreeNode(Object userObject, boolean allowsChildren)
  {
    super(userObject, allowsChildren);
  }

  /**
   * Creates a tree node with no parent, no children, but which allows children,
   * and initializes it with the specified user object.
   * 
   * @param userObject an Object provided by the user that constitutes the node's
   *          data
   */
  public TaskListTreeNode(Object userObject)
  {
    super(userObject);
  }

  public Signature getSignatureToVerify()
  {
    return signatureToVerify;
  }

  /**
   * Setting this alone makes isSignatureNode true without touching the verifying task.
   */
  public void setSignatureToVerify(Signature signature)
  {
    this.signatureToVerify = signature;
  }

  public VerifyingTask getVerifyingTask()
  {
    return verifyingTask;
  }

  public void setVerifyingTask(VerifyingTask verifyingTask)
  {
    this.verifyingTask = verifyingTask;
  }

  public VerifyingTaskItem getVerifyingTaskItem()
  {
    return verifyingTaskItem;
  }

  public void setVerifyingTaskItem(VerifyingTaskItem verifyingTaskItem)
  {
    this.verifyingTaskItem = verifyingTaskItem;
  }

  public SignatureWrapper getSignatureWrapper()
  {
    return signatureWrapper;
  }

  public void setSignatureWrapper(SignatureWrapper signatureWrapper)
  {
    this.signatureWrapper = signatureWrapper;
  }

  public InputData getDataContainer()
  {
    return inputDataContainer;
  }

  public void setDataContainer(InputData inputDataContainer)
  {
    this.inputDataContainer = inputDataContainer;
  }

  public InputData getSignedDataContainer()
  {
    return signedInputDataContainer;
  }

  public void setSignedDataContainer(InputData signedInputDataContainer)
  {
    this.signedInputDataContainer = signedInputDataContainer;
  }

  public PKCS7ParallelSigningItem getPKCS7ParallelSigningItem()
  {
    return pKCS7ParallelSigningItem;
  }

  public XAdESCounterSigningItem getXAdESCounterSigningItem()
  {
    return xAdESCounterSigningItem;
  }

  public DataTimeStampingItem getDataTimeStampingItem()
  {
    return dataTimeStampingItem;
  }

  /**
   * Makes isDataTimeStamping true on its own; timeStampingTask stays as it was.
   */
  public void setDataTimeStampingItem(DataTimeStampingItem dataTimeStampingItem)
  {
    this.dataTimeStampingItem = dataTimeStampingItem;
  }

  public SignatureTimeStampingItem getSignatureTimeStampingItem()
  {
    return signatureTimeStampingItem;
  }

  public void setSignatureTimeStampingItem(SignatureTimeStampingItem signatureTimeStampingItem)
  {
    this.signatureTimeStampingItem = signatureTimeStampingItem;
  }

  public TimeStampingTask getTimeStampingTask()
  {
    return timeStampingTask;
  }

  public void setTimeStampingTask(TimeStampingTask timeStampingTask)
  {
    this.timeStampingTask = timeStampingTask;
  }
  
  /**
   * isEArchiwumTask depends only on the task argument, not on the item array.
   */
  public void setEArchiwumTask(EArchiwumTask eArchiwumTask, EArchiwumTaskItem[] eArchiwumTaskItem)
  {
    this.eArchiwumTask = eArchiwumTask;
    this.eArchiwumTaskItem = eArchiwumTaskItem;
  }

  public EArchiwumTask getEArchiwumTask()
  {
    return eArchiwumTask;
  }  
}
