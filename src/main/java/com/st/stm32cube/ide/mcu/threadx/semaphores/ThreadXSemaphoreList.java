/*
 * Shows every ThreadX semaphore of the debugged target in a three-column table of name, count and
 * suspended threads. updateData polls the target's created-semaphore list and keeps one Semaphore
 * per structure address in fSemaphoreList. That map is also the viewer's input, so refreshGUI only
 * re-reads it. Objects are updated in place across polls and removed when their address
 * disappears. handleDebugContext empties the map, and handleUnsupportedContext hides the table.
 */
package com.st.stm32cube.ide.mcu.threadx.semaphores;

import com.st.stm32cube.ide.common.ui.oss.resources.SWTResourceManager;
import com.st.stm32cube.ide.mcu.analytics.core.MCUAnalytics;
import com.st.stm32cube.ide.mcu.threadx.common.AbstractThreadXView;
import com.st.stm32cube.ide.mcu.threadx.common.AddressInfo;
import com.st.stm32cube.ide.mcu.threadx.common.ThreadX;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * View for listing binary and counting Semaphore objects
 *
 */
public class ThreadXSemaphoreList extends AbstractThreadXView {
	
	private TableViewer fTableViewer;
	/**
	 * Keyed by TX_SEMAPHORE address. The viewer holds this same instance, so the map must be
	 * changed in place and not replaced.
	 */
	private HashMap<IAddress, Semaphore> fSemaphoreList = new HashMap<>();
	
	
	@Override
	public void createPartControl(Composite parent) {
		
		parent.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Composite baseComposite = new Composite(parent, SWT.DOUBLE_BUFFERED);
		GridLayout baseLayout = new GridLayout(1, false);
		baseLayout.marginHeight = 0;
		baseLayout.marginWidth = 0;
		baseComposite.setLayout(baseLayout);
		
		fTableViewer = new TableViewer(baseComposite, SWT.FULL_SELECTION);
	    Table table = fTableViewer.getTable();
	    table.setLinesVisible(true);
	    table.setHeaderVisible(true);
	    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
	    table.setLayoutData(gd);

		TableViewerColumn nameColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		nameColumnV.setLabelProvider(new SemaphoreListLabelProvider(SemaphoreListLabelProvider.COLUMN_NAME));
		TableColumn nameColumn = nameColumnV.getColumn();
		nameColumn.setWidth(150);
		nameColumn.setText("Name");
		
		TableViewerColumn countColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		countColumnV.setLabelProvider(new SemaphoreListLabelProvider(SemaphoreListLabelProvider.COLUMN_COUNT));
		TableColumn countColumn = countColumnV.getColumn();
		countColumn.setWidth(50);
		countColumn.setText("Count");
				
		TableViewerColumn suspColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		suspColumnV.setLabelProvider(new SemaphoreListLabelProvider(SemaphoreListLabelProvider.COLUMN_SUSP_LIST));
		TableColumn suspColumn = suspColumnV.getColumn();
		suspColumn.setWidth(200);
		suspColumn.setText("Suspended");
		
		fTableViewer.setContentProvider(new SemaphoreListContentProvider());
		// Binds the live map, so later refresh() calls re-read its values through the content
		// provider.
		fTableViewer.setInput(fSemaphoreList);   
	    fTableViewer.setComparator(new ViewerComparator());
	    
        /* Enable tooltip support */
	    ColumnViewerToolTipSupport.enableFor(fTableViewer, ToolTip.NO_RECREATE);
		
	    super.createPartControl(parent);
	    
		 /* Analytics, register view usage */
	    MCUAnalytics.registerEvent(null, "CubeIDE_viewThreadxSemaphoresUsage");
		
	}
	
	@Override
	public void handleUnsupportedContext() {
		fTableViewer.getTable().setVisible(false);
	}
	
	@Override
	public void handleDebugContext() {
		// Clears semaphores from any earlier context before the table is shown again.
		fSemaphoreList.clear();
		fTableViewer.getTable().setVisible(true);
		fTableViewer.refresh();
	}
	
	@Override
	protected void refreshGUI() {
		fTableViewer.refresh();
	}

	@Override
	protected synchronized void updateData() {
		
		// Returns with the map untouched while ThreadX is not running.
		if(!checkThreadXRunning()) return;
		
		ArrayList<IAddress> semList = new ArrayList<>(20);
		
		// Follows tx_semaphore_created_next from _tx_semaphore_created_ptr and reads the four
		// listed members of each structure. A null result means the list could not be read, and it
		// empties the map below.
		List<ThreadX.StructEval> evals = evaluateList("_tx_semaphore_created_ptr", "tx_semaphore_created_next", "TX_SEMAPHORE*", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Arrays.asList("tx_semaphore_id", "tx_semaphore_name", "tx_semaphore_count", "tx_semaphore_suspension_list")); //$NON-NLS-1$
		if(evals != null) {
		
			for(ThreadX.StructEval eval: evals) {
				
				semList.add(eval.getAddress());
				
				// For a known address, setDirty(false) runs before the setters, so dirty ends up
				// true only when a value changed since the last poll. The object is also marked as
				// initialized.
				Semaphore semaphore = fSemaphoreList.get(eval.getAddress());
				if(semaphore == null) {
					semaphore = new Semaphore();
					fSemaphoreList.put(eval.getAddress(), semaphore);
				} else {
					semaphore.setInitialized(true);
					semaphore.setDirty(false);
				}
				
				// The semaphore's address is not stored on the object; it exists only as the map
				// key.
				semaphore.setId(eval.getMemberEvaluation("tx_semaphore_id").orElse(null)); //$NON-NLS-1$
				semaphore.setName(parseTaskName(eval.getMemberEvaluation("tx_semaphore_name").orElse(null))); //$NON-NLS-1$
				semaphore.setSemaphoreCount(eval.getMemberEvaluation("tx_semaphore_count").orElse(null)); //$NON-NLS-1$
				
				// If the suspension-list member cannot be parsed, both the head and the text stay
				// null.
				AddressInfo suspListInfo = AddressInfo.parse(eval.getMemberEvaluation("tx_semaphore_suspension_list").orElse(null)); //$NON-NLS-1$
				semaphore.setSuspensionListHead(suspListInfo == null ? null : suspListInfo.getAddress());
				semaphore.setSuspensionList(suspListInfo == null ? null : getSuspensionListFormated(suspListInfo.getAddress()));
				
			}
			
			/* Remove no more valid semaphores */
			Iterator<IAddress> modelKeys = fSemaphoreList.keySet().iterator();
			while(modelKeys.hasNext()) {
				IAddress key = modelKeys.next();
				if(!semList.contains(key)) {
					modelKeys.remove();
				}
			}
			
		} else {
			// Every semaphore is dropped when the list could not be evaluated.
			fSemaphoreList.clear();
		}
	}
	
}
