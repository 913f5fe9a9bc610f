/*
 * Declares fourteen callbacks, none returning a value; besides the no-argument ones, implementers
 * receive a task-list parameter, a save flag on cancel, a document-loaded flag, and a file name,
 * InputData source and mode for preview.
 */
package pl.com.galmelix.crypto.library.gui.listener;

import pl.com.galmelix.transport.InputData;

public interface ITaskProcessorListener {

    public void doTaskList(Object parameter);

    public void cancelProcess(boolean save);

    public void signAction();

    public void nextAction();

    public void ommitAction();

    public void showTssCert();

    public void showSigningCert();

    public void changeTssCert();

    public void changeSigningCert();

    public void selectCertificates();

    public void closeWindow();

    public void setDocumentLoaded(boolean documentLoaded);

    public void showDetails();

    public void radioButtonPreviewAction(String fileName, InputData source, int previewMode);
}
