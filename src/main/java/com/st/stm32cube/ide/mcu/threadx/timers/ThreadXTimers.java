/*
 * Shows the ThreadX timers of the debugged target in a four-column table: name, remaining ticks,
 * re-init ticks and timeout function. updateData walks the target's created-timer linked list and
 * keeps one Timer per control-block address in fTimerList. For each timer it then reads the
 * embedded internal structure for the tick and function values, and drops entries whose address is
 * no longer in the list. The viewer's input is that same map, so refreshGUI only has to refresh
 * the viewer. A new debug context clears the map, and an unsupported context hides the table.
 */
package com.st.stm32cube.ide.mcu.threadx.timers;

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

public class ThreadXTimers extends AbstractThreadXView {

	private TableViewer fTableViewer;
	/**
	 * Keyed by the target address of each TX_TIMER control block. This exact map object is the
	 * viewer input, so it is changed in place and never replaced.
	 */
	private HashMap<IAddress, Timer> fTimerList = new HashMap<>();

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
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		TableViewerColumn nameColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		nameColumnV.setLabelProvider(new TimerListLabelProvider(TimerListLabelProvider.COLUMN_NAME));
		TableColumn nameColumn = nameColumnV.getColumn();
		nameColumn.setWidth(150);
		nameColumn.setText("Name"); //$NON-NLS-1$

		TableViewerColumn remColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		remColumnV.setLabelProvider(new TimerListLabelProvider(TimerListLabelProvider.COLUMN_REMAINING));
		TableColumn remColumn = remColumnV.getColumn();
		remColumn.setWidth(100);
		remColumn.setText("Remaining"); //$NON-NLS-1$

		TableViewerColumn reInitColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		reInitColumnV.setLabelProvider(new TimerListLabelProvider(TimerListLabelProvider.COLUMN_RE_INIT));
		TableColumn reInitColumn = reInitColumnV.getColumn();
		reInitColumn.setWidth(100);
		reInitColumn.setText("Re-init"); //$NON-NLS-1$

		TableViewerColumn funcColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		funcColumnV.setLabelProvider(new TimerListLabelProvider(TimerListLabelProvider.COLUMN_FUNCTION));
		TableColumn funcColumn = funcColumnV.getColumn();
		funcColumn.setWidth(200);
		funcColumn.setText("Function"); //$NON-NLS-1$

		fTableViewer.setContentProvider(new TimerListContentProvider());
		// The viewer holds a reference to the live map; updateData changes it and the next refresh
		// re-reads it.
		fTableViewer.setInput(fTimerList);
		// Rows are ordered by the default ViewerComparator text ordering; Timer.toString returns
		// the timer name.
		fTableViewer.setComparator(new ViewerComparator());
		ColumnViewerToolTipSupport.enableFor(fTableViewer, ToolTip.NO_RECREATE);

		super.createPartControl(parent);

		// Send View usage information ........................................
		MCUAnalytics.registerEvent(null, "CubeIDE_viewThreadxTimersUsage");
	}

	@Override
	public void handleUnsupportedContext() {
		// The table is hidden rather than disposed, so handleDebugContext can show it again.
		fTableViewer.getTable().setVisible(false);
	}

	@Override
	public void handleDebugContext() {
		// Addresses cached for the previous context mean nothing in the new one, so every cached
		// timer is dropped before the next update.
		fTimerList.clear();
		fTableViewer.getTable().setVisible(true);
		fTableViewer.refresh();
	}

	@Override
	protected void refreshGUI() {
		fTableViewer.refresh();
	}

	@Override
	protected synchronized void updateData() {

		// While ThreadX is not running, the map keeps its previous contents unchanged.
		if (!checkThreadXRunning()) {
			return;
		}

		// Collects the addresses seen in this pass so stale map entries can be pruned afterwards;
		// 20 is only the initial capacity.
		ArrayList<IAddress> timerList = new ArrayList<>(20);
		// Follows _tx_timer_created_ptr through each node's tx_timer_created_next. For every node
		// it evaluates the id, the name and the address of the embedded internal timer.
		List<ThreadX.StructEval> evals = evaluateList("_tx_timer_created_ptr", "tx_timer_created_next", "TX_TIMER*", //$NON-NLS-1$ //$NON-NLS-2$
				Arrays.asList("tx_timer_id", "tx_timer_name", "& tx_timer_internal")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		if (evals != null) {
			for (ThreadX.StructEval eval : evals) {
				timerList.add(eval.getAddress());

				// Reusing the Timer for a known address keeps the row object stable across
				// updates.
				Timer timer = fTimerList.get(eval.getAddress());
				if (timer == null) {
					timer = new Timer();
					fTimerList.put(eval.getAddress(), timer);
				} else {
					// Resetting dirty here means the setters below leave it set only if a value
					// actually changed since the last pass.
					timer.setInitialized(true);
					timer.setDirty(false);
				}

				timer.setId(eval.getMemberEvaluation("tx_timer_id").orElse(null)); //$NON-NLS-1$
				timer.setName(parseTaskName(eval.getMemberEvaluation("tx_timer_name").orElse(null))); //$NON-NLS-1$
				// Becomes null when the evaluation is missing or cannot be parsed as an address.
				AddressInfo intTmrInfo = AddressInfo.parse(eval.getMemberEvaluation("& tx_timer_internal").orElse(null)); //$NON-NLS-1$
				timer.setInternalAddress(intTmrInfo == null ? null : intTmrInfo.getAddress());

				String remaining = null;
				String reInit = null;
				String function = null;
				IAddress intTmrAddress = timer.getInternalAddress();
				// With a null or zero internal address the second evaluation is skipped, and the
				// three values below stay null.
				if (intTmrAddress != null && !intTmrAddress.equals(Addr32.ZERO)) {

					ThreadX.StructEval intTmrEval = evaluateStructure(intTmrAddress, "TX_TIMER_INTERNAL*", //$NON-NLS-1$
							Arrays.asList("tx_timer_internal_remaining_ticks", "tx_timer_internal_re_initialize_ticks", //$NON-NLS-1$ //$NON-NLS-2$
									"tx_timer_internal_timeout_function"), //$NON-NLS-1$
							true);

					if (intTmrEval != null) {
						remaining = intTmrEval.getMemberEvaluation("tx_timer_internal_remaining_ticks").orElse(null); //$NON-NLS-1$
						reInit = intTmrEval.getMemberEvaluation("tx_timer_internal_re_initialize_ticks").orElse(null); //$NON-NLS-1$
						function = intTmrEval.getMemberEvaluation("tx_timer_internal_timeout_function").orElse(null); //$NON-NLS-1$
					}
				}

				// Nulls are stored too, so a failed internal read replaces old values with the
				// unavailable placeholder instead of leaving stale numbers.
				timer.setRemaining(remaining);
				timer.setReInit(reInit);
				timer.setFunction(function);

			}

			// Removes timers no longer reachable from the created list; timerList.contains is a
			// linear scan for each key.
			Iterator<IAddress> modelKeys = fTimerList.keySet().iterator();
			while (modelKeys.hasNext()) {
				IAddress key = modelKeys.next();
				if (!timerList.contains(key)) {
					modelKeys.remove();
				}
			}

		} else {
			// A failed list evaluation empties the table.
			fTimerList.clear();
		}

	}

}
