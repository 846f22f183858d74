/*
 * Debug view that lists the memory block pools of the target, one table row per pool.
 * createPartControl builds an eight-column table in which each column has its own label provider.
 * It binds the fPoolList map as the viewer input, so each refresh re-reads that map. updateData
 * evaluates the target's created pool list and reuses pool objects keyed by their evaluated
 * address. It updates their fields and drops any pool that is no longer reported, and refreshGUI
 * then redraws the table. A new debug context empties the map, and an unsupported context hides
 * the table.
 */
package com.st.stm32cube.ide.mcu.threadx.blockpools;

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

public class ThreadXMemoryBlockPools extends AbstractThreadXView {

	private TableViewer fTableViewer;

	/**
	 * Keyed by each pool's evaluated address, not by its start member. This map is the viewer's
	 * input object itself, so it must be cleared or edited in place rather than replaced.
	 */
	private HashMap<IAddress, MemoryBlockPool> fPoolList = new HashMap<>();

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
		nameColumnV.setLabelProvider(new MemoryBlockPoolsLabelProvider(MemoryBlockPoolsLabelProvider.COLUMN_NAME));
		TableColumn nameColumn = nameColumnV.getColumn();
		nameColumn.setWidth(150);
		nameColumn.setText("Name");

		TableViewerColumn addressColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		addressColumnV.setLabelProvider(new MemoryBlockPoolsLabelProvider(MemoryBlockPoolsLabelProvider.COLUMN_ADDRESS));
		TableColumn addressColumn = addressColumnV.getColumn();
		addressColumn.setWidth(100);
		addressColumn.setText("Address");

		TableViewerColumn usedColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		usedColumnV.setLabelProvider(new MemoryBlockPoolsLabelProvider(MemoryBlockPoolsLabelProvider.COLUMN_USED));
		TableColumn usedColumn = usedColumnV.getColumn();
		usedColumn.setWidth(70);
		usedColumn.setText("Used");

		TableViewerColumn freeColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		freeColumnV.setLabelProvider(new MemoryBlockPoolsLabelProvider(MemoryBlockPoolsLabelProvider.COLUMN_FREE));
		TableColumn freeColumn = freeColumnV.getColumn();
		freeColumn.setWidth(70);
		freeColumn.setText("Free");

		TableViewerColumn totalColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		totalColumnV.setLabelProvider(new MemoryBlockPoolsLabelProvider(MemoryBlockPoolsLabelProvider.COLUMN_TOTAL));
		TableColumn totalColumn = totalColumnV.getColumn();
		totalColumn.setWidth(70);
		totalColumn.setText("Total");

		TableViewerColumn blockSizeColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		blockSizeColumnV.setLabelProvider(new MemoryBlockPoolsLabelProvider(MemoryBlockPoolsLabelProvider.COLUMN_BLOCK_SIZE));
		TableColumn blockSizeColumn = blockSizeColumnV.getColumn();
		blockSizeColumn.setWidth(70);
		blockSizeColumn.setText("Block size");

		TableViewerColumn poolSizeColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		poolSizeColumnV.setLabelProvider(new MemoryBlockPoolsLabelProvider(MemoryBlockPoolsLabelProvider.COLUMN_POOL_SIZE));
		TableColumn poolSizeColumn = poolSizeColumnV.getColumn();
		poolSizeColumn.setWidth(70);
		poolSizeColumn.setText("Pool size");

		TableViewerColumn suspColumnV = new TableViewerColumn(fTableViewer, SWT.NONE);
		suspColumnV.setLabelProvider(new MemoryBlockPoolsLabelProvider(MemoryBlockPoolsLabelProvider.COLUMN_SUSP));
		TableColumn suspColumn = suspColumnV.getColumn();
		suspColumn.setWidth(150);
		suspColumn.setText("Suspended");


		fTableViewer.setContentProvider(new MemoryBlockPoolsContentProvider());
		fTableViewer.setInput(fPoolList);
		// Gives the rows a defined order instead of the HashMap's unspecified iteration order.
		fTableViewer.setComparator(new ViewerComparator());

		// Needed for the per-column getToolTipText values to appear at all.
		ColumnViewerToolTipSupport.enableFor(fTableViewer, ToolTip.NO_RECREATE);

