/*
 * Shows the ThreadX event flags groups of the debugged target in a three-column table.
 * createPartControl binds the viewer to fEventFlagList, and that same map object stays the input
 * for the view's lifetime, so updateData only edits the map and refreshGUI or handleDebugContext
 * redraw it through the content provider. updateData walks the target's list of created groups,
 * then reuses or adds one EventFlag per structure address, refreshes its fields and drops groups
 * that are no longer listed.
 */
package com.st.stm32cube.ide.mcu.threadx.eventflags;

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

public class ThreadXEventFlags extends AbstractThreadXView {

	private TableViewer fTableViewer;

	/**
	 * Keyed by the group's structure address on the target, so a group keeps its EventFlag object
	 * across updates even when its name or id changes.
	 */
	private HashMap<IAddress, EventFlag> fEventFlagList;

	public ThreadXEventFlags() {
		super();
		fEventFlagList = new HashMap<IAddress, EventFlag>();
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
		nameColumnV.setLabelProvider(new EventFlagListLabelProvider(EventFlagListLabelProvider.COLUMN_NAME));
		TableColumn nameColumn = nameColumnV.getColumn();
		nameColumn.setWidth(150);
		nameColumn.setText("Name");

		TableViewerColumn valColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		valColumnV.setLabelProvider(new EventFlagListLabelProvider(EventFlagListLabelProvider.COLUMN_CURR_VAL));
		TableColumn valColumn = valColumnV.getColumn();
		valColumn.setWidth(100);
		valColumn.setText("Flags");

		TableViewerColumn suspColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		suspColumnV.setLabelProvider(new EventFlagListLabelProvider(EventFlagListLabelProvider.COLUMN_SUSP_LIST));
		TableColumn suspColumn = suspColumnV.getColumn();
		suspColumn.setWidth(150);
		suspColumn.setText("Suspended");

		fTableViewer.setContentProvider(new EventFlagListContentProvider());
		fTableViewer.setInput(fEventFlagList);
		fTableViewer.setComparator(new ViewerComparator());
		ColumnViewerToolTipSupport.enableFor(fTableViewer, ToolTip.NO_RECREATE);
		super.createPartControl(parent);
		MCUAnalytics.registerEvent(null, "CubeIDE_viewThreadxEventflagsUsage"); //$NON-NLS-1$
	}

	public void handleUnsupportedContext() {
		fTableViewer.getTable().setVisible(false);
	}

	/**
	 * Clears the model so data from an earlier context is not shown, then makes visible again the
	 * table that handleUnsupportedContext hid.
	 */
	public void handleDebugContext() {
		fEventFlagList.clear();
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

        // Addresses read in this pass, used afterwards to find groups that are gone from the
        // target.
        List<IAddress> eventFlagList = new ArrayList<IAddress>(20);

        // Follows the chain from _tx_event_flags_created_ptr through each
        // tx_event_flags_group_created_next pointer and reads the four named members of every
        // TX_EVENT_FLAGS_GROUP; a null result is handled below by clearing the model.
        List<ThreadX.StructEval> evals = evaluateList("_tx_event_flags_created_ptr", //$NON-NLS-1$
                "tx_event_flags_group_created_next", "TX_EVENT_FLAGS_GROUP*", //$NON-NLS-1$ //$NON-NLS-2$
                Arrays.asList("tx_event_flags_group_id", "tx_event_flags_group_name", "tx_event_flags_group_current", //$NON-NLS-1$ //$NON-NLS-2$
                        "tx_event_flags_group_suspension_list")); //$NON-NLS-1$
        if (evals != null) {
            for (ThreadX.StructEval eval : evals) {
                eventFlagList.add(eval.getAddress());

                EventFlag eventflag = fEventFlagList.get(eval.getAddress());
                if (eventflag == null) {
                    eventflag = new EventFlag();
                    fEventFlagList.put(eval.getAddress(), eventflag);
                } else {
                    // An existing object is first reset to initialized and clean, so the setters
                    // below mark it dirty only if a field changed since the last pass; a new
                    // object keeps its constructor state.
                    eventflag.setInitialized(true);
                    eventflag.setDirty(false);
                }

                // A member that could not be read becomes null, which the table shows as
                // DATA_UNAVAIL_STR.
                eventflag.setId(eval.getMemberEvaluation("tx_event_flags_group_id").orElse(null)); //$NON-NLS-1$
                eventflag.setName(parseTaskName(eval.getMemberEvaluation("tx_event_flags_group_name").orElse(null))); //$NON-NLS-1$
                eventflag.setEventFlagValue(eval.getMemberEvaluation("tx_event_flags_group_current").orElse(null)); //$NON-NLS-1$

                // If the suspension list member cannot be parsed, both the head address and its
                // formatted text become null.
                AddressInfo suspListInfo = AddressInfo
                        .parse(eval.getMemberEvaluation("tx_event_flags_group_suspension_list").orElse(null)); //$NON-NLS-1$
                eventflag.setSuspensionListHead(suspListInfo == null ? null : suspListInfo.getAddress());
                eventflag.setSuspensionList(suspListInfo == null ? null : getSuspensionListFormated(suspListInfo.getAddress()));
            }
            // Removes groups that are no longer on the target's list: with A, B and C in the model
            // and A, C and D read, D was added above and B is removed here.
            Iterator<IAddress> modelKeys = fEventFlagList.keySet().iterator();
            while (modelKeys.hasNext()) {
                IAddress key = modelKeys.next();
                if (!eventFlagList.contains(key)) {
                    modelKeys.remove();
                }
            }
        } else {
            // With no result, the table is emptied rather than left showing stale groups.
            fEventFlagList.clear();
        }
    }
}
