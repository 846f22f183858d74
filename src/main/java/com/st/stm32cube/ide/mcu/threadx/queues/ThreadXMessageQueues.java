/*
 * Shows every ThreadX message queue of the debugged target in a seven-column table. updateData
 * polls the target's created-queue list, keeps one Queue per structure address in fQueueList and
 * updates each one in place. The viewer is bound to that same map, so refreshGUI only has to
 * re-read it. QueueListContentProvider supplies the map's values as rows, and one
 * QueueListLabelProvider per column turns each Queue into text. handleDebugContext empties the map
 * for a new context, and handleUnsupportedContext hides the table.
 */
package com.st.stm32cube.ide.mcu.threadx.queues;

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
 * View for listing Message queues
 *
 */
public class ThreadXMessageQueues extends AbstractThreadXView {
	
	private TableViewer fTableViewer;
	/**
	 * Keyed by TX_QUEUE address, so a queue keeps its Queue object across polls. The map is the
	 * viewer's input, so it is cleared and changed in place and never replaced.
	 */
	private HashMap<IAddress, Queue> fQueueList = new HashMap<>();
	
	
	@Override
	public void createPartControl(Composite parent) {
		
		parent.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Composite baseComposite = new Composite(parent, SWT.DOUBLE_BUFFERED);
		GridLayout baseLayout = new GridLayout(1, false);
		baseLayout.marginHeight = 0;
		baseLayout.marginWidth = 0;
		baseComposite.setLayout(baseLayout);
		
		// FULL_SELECTION highlights the whole row rather than only the first cell.
		fTableViewer = new TableViewer(baseComposite, SWT.FULL_SELECTION);
	    Table table = fTableViewer.getTable();
	    table.setLinesVisible(true);
	    table.setHeaderVisible(true);
	    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
	    table.setLayoutData(gd);

		TableViewerColumn nameColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		nameColumnV.setLabelProvider(new QueueListLabelProvider(QueueListLabelProvider.COLUMN_NAME));
		TableColumn nameColumn = nameColumnV.getColumn();
		nameColumn.setWidth(150);
		nameColumn.setText("Name");
		
		TableViewerColumn addressColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		addressColumnV.setLabelProvider(new QueueListLabelProvider(QueueListLabelProvider.COLUMN_ADDRESS));
		TableColumn addressColumn = addressColumnV.getColumn();
		addressColumn.setWidth(100);
		addressColumn.setText("Address");
		
		TableViewerColumn capacityColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		capacityColumnV.setLabelProvider(new QueueListLabelProvider(QueueListLabelProvider.COLUMN_CAPACITY));
		TableColumn capacityColumn = capacityColumnV.getColumn();
		capacityColumn.setWidth(100);
		capacityColumn.setText("Capacity");
		
		TableViewerColumn usedColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		usedColumnV.setLabelProvider(new QueueListLabelProvider(QueueListLabelProvider.COLUMN_USED));
		TableColumn usedColumn = usedColumnV.getColumn();
		usedColumn.setWidth(50);
		usedColumn.setText("Used");
		
		TableViewerColumn freeColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		freeColumnV.setLabelProvider(new QueueListLabelProvider(QueueListLabelProvider.COLUMN_FREE));
		TableColumn freeColumn = freeColumnV.getColumn();
		freeColumn.setWidth(50);
		freeColumn.setText("Free");

		TableViewerColumn sizeColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		sizeColumnV.setLabelProvider(new QueueListLabelProvider(QueueListLabelProvider.COLUMN_ENTRY_SIZE));
		TableColumn sizeColumn = sizeColumnV.getColumn();
		sizeColumn.setWidth(100);
		sizeColumn.setText("Message size");

		TableViewerColumn suspColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		suspColumnV.setLabelProvider(new QueueListLabelProvider(QueueListLabelProvider.COLUMN_SUSP_LIST));
		TableColumn suspColumn = suspColumnV.getColumn();
		suspColumn.setWidth(150);
		suspColumn.setText("Suspended");
		
		fTableViewer.setContentProvider(new QueueListContentProvider());
		// Binds the viewer to the live map, so later refresh() calls pick up whatever updateData
		// put in it.
		fTableViewer.setInput(fQueueList);   
	    fTableViewer.setComparator(new ViewerComparator());
	    
        /* Enable tooltip support */
	    ColumnViewerToolTipSupport.enableFor(fTableViewer, ToolTip.NO_RECREATE);
		
	    super.createPartControl(parent);

		 /* Analytics, register view usage */
	    MCUAnalytics.registerEvent(null, "CubeIDE_viewThreadxQueuesUsage");
		
	}
	