		super.createPartControl(parent);

		MCUAnalytics.registerEvent(null, "CubeIDE_viewThreadxBlockpoolsUsage"); //$NON-NLS-1$
	}

	@Override
	public void handleUnsupportedContext() {
		// The table is only hidden, not disposed; handleDebugContext makes it visible again.
		fTableViewer.getTable().setVisible(false);
	}

	@Override
	public void handleDebugContext() {
		// Drops the pools of the previous context so that no stale objects are reused, and the
		// table stays empty until the next updateData.
		fPoolList.clear();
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

		// Records the addresses seen in this pass, which are used for pruning below; 20 is only an
		// initial capacity.
		ArrayList<IAddress> poolList = new ArrayList<>(20);

		// Returns one evaluation per created pool with the listed members; a null result is
		// handled below by emptying the map.
		List<ThreadX.StructEval> blockPoolEvals = evaluateList(
				"_tx_block_pool_created_ptr","tx_block_pool_created_next","TX_BLOCK_POOL*",Arrays.asList( //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"tx_block_pool_start",  //$NON-NLS-1$
						"tx_block_pool_name", //$NON-NLS-1$
						"tx_block_pool_available", //$NON-NLS-1$
						"tx_block_pool_total", //$NON-NLS-1$
						"tx_block_pool_size", //$NON-NLS-1$
						"tx_block_pool_block_size",  //$NON-NLS-1$
						"tx_block_pool_suspension_list"  //$NON-NLS-1$
						)); //$NON-NLS-1$

		if (blockPoolEvals != null) {
			for (ThreadX.StructEval blockPoolEval : blockPoolEvals) {
				poolList.add(blockPoolEval.getAddress());
				MemoryBlockPool pool = fPoolList.get(blockPoolEval.getAddress());
				// A new pool keeps its default flags. An existing one is marked initialized and
				// its dirty flag is reset, so the setters below flag only the fields that changed
				// since the last pass.
				if (pool == null) {
					pool = new MemoryBlockPool();
					fPoolList.put(blockPoolEval.getAddress(), pool);
				} else {
					pool.setInitialized(true);
					pool.setDirty(false);
				}

				// A member that cannot be evaluated becomes null, which the label provider renders
				// as unavailable.
				pool.setAddress(blockPoolEval.getMemberEvaluation("tx_block_pool_start").orElse(null)); //$NON-NLS-1$
				pool.setName(parseTaskName(blockPoolEval.getMemberEvaluation("tx_block_pool_name").orElse(null))); //$NON-NLS-1$
				pool.setAvailable(blockPoolEval.getMemberEvaluation("tx_block_pool_available").orElse(null)); //$NON-NLS-1$
				pool.setTotal(blockPoolEval.getMemberEvaluation("tx_block_pool_total").orElse(null)); //$NON-NLS-1$
				pool.setPoolSize(blockPoolEval.getMemberEvaluation("tx_block_pool_size").orElse(null)); //$NON-NLS-1$
				pool.setBlockSize(blockPoolEval.getMemberEvaluation("tx_block_pool_block_size").orElse(null)); //$NON-NLS-1$
				// When parse returns null, both the suspension head and its formatted text are set
				// to null.
				AddressInfo suspListInfo = AddressInfo.parse(blockPoolEval.getMemberEvaluation("tx_block_pool_suspension_list").orElse(null)); //$NON-NLS-1$
				pool.setSuspensionListHead(suspListInfo == null ? null : suspListInfo.getAddress());
				pool.setSuspensionList(suspListInfo == null ? null : getSuspensionListFormated(suspListInfo.getAddress()));
			}

			// Removes pools that the target no longer reports. Iterator.remove is used because
			// removing from the map directly inside this loop would throw
			// ConcurrentModificationException.
			Iterator<IAddress> modelKeys = fPoolList.keySet().iterator();
			while (modelKeys.hasNext()) {
				IAddress key = modelKeys.next();
				if (!poolList.contains(key)) {
					modelKeys.remove();
				}
			}
		} else {
			// A failed list evaluation empties the table rather than leaving stale rows.
			fPoolList.clear();
		}

	}


}
