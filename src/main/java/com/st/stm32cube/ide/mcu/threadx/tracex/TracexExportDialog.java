/*
 * Modal dialog that copies the ThreadX trace buffer out of target memory into a .trx file. Every
 * edit of the path runs verifyDialog, which accepts only an absolute path ending in .trx, enables
 * OK and records fExportDestination. okPressed asks before overwriting an existing file, then runs
 * ExportRunnable in a progress dialog. The runnable resolves the buffer bounds through the
 * debugger, reads the bytes, writes them and refreshes the matching workspace file. On success the
 * dialog closes and, if the box is ticked, opens the file in its associated editor; that option is
 * only enabled on Windows and is stored in ThreadX preferences.
 */
package com.st.stm32cube.ide.mcu.threadx.tracex;

import com.st.stm32cube.ide.common.utils.ThreadHelper;
import com.st.stm32cube.ide.mcu.debug.ui.views.DebugContextManager;
import com.st.stm32cube.ide.mcu.threadx.common.ThreadX;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.osgi.service.prefs.BackingStoreException;

public class TracexExportDialog extends TitleAreaDialog {

	/* GUI controls */ 
	private Text fTxtExportDestination;
	/**
	 * Set by verifyDialog when the accepted path already exists; okPressed then asks for
	 * confirmation.
	 */
	private boolean fExportDestinationExists;
	private Button fBtnBrowse;
	private Button fBtnOpenTrx;
	
	/* other dependencies */
	private ILaunchConfiguration fLaunchConfiguration;
	private DebugContextManager.Debugger fDebugger;
	/**
	 * Null while the entered path is invalid. verifyDialog sets it, and the export runnable reads
	 * it off the UI thread.
	 */
	private IPath fExportDestination;
	
	/* constants */
	public static final String SHELL_TITLE = "ThreadX Trace Export"; //$NON-NLS-1$
	public static final String DIALOG_TITLE = "Export ThreadX trace buffer to file"; //$NON-NLS-1$
	public static final String DIALOG_MSG = ""; //$NON-NLS-1$
	public static final String DEFAULT_TRX_DIR = "TraceX"; //$NON-NLS-1$
	/**
	 * Preference key for the open-after-export checkbox; the default below applies when nothing is
	 * stored.
	 */
	public static final String PREF_OPEN_TRX_ON_EXPORT = "open_trx_on_export"; //$NON-NLS-1$
	public static final boolean PREF_OPEN_TRX_ON_EXPORT_DEFAULT = true;
	
	/**
	 * Runs in a forked progress context, so it uses only the debugger, the destination path and
	 * the workspace, never widgets. Each step records the first failure in excepErr and every
	 * later step is skipped. The failure is rethrown at the end as an InvocationTargetException
	 * whose cause message okPressed shows.
	 */
	private class ExportRunnable implements IRunnableWithProgress {
		
		/**
		 * Upper size limit of 2 MiB; a buffer of exactly this size is rejected.
		 */
		private static final int	TRACE_BUFFER_MAX = 2 * 1024 * 1024;
				
		
		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
	
			Exception excepErr = null;

			// Four units of work: locate, read, write and refresh.
			monitor.beginTask("Locate trace buffer...", 4); //$NON-NLS-1$
			
			// Locate start and end of ThreadX trace buffer
			String exprTraceBufStart = fDebugger.evaluateExpression("(unsigned int)_tx_trace_header_ptr"); //$NON-NLS-1$
			// Both pointers are cast to unsigned int so the debugger yields an integer that
			// Long.decode can parse, whether decimal or 0x-prefixed.
			String exprTraceBufEnd   = fDebugger.evaluateExpression("(unsigned int)_tx_trace_buffer_end_ptr" ); //$NON-NLS-1$

			long evtBufStartAddress = 0;
			long evtBufEndAddress   = 0;			
			int  evtBufSize = 0;

