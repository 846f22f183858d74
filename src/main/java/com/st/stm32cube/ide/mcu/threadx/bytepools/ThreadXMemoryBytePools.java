/*
 * Eclipse view that lists the ThreadX memory byte pools of the debugged target in a sorted table.
 * createPartControl builds the table with one label provider per column and binds it to fPoolList.
 * That map is the live model: updateData walks the target's list of created pools, updates or
 * creates one MemoryBytePool per pool address and drops pools no longer listed, and refreshGUI
 * redraws the table from the same map. A new debug context clears the map, and an unsupported
 * context hides the table.
 */
package com.st.stm32cube.ide.mcu.threadx.bytepools;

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
 * View listing the ThreadX memory byte pools
 */
public class ThreadXMemoryBytePools extends AbstractThreadXView {

    /**
     * Created in createPartControl; the context handlers and refreshGUI use it without a null
     * check, so they depend on that having run first.
     */
    private TableViewer tableViewer;

    // byte pool list
    private HashMap<IAddress, MemoryBytePool> fPoolList = new HashMap<>();

    @Override
    public void createPartControl(Composite parent) {
        parent.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

        Composite baseComposite = new Composite(parent, SWT.NONE | SWT.DOUBLE_BUFFERED);
        // One column and zero margins let the table fill the whole view.
        GridLayout baseLayout = new GridLayout(1, false);
        baseLayout.marginHeight = 0;
        baseLayout.marginWidth = 0;
        baseComposite.setLayout(baseLayout);
        tableViewer = new TableViewer(baseComposite, SWT.FULL_SELECTION);
        Table table = tableViewer.getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true);
        table.setLayoutData(gd_table);

        // columns

        TableViewerColumn nameColumnV = new TableViewerColumn(tableViewer, SWT.NONE);
        nameColumnV.setLabelProvider(new MemoryBytePoolsLabelProvider(MemoryBytePoolsLabelProvider.COLUMN_NAME));
        TableColumn nameColumn = nameColumnV.getColumn();
        nameColumn.setWidth(150);
        nameColumn.setText("Name"); //$NON-NLS-1$

        TableViewerColumn addressColumnV = new TableViewerColumn(tableViewer, SWT.NONE);
        addressColumnV.setLabelProvider(new MemoryBytePoolsLabelProvider(MemoryBytePoolsLabelProvider.COLUMN_ADDRESS));
        TableColumn addressColumn = addressColumnV.getColumn();
        addressColumn.setWidth(100);
        addressColumn.setText("Address"); //$NON-NLS-1$

        TableViewerColumn usedColumnV = new TableViewerColumn(tableViewer, SWT.NONE);
        usedColumnV.setLabelProvider(new MemoryBytePoolsLabelProvider(MemoryBytePoolsLabelProvider.COLUMN_USED));
        TableColumn usedColumn = usedColumnV.getColumn();
        usedColumn.setWidth(70);
        usedColumn.setText("Used"); //$NON-NLS-1$

        TableViewerColumn freeColumnV = new TableViewerColumn(tableViewer, SWT.NONE);
        freeColumnV.setLabelProvider(new MemoryBytePoolsLabelProvider(MemoryBytePoolsLabelProvider.COLUMN_FREE));
        TableColumn freeColumn = freeColumnV.getColumn();
        freeColumn.setWidth(70);
        freeColumn.setText("Free"); //$NON-NLS-1$

        TableViewerColumn sizeColumnV = new TableViewerColumn(tableViewer, SWT.NONE);
        sizeColumnV.setLabelProvider(new MemoryBytePoolsLabelProvider(MemoryBytePoolsLabelProvider.COLUMN_SIZE));
        TableColumn sizeColumn = sizeColumnV.getColumn();
        sizeColumn.setWidth(70);
        sizeColumn.setText("Size"); //$NON-NLS-1$

        TableViewerColumn fragmentsColumnV = new TableViewerColumn(tableViewer, SWT.NONE);
        fragmentsColumnV
                .setLabelProvider(new MemoryBytePoolsLabelProvider(MemoryBytePoolsLabelProvider.COLUMN_FRAGMENTS));
        TableColumn fragmentsColumn = fragmentsColumnV.getColumn();
        fragmentsColumn.setWidth(70);
        fragmentsColumn.setText("Fragments"); //$NON-NLS-1$

        TableViewerColumn suspColumnV = new TableViewerColumn(tableViewer, SWT.NONE);
        suspColumnV.setLabelProvider(new MemoryBytePoolsLabelProvider(MemoryBytePoolsLabelProvider.COLUMN_SUSP));
        TableColumn suspColumn = suspColumnV.getColumn();
        suspColumn.setWidth(150);
        suspColumn.setText("Suspended"); //$NON-NLS-1$

        tableViewer.setContentProvider(new MemoryBytePoolsContentProvider());
        // The map itself is the input, so changes that updateData makes to it appear on the next
        // refresh without another setInput call.
        tableViewer.setInput(fPoolList);
        // Rows are sorted by ViewerComparator's default comparison, not by the map's iteration
        // order.
        tableViewer.setComparator(new ViewerComparator());

