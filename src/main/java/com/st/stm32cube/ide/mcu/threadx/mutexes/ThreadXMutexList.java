/*
 * Shows the ThreadX mutexes of the debugged target in a four-column table. createPartControl binds
 * the viewer to fMutexList, and that same map object stays the input for the view's lifetime, so
 * updateData only edits the map and refreshGUI or handleDebugContext redraw it. For each mutex,
 * updateData walks the target's list of created mutexes, then turns the owner pointer into a
 * thread name with a second structure read before it stores the owner, count and suspension list.
 * Mutexes no longer on the target's list are dropped.
 */
package com.st.stm32cube.ide.mcu.threadx.mutexes;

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
import org.eclipse.cdt.utils.Addr32;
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

public class ThreadXMutexList extends AbstractThreadXView {

	private TableViewer fTableViewer;

	/**
	 * Keyed by the mutex's structure address on the target, so a mutex keeps its Mutex object
	 * across updates even when its name or id changes.
	 */
	private HashMap<IAddress, Mutex> fMutexList;

	public ThreadXMutexList() {
		super();
		fMutexList = new HashMap<IAddress, Mutex>();
	}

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
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		TableViewerColumn nameColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		nameColumnV.setLabelProvider(new MutexListLabelProvider(MutexListLabelProvider.COLUMN_NAME));
		TableColumn nameColumn = nameColumnV.getColumn();
		nameColumn.setWidth(150);
		nameColumn.setText("Name");

		TableViewerColumn ownerColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		ownerColumnV.setLabelProvider(new MutexListLabelProvider(MutexListLabelProvider.COLUMN_OWNER));
		TableColumn ownerColumn = ownerColumnV.getColumn();
		ownerColumn.setWidth(150);
		ownerColumn.setText("Owner");

		TableViewerColumn countColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		countColumnV.setLabelProvider(new MutexListLabelProvider(MutexListLabelProvider.COLUMN_COUNT));
		TableColumn countColumn = countColumnV.getColumn();
		countColumn.setWidth(100);
		countColumn.setText("Owner Count");

		TableViewerColumn suspColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		suspColumnV.setLabelProvider(new MutexListLabelProvider(MutexListLabelProvider.COLUMN_SUSP_LIST));
		TableColumn suspColumn = suspColumnV.getColumn();
		suspColumn.setWidth(150);
		suspColumn.setText("Suspended");

		fTableViewer.setContentProvider(new MutexListContentProvider());
		fTableViewer.setInput(fMutexList);
		fTableViewer.setComparator(new ViewerComparator());
		ColumnViewerToolTipSupport.enableFor(fTableViewer, ToolTip.NO_RECREATE);
		super.createPartControl(parent);
		MCUAnalytics.registerEvent(null, "CubeIDE_viewThreadxMutexlistUsage"); //$NON-NLS-1$
	}

	/**
	 * Only hides the table; the model is kept until handleDebugContext clears it.
	 */
	public void handleUnsupportedContext() {
		fTableViewer.getTable().setVisible(false);
	}

	/**
	 * Clears the model so data from an earlier context is not shown, then shows the table again.
	 */
	public void handleDebugContext() {
		fMutexList.clear();
		fTableViewer.getTable().setVisible(true);
		fTableViewer.refresh();
	}

	@Override
	protected void refreshGUI() {
		fTableViewer.refresh();
	}

    @Override
    protected synchronized void updateData() {
        if (!checkThreadXRunning()) {
            return;
        }

        List<IAddress> mutexList = new ArrayList<IAddress>(20);

        // Follows the chain from _tx_mutex_created_ptr through each tx_mutex_created_next pointer
        // and reads the five named members of every TX_MUTEX; a null result is handled below by
        // clearing the model.
        List<ThreadX.StructEval> evals = evaluateList("_tx_mutex_created_ptr", //$NON-NLS-1$
                "tx_mutex_created_next", "TX_MUTEX*", //$NON-NLS-1$ //$NON-NLS-2$
                Arrays.asList("tx_mutex_id", "tx_mutex_name", "tx_mutex_owner", "tx_mutex_ownership_count", //$NON-NLS-1$ //$NON-NLS-2$
                        "tx_mutex_suspension_list")); //$NON-NLS-1$
        if (evals != null) {
            for (ThreadX.StructEval eval : evals) {
                mutexList.add(eval.getAddress());

                Mutex mutex = fMutexList.get(eval.getAddress());
                if (mutex == null) {
                    mutex = new Mutex();
                    fMutexList.put(eval.getAddress(), mutex);
                } else {
                    // An existing object is first reset to initialized and clean, so the setters
                    // below mark it dirty only if a field changed since the last pass.
                    mutex.setInitialized(true);
                    mutex.setDirty(false);
                }

                mutex.setId(eval.getMemberEvaluation("tx_mutex_id").orElse(null)); //$NON-NLS-1$
                mutex.setName(parseTaskName(eval.getMemberEvaluation("tx_mutex_name").orElse(null))); //$NON-NLS-1$

                // The owner address is stored first and then read back through the getter below.
                AddressInfo ownerInfo = AddressInfo.parse(eval.getMemberEvaluation("tx_mutex_owner").orElse(null)); //$NON-NLS-1$
                mutex.setMutexOwnerAddress(ownerInfo == null ? null : ownerInfo.getAddress());
                String owner = null;
                IAddress ownerAddress = mutex.getMutexOwnerAddress();
                // There are three outcomes: an unparsable owner leaves null, a zero address means
                // no owner and gives an empty name, and any other address is read as a TX_THREAD
                // to get its tx_thread_name.
                if (ownerAddress != null) {
                    if (!ownerAddress.equals(Addr32.ZERO)) {
                        ThreadX.StructEval ownerEval = evaluateStructure(ownerAddress, "TX_THREAD*", Arrays.asList("tx_thread_name"), true); //$NON-NLS-1$ //$NON-NLS-2$
                        // If that read or its name member fails, the owner stays null and the
                        // table shows DATA_UNAVAIL_STR.
                        if (ownerEval != null) {
                            String nameEval = ownerEval.getMemberEvaluation("tx_thread_name").orElse(null); //$NON-NLS-1$
                            if (nameEval != null) {
                                owner = parseTaskName(nameEval);
                            }
                        }
                    } else {
                        owner = ""; //$NON-NLS-1$
                    }
                }
                mutex.setMutexOwner(owner);
                mutex.setMutexOwnerCount(eval.getMemberEvaluation("tx_mutex_ownership_count").orElse(null));

                // If the suspension list member cannot be parsed, both the head address and its
                // formatted text become null.
                AddressInfo suspListInfo = AddressInfo
                        .parse(eval.getMemberEvaluation("tx_mutex_suspension_list").orElse(null));
                mutex.setSuspensionListHead(suspListInfo == null ? null : suspListInfo.getAddress());
                mutex.setSuspensionList(suspListInfo == null ? null : getSuspensionListFormated(suspListInfo.getAddress()));
            }
            // Removes mutexes that are no longer on the target's list: with A, B and C in the
            // model and A, C and D read, D was added above and B is removed here.
            Iterator<IAddress> modelKeys = fMutexList.keySet().iterator();
            while (modelKeys.hasNext()) {
                IAddress key = modelKeys.next();
                if (!mutexList.contains(key)) {
                    modelKeys.remove();
                }
            }
        } else {
            // With no result, the table is emptied rather than left showing stale mutexes.
            fMutexList.clear();
        }
    }
}