			// Now evaluate pointer to event buffer
			if (exprTraceBufStart != null && exprTraceBufEnd != null) {
				try {
					evtBufStartAddress = Long.decode(exprTraceBufStart);
					evtBufEndAddress = Long.decode(exprTraceBufEnd);
					
					// The size is the byte distance between the header and the buffer end; for
					// example, start 0x20001000 and end 0x20003000 give 8192. Zero or negative
					// means the trace was never enabled.
					evtBufSize = (int)(evtBufEndAddress - evtBufStartAddress);
					
					if (evtBufSize > 0) {
						
						if (evtBufSize < TRACE_BUFFER_MAX)
							monitor.worked(1);						
						else
							excepErr = new Exception("Trace buffer out of bounds."); //$NON-NLS-1$
						
					}
					else
						excepErr = new Exception("Trace buffer not initialized."); //$NON-NLS-1$
					
				} catch (NumberFormatException e) {
					excepErr = new Exception("Failed resolving trace buffer."); //$NON-NLS-1$
				}
			}
			else
				excepErr = new Exception("Failed resolving trace buffer."); //$NON-NLS-1$
		
			MemoryByte[] memBytes = new MemoryByte[0];

			// Now read trace buffer to end address
			if (excepErr == null) {
				monitor.setTaskName("Read trace buffer..."); //$NON-NLS-1$
				// The start is passed as a 0x-prefixed hex string. A short or null read counts as
				// a failure, so a partial buffer is never written.
				memBytes = fDebugger.readMemory("0x" + Long.toHexString(evtBufStartAddress), evtBufSize); //$NON-NLS-1$
				if (memBytes == null || memBytes.length != evtBufSize) {
					excepErr = new Exception("Failed reading ThreadX trace buffer"); //$NON-NLS-1$
				} else 
					monitor.worked(1);
			}
			