	@Override
	public void handleUnsupportedContext() {
		fTableViewer.getTable().setVisible(false);
	}
	
	@Override
	public void handleDebugContext() {
		// Drops the objects from the previous context so that none of them appear before the next
		// poll fills the map.
		fQueueList.clear();
		fTableViewer.getTable().setVisible(true);
		fTableViewer.refresh();
	}
	
	@Override
	protected void refreshGUI() {
		fTableViewer.refresh();
	}

	@Override
	protected synchronized void updateData() {
		
		// While ThreadX is not running, the map keeps its last contents unchanged.
		if(!checkThreadXRunning()) return;
		
		ArrayList<IAddress> queueList = new ArrayList<>(20);
		
		// Walks the list headed by _tx_queue_created_ptr through tx_queue_created_next and reads
		// the named members of each TX_QUEUE. A null result means the list could not be read.
		List<ThreadX.StructEval> evals = evaluateList("_tx_queue_created_ptr", "tx_queue_created_next", "TX_QUEUE*", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Arrays.asList("tx_queue_id", "tx_queue_name", "tx_queue_message_size", "tx_queue_capacity", "tx_queue_enqueued", "tx_queue_suspension_list")); //$NON-NLS-1$
		if(evals != null) {
		
			for(ThreadX.StructEval eval: evals) {
				
				queueList.add(eval.getAddress());
				
				// A known address reuses its Queue. setInitialized(true) and setDirty(false) run
				// before the setters, so afterwards dirty is true only if some value differs from
				// the previous poll. A new Queue is left as constructed.
				Queue queue = fQueueList.get(eval.getAddress());
				if(queue == null) {
					queue = new Queue();
					fQueueList.put(eval.getAddress(), queue);
				} else {
					queue.setInitialized(true);
					queue.setDirty(false);
				}
				
				queue.setQueueAddress(eval.getAddress());
				queue.setId(eval.getMemberEvaluation("tx_queue_id").orElse(null)); //$NON-NLS-1$
				queue.setName(parseTaskName(eval.getMemberEvaluation("tx_queue_name").orElse(null))); //$NON-NLS-1$
				queue.setQueueMessageSize(eval.getMemberEvaluation("tx_queue_message_size").orElse(null)); //$NON-NLS-1$
				queue.setQueueCapacity(eval.getMemberEvaluation("tx_queue_capacity").orElse(null)); //$NON-NLS-1$
				queue.setEnqueued(eval.getMemberEvaluation("tx_queue_enqueued").orElse(null)); //$NON-NLS-1$
				
				// If the suspension-list member cannot be parsed, both the head and the text stay
				// null, and the column shows the unavailable marker.
				AddressInfo suspListInfo = AddressInfo.parse(eval.getMemberEvaluation("tx_queue_suspension_list").orElse(null)); //$NON-NLS-1$
				queue.setSuspensionListHead(suspListInfo == null ? null : suspListInfo.getAddress());
				queue.setSuspensionList(suspListInfo == null ? null : getSuspensionListFormated(suspListInfo.getAddress()));
			}
			
			/* Remove no more valid queues */
			Iterator<IAddress> modelKeys = fQueueList.keySet().iterator();
			while(modelKeys.hasNext()) {
				IAddress key = modelKeys.next();
				if(!queueList.contains(key)) {
					modelKeys.remove();
				}
			}
			
		} else {
			// When the list cannot be read, every queue is dropped, and the table empties on the
			// next refresh.
			fQueueList.clear();
		}
	}
	
}