        // Without this, the label providers' getToolTipText results would not be shown.
        ColumnViewerToolTipSupport.enableFor(tableViewer, ToolTip.NO_RECREATE);
        super.createPartControl(parent);
        MCUAnalytics.registerEvent(null, "CubeIDE_viewThreadxBytepoolsUsage"); //$NON-NLS-1$
    }

    @Override
    public void handleUnsupportedContext() {
        // Hides the table but does not clear the map; the old pools stay there until the next
        // debug context clears them.
        tableViewer.getTable().setVisible(false);
    }

    @Override
    public void handleDebugContext() {
        // Clearing before the refresh empties the table, so pools from the previous context are
        // not shown.
        fPoolList.clear();
        tableViewer.getTable().setVisible(true);
        tableViewer.refresh();
    }

    @Override
    protected void refreshGUI() {
        tableViewer.refresh();
    }

    /**
     * Synchronized on the view, so two updates never change fPoolList at the same time; refreshGUI
     * and the context handlers are not synchronized and read the map directly.
     */
    @Override
    protected synchronized void updateData() {

        // do nothing if threadx not running
        if (!checkThreadXRunning()) {
            // The map keeps its previous contents, so the table still shows the last values read.
            return;
        }

        // Pool list init
        ArrayList<IAddress> poolList = new ArrayList<>(20);

        // Get memory byte pools list
        List<ThreadX.StructEval> bytePoolEvals = evaluateList("_tx_byte_pool_created_ptr", //$NON-NLS-1$
                "tx_byte_pool_created_next", "TX_BYTE_POOL*", //$NON-NLS-1$ //$NON-NLS-2$
                Arrays.asList("tx_byte_pool_start", //$NON-NLS-1$
                        "tx_byte_pool_name", //$NON-NLS-1$
                        "tx_byte_pool_available", //$NON-NLS-1$
                        "tx_byte_pool_size", //$NON-NLS-1$
                        "tx_byte_pool_fragments", //$NON-NLS-1$
                        "tx_byte_pool_suspension_list")); //$NON-NLS-1$

        // When evaluateList returns null, the else branch empties the map and the table shows no
        // pools.
        if (bytePoolEvals != null) {
            for (ThreadX.StructEval bytePoolEval : bytePoolEvals) {

                // add address
                poolList.add(bytePoolEval.getAddress());

                // get pool from list or create
                MemoryBytePool pool = fPoolList.get(bytePoolEval.getAddress());
                // Pools are keyed by their control block address, so a pool keeps the same model
                // object across updates, and a new address gets a new object.
                if (pool == null) {
                    pool = new MemoryBytePool();
                    fPoolList.put(bytePoolEval.getAddress(), pool);
                } else {
                    // reset dirty attributes, will be set again when changing values
                    // using setDirty() in MemoryBytePool setters
                    pool.setInitialized(true);
                    // Clearing the flag here means it ends up true only if a setter below receives
                    // a value that differs from the previous update.
                    pool.setDirty(false);
                }

                // update memory byte pool
                pool.setAddress(bytePoolEval.getMemberEvaluation("tx_byte_pool_start").orElse(null)); //$NON-NLS-1$
                pool.setName(parseTaskName(bytePoolEval.getMemberEvaluation("tx_byte_pool_name").orElse(null))); //$NON-NLS-1$
                // Each member falls back to null when its evaluation is absent, and the label
                // provider shows that as the unavailable marker.
                pool.setAvailable(bytePoolEval.getMemberEvaluation("tx_byte_pool_available").orElse(null)); //$NON-NLS-1$
                pool.setPoolSize(bytePoolEval.getMemberEvaluation("tx_byte_pool_size").orElse(null)); //$NON-NLS-1$
                pool.setNumberOfFragments(bytePoolEval.getMemberEvaluation("tx_byte_pool_fragments").orElse(null)); //$NON-NLS-1$

                AddressInfo suspListInfo = AddressInfo
                        .parse(bytePoolEval.getMemberEvaluation("tx_byte_pool_suspension_list").orElse(null)); //$NON-NLS-1$
                // When AddressInfo.parse returns null, both the suspension list head and the
                // formatted list are set to null.
                pool.setSuspensionListHead(suspListInfo == null ? null : suspListInfo.getAddress());
                pool.setSuspensionList(suspListInfo == null ? null
                        : getSuspensionListFormated(suspListInfo.getAddress()));
            }

            // remove deleted pools
            Iterator<IAddress> modelKeys = fPoolList.keySet().iterator();
            while (modelKeys.hasNext()) {
                IAddress key = modelKeys.next();
                // A key not seen in this walk belongs to a pool that is no longer on the created
                // list. Removing it through the iterator deletes it from the map during the loop
                // without a ConcurrentModificationException.
                if (!poolList.contains(key)) {
                    modelKeys.remove();
                }
            }
        } else {
            fPoolList.clear();
        }
    }
}