			// Now write trace buffer to output file
			if (excepErr == null) {
				monitor.setTaskName("Export to destination file..."); //$NON-NLS-1$
	    		
	        	// Open destination stream
	    		FileOutputStream os = null;
				try {
					if (fExportDestination != null) {
						// Commons IO openOutputStream creates missing parent directories, such as
						// the default TraceX folder, and truncates an existing file.
						os = FileUtils.openOutputStream(fExportDestination.toFile());
					
			    		// Unwraps the MemoryByte values into the raw byte array that is written
			    		// out.
			    		byte[] bBuf = new byte[memBytes.length];
			    		for (int i = 0; i < memBytes.length; i++) {
			    			bBuf[i] = memBytes[i].getValue();
			    		}
						os.write(bBuf);

						monitor.worked(1);

					} else {
						excepErr = new Exception("Destination file not found"); //$NON-NLS-1$
					}
				} catch (FileNotFoundException e) {
					excepErr = new Exception("Destination file not found"); //$NON-NLS-1$					
				} catch (IOException e) {
					excepErr = new Exception("Failed writing trace data to file."); //$NON-NLS-1$
				}
				finally {
					// Close errors are ignored because the data has already been written or the
					// failure already recorded.
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							// Silent exception
						}
					}
				}
			}
			
			IFile resource = null;
			if (excepErr == null) {
				// Maps the filesystem path to a workspace file; it is null for a path outside the
				// workspace, and then no refresh happens.
				resource = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(fExportDestination);
				if (resource != null) {
					monitor.setTaskName("Refresh workspace..."); //$NON-NLS-1$
					try {
						// Depth 0 refreshes only this file, so the workspace notices the new
						// content.
						resource.refreshLocal(0, null);
					} catch (CoreException e) {
						// Refresh failed. Just an information.
						e.printStackTrace();
					}
				}
				// Counted even when there was nothing to refresh, so the monitor reaches its
				// total.
				monitor.worked(1);
			}
			
			if (excepErr != null)
				throw new InvocationTargetException(excepErr, ""); //$NON-NLS-1$
			
		}	
	}
		

	/**
	 * Without a launch configuration no default destination is proposed.
	 */
	public TracexExportDialog(Shell parentShell, DebugContextManager.Debugger debugger) {
		this (parentShell, null, debugger);
	}

	public TracexExportDialog(Shell activeShell, ILaunchConfiguration launchConfiguration, DebugContextManager.Debugger debugger) {
		super(activeShell);
		this.fLaunchConfiguration = launchConfiguration;
		this.fDebugger = debugger;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Builds a row of label, path field and Browse button, then a row with the
		// open-after-export checkbox.
		Composite baseComp = (Composite)super.createDialogArea(parent);
		
		// Main composite
		Composite controls = new Composite(baseComp, SWT.NONE);	
		controls.setLayout(new GridLayout(1, false));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(controls);
		
		// File controls
		Composite fileControls = new Composite(controls, SWT.NONE);
		fileControls.setLayout(new GridLayout(3, false));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fileControls);
		
		Label label = new Label(fileControls, SWT.NONE);
		label.setText("File:"); //$NON-NLS-1$
			
		fTxtExportDestination = new Text(fileControls, SWT.SINGLE | SWT.BORDER);	
		GridDataFactory.fillDefaults().grab(true, false).span(1, 1).applyTo(fTxtExportDestination);
		fTxtExportDestination.addModifyListener(new ModifyListener() {			  
	        @Override
	        public void modifyText(ModifyEvent e) {
	        	// Revalidates on every keystroke, so the OK button and the message always match
	        	// the current text.
	        	verifyDialog();
	        }
	    });

		fBtnBrowse = new Button(fileControls, SWT.NONE);
		fBtnBrowse.setText("Browse..."); //$NON-NLS-1$
		fBtnBrowse.addSelectionListener(new SelectionAdapter()  
	    {  
	        @Override
	        public void widgetSelected(SelectionEvent e)  
	        {  
	        	FileDialog dialog = new FileDialog(getShell());
	    		dialog.setFilterExtensions(new String[] {"*.trx"}); //$NON-NLS-1$;
	    		// Starts the file dialog from the current path so an existing choice can be
	    		// adjusted.
	    		dialog.setFileName(fTxtExportDestination.getText());
	    		dialog.setText("Select export destination"); //$NON-NLS-1$
	    		String loc = dialog.open();
	    		if (loc != null) {
	    			fTxtExportDestination.setText(loc);    			
	    			verifyDialog();
	    		}
	        }  
	    });  

		// Misc controls
		Composite miscControls = new Composite(controls, SWT.NONE);	
		miscControls.setLayout(new GridLayout(3, false));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(miscControls);
		
		fBtnOpenTrx = new Button(miscControls, SWT.CHECK);
		fBtnOpenTrx.setText("Open generated file with associated application"); //$NON-NLS-1$
		fBtnOpenTrx.addSelectionListener(new SelectionAdapter()  
	    {  
	        @Override
	        public void widgetSelected(SelectionEvent e)  
	        {  
	        	// The checkbox state is saved at once and flushed; a flush failure is ignored and
	        	// only loses persistence.
	        	ThreadX.getPreferences().putBoolean(PREF_OPEN_TRX_ON_EXPORT, fBtnOpenTrx.getSelection());
	        	try {
					ThreadX.getPreferences().flush();
				} catch (BackingStoreException e1) {}
	        }  
	    });  
    	
		return baseComp;
	}
	
	@Override
	public void create() {
		// The OK button only exists after super.create, and verifyDialog needs it, so initDialog
		// and verifyDialog must follow it. The explicit verifyDialog call covers the case where no
		// default path was set and no modify event fired.
		super.create();
		this.setTitle(DIALOG_TITLE);
		this.setMessage(DIALOG_MSG);
		this.getShell().setText(SHELL_TITLE);
		initDialog();
		verifyDialog();
	}

	/**
	 * Performs initial dialog control setup.
	 */
	private void initDialog() {
		// Proposes <project location>/TraceX/<configuration name>.trx when the launch names a
		// project with a location.
		if (fLaunchConfiguration != null) {
			
			// try to evaluate existing CubeIDE project directory for export destination
			try {
				String projectName = fLaunchConfiguration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
				String configName = fLaunchConfiguration.getName();
		
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
				if (project != null) {
					IPath projectLocation = project.getLocation();
					if (projectLocation != null) {
						String exportPath = projectLocation.append(DEFAULT_TRX_DIR).append(configName + ".trx").toOSString(); //$NON-NLS-1$
						fTxtExportDestination.setText(exportPath);
					}							
				}
			} catch (CoreException e) {	}
		}

		// Set default for automatic opening of exported file
		fBtnOpenTrx.setEnabled(false);
		fBtnOpenTrx.setSelection(false);

		String os = Platform.getOS();
		if (os != null && os.equals(Platform.OS_WIN32)) {
			fBtnOpenTrx.setEnabled(true);
			fBtnOpenTrx.setSelection(ThreadX.getPreferences().getBoolean(PREF_OPEN_TRX_ON_EXPORT, PREF_OPEN_TRX_ON_EXPORT_DEFAULT));			
		}

	}
	
	public IPath getExportDestination() {
		return fExportDestination;
	}
	
	/**
	 * Verifies current selection.
	 */
	private void verifyDialog() {
		String message = null;
		int messageType = IMessageProvider.NONE;

		fExportDestinationExists = false;
		
        // Rules: an error unless the path is absolute and its last segment ends in .trx, checked
        // case-sensitively, so trace.TRX is rejected; a warning if the file exists.
        IPath tmpPath = Path.fromOSString(fTxtExportDestination.getText());
        File tmpFile = tmpPath.toFile();
		if (!tmpPath.isAbsolute() || tmpPath.lastSegment() == null || !tmpPath.lastSegment().endsWith(".trx")) { //$NON-NLS-1$
			message = "Select destination file (*.trx)"; //$NON-NLS-1$
			messageType = IMessageProvider.ERROR;
		}
		
		if (message == null) {
			if (tmpFile != null && tmpFile.exists()) {
				message = "File already exists and will be overwritten by export."; //$NON-NLS-1$
				messageType = IMessageProvider.WARNING;
				fExportDestinationExists = true;
			}
		}
		
		// A warning still leaves OK enabled and accepts the path; only an error clears
		// fExportDestination.
		if (messageType == IMessageProvider.ERROR) {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			fExportDestination = null;
		} else {
			getButton(IDialogConstants.OK_ID).setEnabled(true);
			fExportDestination = tmpPath;
		}
		
		setMessage(message, messageType);
	}
	
    @Override
	protected void okPressed() {
    	boolean success = false;
    	
    	boolean goAhead = true;
    	if (fExportDestinationExists) {
        	goAhead = MessageDialog.openConfirm(getShell(), SHELL_TITLE, "File already exists and will be overwritten by export. Continue?"); //$NON-NLS-1$
    	}

    	if (goAhead) {
    		try {
                // Forked and cancelable. An export failure keeps the dialog open after the error
                // box; an interruption is ignored and also keeps it open.
                new ProgressMonitorDialog(getShell()).run(true, true, new ExportRunnable());
        		success = true;
            } catch (InvocationTargetException e) {
                MessageDialog.openError(getShell(), SHELL_TITLE, e.getTargetException().getMessage());
            } catch (InterruptedException e) {}	
    		
    		if (success) {
    				
		    	// The checkbox and path are captured before super.okPressed closes the dialog and
		    	// disposes its widgets.
		    	boolean openTrx = fBtnOpenTrx.getSelection();
		    	IPath exportDestination = fExportDestination;
		    	
		    	super.okPressed();
		    	
		    	if (openTrx) {
		    		if (checkEditorAvailable(exportDestination)) {
		    	    	// The editor is opened later on the UI thread, after the dialog is gone;
		    	    	// any failure there only shows a warning.
		    	    	ThreadHelper.runInUiThreadAsync(() -> {
		    	    		IFileStore fStore = EFS.getLocalFileSystem().getStore(exportDestination);  
		    	    	    try { 
		    	    	        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(); 
		    	    	        IDE.openEditorOnFileStore( page, fStore ); 
		    	    	    } catch ( Exception e ) { 
		    	    	    	MessageDialog.openWarning(getShell(), SHELL_TITLE, "Generated file could not be opened.\nPlease try to open it manually"); //$NON-NLS-1$
		    	    	        }
		    	    	});
		    		}
		        	else {
		    			MessageDialog.openWarning(getShell(), SHELL_TITLE, "Generated file could not be opened.\nPlease verify existing file association (*.trx) in \"Window->Preferences->General->Editors\""); //$NON-NLS-1$
		        	}
		    	}
    		}  		
    	}
    }
    
	/**
	 * Returns true only when the workbench has a default editor registered for the file's name,
	 * for example one associated with *.trx.
	 */
	private boolean checkEditorAvailable(IPath fileToCheck) {
		boolean ret = false;
		IWorkbench wb = PlatformUI.getWorkbench(); 
		
		if (wb != null) {
			IEditorRegistry editorReg = wb.getEditorRegistry();
			String fileName = fileToCheck.lastSegment();
			
			if (editorReg != null && fileName != null && editorReg.getDefaultEditor(fileName) != null)
				ret = true;
		}
		
		return ret;
	}
	
	
}
