/*
 * Runs a signature task in two stages. On the calling thread, execute resets the task, tells the
 * listener it started, and shows a certificate dialog on the Swing event thread through
 * invokeAndWait. The dialog's mode depends on whether the format is timestamped. Then it queues,
 * with invokeLater, the closing of the task info window and the opening of a modal
 * SignatureTaskDialog that carries on the signing with the chosen keys. The task and both keys sit
 * in fields so that the queued Runnable can read them after execute has returned.
 */
package pl.com.galmelix.digitalsignature.ui.tasks.signature;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.windows.WindowManager;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.tasks.ITaskEventListener;
import pl.com.galmelix.digitalsignature.tasks.SignatureTask;
import pl.com.galmelix.digitalsignature.ui.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.digitalsignature.ui.dialogs.PINDialog;
import pl.com.galmelix.digitalsignature.ui.tasks.AbstractTaskExecutor;
import pl.com.galmelix.digitalsignature.ui.tasks.TaskInfoTopComponent;
import pl.com.galmelix.digitalsignature.util.CertificateManager;

/**
 * Klasa wyposażona w procedury wykonujące zadania sygnowania. Klasa ta może
 * wyświetlić okno postępu wykonywania zadania.
 */
public class SignatureTaskExecutor extends AbstractTaskExecutor {
  private Logger logger = Logger.getLogger(SignatureTaskExecutor.class.getName());
  /**
   * Written by execute and read later by the Runnable queued with invokeLater.
   */
  private SignatureTask task = null;
  private PINDialog pinDialog = null;
  /**
   * Keys picked in the certificate dialog. The timestamp key is asked for only for timestamped
   * formats.
   */
  private KeyCertInfo keyForSig = null;
  private KeyCertInfo keyForTS = null;

  public SignatureTaskExecutor(ITaskEventListener listener) {
    super(listener);
  }

  /**
   * Wykonuje zadanie sygnowania danych.
   * @param taskObject zadanie do wykonania.
   * @return false, jeśli zadanie jest dalej wykonywane w oknie postępu,
   * true w pozostałych przypadkach (błąd, rezygnacja, błędny typ zadania).
   */
  @Override
  public boolean execute(AbstractTask taskObject) {
    // Any other task type skips everything below, is logged, and returns true.
    if (taskObject instanceof SignatureTask) {
      task = (SignatureTask) taskObject;
      task.clearStatus();
      // startTask has already been sent when any of the early returns below happen.
      getTaskEventListener().startTask(task);
      selectObject(task);
      
      //wyświetlanie dialogu wyboru certyfikatu; tryb dialogu zależy od tego,
      //czy tworzony jest podpis ze znacznikiem czasu (PKCS7-T, XAdES-T, XAdES-C)
			DialogFactory.KeyCertDialogRunner keyCertDialogRunner = null;
      try {
      	SignatureType signatureType = task.getFormat();
        // Timestamped formats (PKCS7_T, XAdES_T, XAdES_C) need a second certificate for the
        // timestamp request, so the dialog asks for both. All other formats ask only for the
        // signing certificate.
        if (
        		signatureType.equals(SignatureType.PKCS7_T) || 
        		signatureType.equals(SignatureType.XAdES_T) ||
						signatureType.equals(SignatureType.XAdES_C)
        ) {
        	// Any exception while building the certificate manager or the dialog runner is
        	// reported as missing cryptography and ends the task.
        	keyCertDialogRunner = DialogFactory.getKeyCertDialogRunner(KeyCertDialog.MODE_BOTH_CERT, new CertificateManager(true));
        } else {
        	keyCertDialogRunner = DialogFactory.getKeyCertDialogRunner(KeyCertDialog.MODE_CERT_FOR_SIG, new CertificateManager(true));
        }
      } catch (Exception e) {
      	logger.log(Level.SEVERE, "Brak zainstalowanej kryptografii.", e);
        DialogFactory.showSimpleMessageDialog("Brak zainstalowanej kryptografii.");
        return true;
      }
  		keyForSig = null;
  		keyForTS = null;
			try {
				// invokeAndWait blocks until the dialog has finished on the event thread. Because
				// the standard library refuses it there, execute must not itself run on the event
				// thread.
				SwingUtilities.invokeAndWait(keyCertDialogRunner);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Problem z oknem wyboru certyfikatów.", e);
				return true;
			}
      KeyCertDialog keyCertDialog = keyCertDialogRunner.getDialog(); 
  		// The task ends only when neither certificate was chosen. If just one was chosen, signing
  		// goes on with the other key left null.
  		if (keyCertDialog.getCertForSig() == null && keyCertDialog.getCertForTS() == null) {
				return true;
			} else {
				if (keyForSig == null)
					keyForSig = keyCertDialog.getCertForSig();   	
				if (keyForTS == null)
					keyForTS = keyCertDialog.getCertForTS();
			}			
      
      // invokeLater returns at once, so execute returns false while signing continues in the
      // dialog.
      SwingUtilities.invokeLater(
          new Runnable() {
          public void run() {
            //ukrywanie okna ze stanem zadania 
            TaskInfoTopComponent infoWin = TaskInfoTopComponent.getDefault();
            if (infoWin.isVisible()) {
              infoWin.close();
            }
            // The dialog is modal and parented to the main window. The task listener is passed on
            // so that the dialog can report on the rest of the task.
            SignatureTaskDialog dialog = new SignatureTaskDialog(WindowManager.getDefault().
							  				getMainWindow(), true);
            dialog.execute(task, getTaskEventListener(), keyForSig, keyForTS);
          }
        }
      );
      return false;
    }
    logger.log(Level.CONFIG, "B\u0142\u0119dny typ zadania.");
    return true;
  	
  }
}
