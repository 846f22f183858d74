/*
 * Shows the ThreadX threads of a debugged target in a table, one row per thread control block
 * (TCB) plus a shared idle row. updateData reads the kernel state and, while the kernel is
 * running, walks the created-thread linked list through the debugger. It fills Thread objects kept
 * in fThreadList by TCB address, and refreshGUI redraws the table, whose input is that same map.
 * Stack usage is filled only while the toolbar toggle is on, by reading each thread's whole stack
 * from target memory. The table is hidden for unsupported contexts, and the map is emptied when a
 * new debug context arrives.
 */
package com.st.stm32cube.ide.mcu.threadx.threadlist;

import com.st.stm32cube.ide.common.ui.oss.resources.SWTResourceManager;
import com.st.stm32cube.ide.mcu.analytics.core.MCUAnalytics;
import com.st.stm32cube.ide.mcu.threadx.Activator;
import com.st.stm32cube.ide.mcu.threadx.common.AbstractThreadXView;
import com.st.stm32cube.ide.mcu.threadx.common.AddressInfo;
import com.st.stm32cube.ide.mcu.threadx.common.ThreadX;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryInfo;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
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
import org.eclipse.ui.IActionBars;

public class ThreadXThreadList extends AbstractThreadXView
{

	/** The table viewer. */
	private TableViewer fTableViewer;
	/**
	 * Flipped by the toolbar toggle. While true, each updateData computes stack usage; while
	 * false, it clears it.
	 */
	private boolean doStackCheck = false;
	/**
	 * Keyed by TCB address and set as the viewer input, so it is changed in place and shown by
	 * refresh. Entries are reused across updates, so a thread keeps its Thread object for as long
	 * as its TCB stays in the kernel list.
	 */
	private HashMap<IAddress, Thread> fThreadList = new HashMap<IAddress, Thread>();
	/**
	 * Static, so one object is shared by every instance of this view and is keyed in each map by
	 * Addr32.ZERO.
	 */
	private static Thread IDLE_THREAD;
	static
	{
		IDLE_THREAD = new Thread();
		IDLE_THREAD.setName(ThreadX.IDLE_THREAD_NAME);
		IDLE_THREAD.setTCB(Addr32.ZERO);
	}

	@Override
	public void createPartControl(Composite parent)
	{
		parent.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Composite baseComposite = new Composite(parent, SWT.DOUBLE_BUFFERED);
		GridLayout baseLayout = new GridLayout(1, false);
		baseLayout.marginHeight = 0;
		baseLayout.marginWidth = 0;
		baseComposite.setLayout(baseLayout);

		// Create the table viewer
		fTableViewer = new TableViewer(baseComposite, SWT.FULL_SELECTION);
		Table table = fTableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Narrow, fixed-width column with no header text.
		TableViewerColumn colRunIndicator = new TableViewerColumn(fTableViewer, SWT.NONE);
		colRunIndicator.setLabelProvider(new ThreadListLabelProvider(ThreadListLabelProvider.COLUMN_RUN_INDICATOR));
		TableColumn column = colRunIndicator.getColumn();
		column.setResizable(false);
		column.setWidth(30);

		TableViewerColumn colName = new TableViewerColumn(fTableViewer, SWT.NONE);
		colName.setLabelProvider(new ThreadListLabelProvider(ThreadListLabelProvider.COLUMN_NAME));
		column = colName.getColumn();
		column.setWidth(150);
		column.setText("Name");


		TableViewerColumn colPriority = new TableViewerColumn(fTableViewer, SWT.NONE);
		colPriority.setLabelProvider(new ThreadListLabelProvider(ThreadListLabelProvider.COLUMN_PRIO));
		column = colPriority.getColumn();
		column.setWidth(50);
		column.setText("Priority");

		TableViewerColumn colState = new TableViewerColumn(fTableViewer, SWT.NONE);
		colState.setLabelProvider(new ThreadListLabelProvider(ThreadListLabelProvider.COLUMN_STATE));
		column = colState.getColumn();
		column.setWidth(200);
		column.setText("State");

		TableViewerColumn colRunCount = new TableViewerColumn(fTableViewer, SWT.NONE);
		colRunCount.setLabelProvider(new ThreadListLabelProvider(ThreadListLabelProvider.COLUMN_RUN_COUNT));
		column = colRunCount.getColumn();
		column.setWidth(100);
		column.setText("Run Count");

		TableViewerColumn colStackStart = new TableViewerColumn(fTableViewer, SWT.NONE);
		// The label provider index selects the field, independent of the column's position. The
		// stack pointer column is placed after the stack size column.
		colStackStart.setLabelProvider(new ThreadListLabelProvider(ThreadListLabelProvider.COLUMN_STACK_START));
		column = colStackStart.getColumn();
		column.setWidth(100);
		column.setText("Stack Start");

		TableViewerColumn colStackEnd = new TableViewerColumn(fTableViewer, SWT.NONE);
		colStackEnd.setLabelProvider(new ThreadListLabelProvider(ThreadListLabelProvider.COLUMN_STACK_END));
		column = colStackEnd.getColumn();
		column.setWidth(100);
		column.setText("Stack End");

		TableViewerColumn colStackSize = new TableViewerColumn(fTableViewer, SWT.NONE);
		colStackSize.setLabelProvider(new ThreadListLabelProvider(ThreadListLabelProvider.COLUMN_STACK_SIZE));
		column = colStackSize.getColumn();
		column.setWidth(100);
		column.setText("Stack Size");

		TableViewerColumn colStackPtr = new TableViewerColumn(fTableViewer, SWT.NONE);
		colStackPtr.setLabelProvider(new ThreadListLabelProvider(ThreadListLabelProvider.COLUMN_STACK_PTR));
		column = colStackPtr.getColumn();
		column.setWidth(100);
		column.setText("Stack Ptr");

		TableViewerColumn colStackUsage = new TableViewerColumn(fTableViewer, SWT.NONE);
		colStackUsage.setLabelProvider(new ThreadListLabelProvider(ThreadListLabelProvider.COLUMN_STACK_MAX));
		column = colStackUsage.getColumn();
		column.setWidth(100);
		column.setText("Stack Usage");

		fTableViewer.setContentProvider(new ThreadListContentProvider());
		// The map itself is the input, so later puts and removes need only a refresh, not a new
		// setInput.
		fTableViewer.setInput(fThreadList);

		fTableViewer.setComparator(new ViewerComparator());

		createActions();

		// Enable the tool tip support on the viewer
		ColumnViewerToolTipSupport.enableFor(fTableViewer, ToolTip.NO_RECREATE);


		// Called after fTableViewer exists, because the handler overrides below dereference it.
		super.createPartControl(parent);
		MCUAnalytics.registerEvent(null, "CubeIDE_viewThreadxTasklistUsage");
	}



	/**
	 * Create the actions.
	 */
	private void createActions()
	{
		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager toolBarManager = bars.getToolBarManager();

		IAction toggleStackCheckAction = new Action("ii", Action.AS_CHECK_BOX)
		{
			@Override
			public void run()
			{
				// Turning the toggle on computes usage and redraws at once. Turning it off changes
				// nothing now; the next updateData clears the values.
				doStackCheck = !doStackCheck;
				if(doStackCheck)
				{
					calcStackUsage();
					refreshGUI();
				}
			}
		};
		toggleStackCheckAction.setToolTipText("Toggle Stack Checking");
		toggleStackCheckAction.setImageDescriptor(ImageDescriptor.createFromImage(SWTResourceManager.getImage(Activator.getDefault().getBundle(), "tasklist/stackframe.gif")));

		toolBarManager.add(toggleStackCheckAction);
	}

	@Override
	public void handleUnsupportedContext()
	{
		fTableViewer.getTable().setVisible(false);
	}

	@Override
	public void handleDebugContext()
	{
		// Dropping all entries means no Thread from the previous context is reused for a matching
		// address. The idle row also stays out until the next successful update.
		fThreadList.clear();
		fTableViewer.getTable().setVisible(true);
		fTableViewer.refresh();
	}

	@Override
	protected void refreshGUI()
	{
		fTableViewer.refresh();
	}

	@Override
	protected synchronized void updateData()
	{
		// Collects every TCB seen in this pass, so stale map entries can be pruned afterwards.
		ArrayList<IAddress> tcbList = new ArrayList<IAddress>(20);
		ThreadX.KernelState kernelState = getKernelState();
		// States other than RUNNING and INITIALIZING leave the map exactly as it was.
		if(ThreadX.KernelState.RUNNING == kernelState)
		{
			// If the current-thread pointer cannot be parsed as an address, the whole update is
			// skipped and the map keeps its old contents.
			AddressInfo pInfo = AddressInfo.parse(getDebugger().evaluateExpression("(TX_THREAD*)_tx_thread_current_ptr"));
			if(null != pInfo)
			{
				IAddress tcbRunning = pInfo.getAddress();

				String itemType = "TX_THREAD*";
				String listHead = "_tx_thread_created_ptr";
				String linkMember = "tx_thread_created_next";
				List<String> extraMembersToEval = Arrays.asList("tx_thread_name", //$NON-NLS-1$
						"tx_thread_priority", //$NON-NLS-1$
						"tx_thread_state", //$NON-NLS-1$
						"tx_thread_run_count", //$NON-NLS-1$
						"tx_thread_stack_start", //$NON-NLS-1$
						"tx_thread_stack_end", //$NON-NLS-1$
						"tx_thread_stack_size", //$NON-NLS-1$
						"tx_thread_stack_ptr", //$NON-NLS-1$
						"tx_thread_stack_highest_ptr"); //$NON-NLS-1$

				// Walks from the list head through the link member, casting each node to the item
				// type. It also asks for the listed members, so each item's fields come back with
				// one evaluation result per item.
				List<ThreadX.StructEval> evals = evaluateList(listHead, linkMember, itemType, extraMembersToEval);
				if(null != evals)
				{
					for(ThreadX.StructEval eval : evals)
					{
						tcbList.add(eval.getAddress());
						// Reuse keeps per-thread values such as stack usage on the same object
						// until they are overwritten below.
						Thread thread = fThreadList.get(eval.getAddress());
						if(null == thread)
						{
							thread = new Thread();
							fThreadList.put(eval.getAddress(), thread);
						}
						else
						{
							thread.setInitialized(true); // lets us know it was reused
							thread.setDirty(false);
						}

						IAddress tcb = eval.getAddress();
						thread.setTCB(tcb);
						// Exactly one listed thread is marked running: the one whose TCB equals
						// the current-thread pointer. If that pointer matches none of them, no
						// listed thread is marked.
						thread.setRunning(tcb.equals(tcbRunning));
						thread.setName(parseTaskName(eval.getMemberEvaluation("tx_thread_name").orElse(null)));
						thread.setPrio(eval.getMemberEvaluation("tx_thread_priority").orElse(null));

						Integer state = null;
						try
						{
							// A missing member falls back to DATA_UNAVAIL_STR. Any text that is
							// not a decimal integer, for example "0x5", throws and leaves state
							// null, which getStateInformation turns into an empty string.
							state = Integer.valueOf(eval.getMemberEvaluation("tx_thread_state").orElse(DATA_UNAVAIL_STR));
						}
						catch(NumberFormatException ignore) {}
						thread.setThreadState(state);
						thread.setStateInfo(getStateInformation(thread));

						thread.setRunCount(eval.getMemberEvaluation("tx_thread_run_count").orElse(null));

						// An unparseable or missing pointer stores null, and calcStackUsage then
						// treats the stack as unreadable.
						AddressInfo stackStartInfo = AddressInfo.parse(eval.getMemberEvaluation("tx_thread_stack_start").orElse(null));
						thread.setStackStart(null == stackStartInfo ? null : stackStartInfo.getAddress());

						AddressInfo stackEndInfo = AddressInfo.parse(eval.getMemberEvaluation("tx_thread_stack_end").orElse(null));
						thread.setStackEnd(null == stackEndInfo ? null : stackEndInfo.getAddress());

						AddressInfo stackPtrInfo = AddressInfo.parse(eval.getMemberEvaluation("tx_thread_stack_ptr").orElse(null));
						thread.setStackPointer(null == stackPtrInfo ? null : stackPtrInfo.getAddress());

						AddressInfo stackHighInfo = AddressInfo.parse(eval.getMemberEvaluation("tx_thread_stack_highest_ptr").orElse(null));
						thread.setStackHighWaterMark(null == stackHighInfo ? null : stackHighInfo.getAddress());

						Integer stackSize = null;
						try
						{
							// Parsed the same way as the state. A null size disables the stack
							// read for this thread.
							stackSize = Integer.valueOf(eval.getMemberEvaluation("tx_thread_stack_size").orElse(DATA_UNAVAIL_STR));
						}
						catch(NumberFormatException ignore) {}
						thread.setStackSize(stackSize);
					}

					// Removing through the iterator is required; removing from the map inside a
					// for-each over its keys would throw ConcurrentModificationException.
					Iterator<IAddress> modelKeys = fThreadList.keySet().iterator();
					while(modelKeys.hasNext())
					{
						IAddress key = modelKeys.next();
						if(!tcbList.contains(key))
						{
							modelKeys.remove();
						}
					}

					// Put back after pruning, because pruning drops its zero key whenever no
					// listed TCB equals it.
					fThreadList.put(IDLE_THREAD.getTCB(), IDLE_THREAD);
					// The idle row is marked running only when the current-thread pointer equals
					// Addr32.ZERO.
					IDLE_THREAD.setRunning(tcbRunning.equals(IDLE_THREAD.getTCB()));

					if(doStackCheck)
					{
						calcStackUsage();
					}
					else
					{
						clearStackUsage();
					}
				} // if threads found
				else
				{
					// Clear the thread list
					fThreadList.clear();
				}
			} // if able to retrieve running thread information
		} // if kernel is running
		else if(ThreadX.KernelState.INITIALIZING == kernelState)
		{
			// During initialization the thread list is not walked, so the rows are emptied
			// instead.
			fThreadList.clear();
		}
	}
	/**
	 * Maps the numeric thread state to extra detail. TX_SLEEP gives the remaining timer ticks.
	 * The queue, semaphore, event flag, block pool, byte pool and mutex suspensions give the name
	 * of the object the thread is suspended on. Any other or null state gives an empty string, and
	 * a failed evaluation gives DATA_UNAVAIL_STR.
	 */
	private String getStateInformation(Thread thread)
	{
		String ret = "";
		Integer state = thread.getThreadState();
		if(null != state)
		{
			switch(state.intValue())
			{
				// Casts the TCB to TX_THREAD*, takes its embedded timer and returns the raw
				// remaining-tick text unchanged. Only the suspension cases below pass the result
				// through parseTaskName.
				case ThreadX.TX_SLEEP: // sleeping
				{
					String timerRemain = getDebugger().evaluateExpression(
							new StringBuilder(" ((TX_TIMER_INTERNAL)(((TX_THREAD*)") //$NON-NLS-1$
									.append(thread.getTCB())
									.append(")->tx_thread_timer)).tx_timer_internal_remaining_ticks").toString()); //$NON-NLS-1$
					ret = null == timerRemain ? DATA_UNAVAIL_STR : timerRemain;
				}
				break;

				case ThreadX.TX_QUEUE_SUSP: // suspended on a queue
				{
					String queueName = getDebugger().evaluateExpression(
							new StringBuilder(" ((TX_QUEUE*)(((TX_THREAD*)") //$NON-NLS-1$
									.append(thread.getTCB())
									.append(")->tx_thread_suspend_control_block))->tx_queue_name").toString()); //$NON-NLS-1$
					// The second null check also covers parseTaskName returning null, so ret is
					// never null.
					queueName = queueName == null ? DATA_UNAVAIL_STR : parseTaskName(queueName);
					ret = queueName == null ? DATA_UNAVAIL_STR : queueName;
				}
				break;

				case ThreadX.TX_SEMAPHORE_SUSP: // suspended on a semaphore
				{
					String semName = getDebugger().evaluateExpression(
							new StringBuilder(" ((TX_SEMAPHORE*)(((TX_THREAD*)") //$NON-NLS-1$
									.append(thread.getTCB())
									.append(")->tx_thread_suspend_control_block))->tx_semaphore_name").toString()); //$NON-NLS-1$
					semName = semName == null ? DATA_UNAVAIL_STR : parseTaskName(semName);
					ret = semName == null ? DATA_UNAVAIL_STR : semName;
				}
				break;

				case ThreadX.TX_EVENT_FLAG: // suspended on an event flags group
				{
					String groupName = getDebugger().evaluateExpression(
							new StringBuilder(" ((TX_EVENT_FLAGS_GROUP*)(((TX_THREAD*)") //$NON-NLS-1$
									.append(thread.getTCB())
									.append(")->tx_thread_suspend_control_block))->tx_event_flags_group_name").toString()); //$NON-NLS-1$
					groupName = groupName == null ? DATA_UNAVAIL_STR : parseTaskName(groupName);
					ret = groupName == null ? DATA_UNAVAIL_STR : groupName;
				}
				break;

				case ThreadX.TX_BLOCK_MEMORY: // suspended on a block pool
				{
					String blockPoolName = getDebugger().evaluateExpression(
							new StringBuilder(" ((TX_BLOCK_POOL*)(((TX_THREAD*)") //$NON-NLS-1$
									.append(thread.getTCB())
									.append(")->tx_thread_suspend_control_block))->tx_block_pool_name").toString()); //$NON-NLS-1$
					blockPoolName = blockPoolName == null ? DATA_UNAVAIL_STR : parseTaskName(blockPoolName);
					ret = blockPoolName == null ? DATA_UNAVAIL_STR : blockPoolName;
				}
				break;

				case ThreadX.TX_BYTE_MEMORY: // suspended on a byte pool
				{
					String poolName = getDebugger().evaluateExpression(
							new StringBuilder(" ((TX_BYTE_POOL*)(((TX_THREAD*)") //$NON-NLS-1$
									.append(thread.getTCB())
									.append(")->tx_thread_suspend_control_block))->tx_byte_pool_name").toString()); //$NON-NLS-1$
					poolName = poolName == null ? DATA_UNAVAIL_STR : parseTaskName(poolName);
					ret = poolName == null ? DATA_UNAVAIL_STR : poolName;
				}
				break;

				case ThreadX.TX_MUTEX_SUSP: // suspended on a mutex
				{
					String mutexName = getDebugger().evaluateExpression(
							new StringBuilder(" ((TX_MUTEX*)(((TX_THREAD*)") //$NON-NLS-1$
									.append(thread.getTCB())
									.append(")->tx_thread_suspend_control_block))->tx_mutex_name").toString()); //$NON-NLS-1$
					mutexName = mutexName == null ? DATA_UNAVAIL_STR : parseTaskName(mutexName);
					ret = mutexName == null ? DATA_UNAVAIL_STR : mutexName;
				}
				break;

				// Reached for every state without extra detail, including ready, completed and
				// terminated states.
				default: ret = "";
			}
		}

		return ret;
	}

	private void clearStackUsage()
	{
		// The idle row is skipped, so its usage is never set or cleared here.
		Iterator<Thread> it = fThreadList.values().iterator();
		while(it.hasNext())
		{
			Thread thread = it.next();
			if(!ThreadX.IDLE_THREAD_NAME.equals(thread.getName()))
			{
				thread.setStackUsage(null);
			}
		}
	}

	private void calcStackUsage(Thread thread, boolean sync)
	{
		// The idle row is skipped by name, so any listed thread that carries the idle name is
		// skipped too.
		if(!ThreadX.IDLE_THREAD_NAME.equals(thread.getName()))
		{
			final Integer stackSize = thread.getStackSize();
			final IAddress stackStart = thread.getStackStart();
			if(null != stackStart && null != stackSize)
			{
				if(sync)
				{
					String stackUsage = null;
					// Reads the stack from its start address to its full size. For example, a size
					// of 1024 at start 0x20001000 asks for 1024 bytes. A short or null result
					// leaves usage null rather than computing it from partial data.
					MemoryByte[] bytes = getDebugger().readMemory(stackStart.toHexAddressString(), stackSize.intValue());
					if(null != bytes && bytes.length == stackSize.intValue())
					{
						int used = Thread.calcStackUsage(bytes);
						stackUsage = new StringBuilder().append(used).toString();
					}
					thread.setStackUsage(stackUsage);
				}
				else
				{
					// The monitor runs on the view's executor. handleCompleted sets usage on
					// success and sets null on failure, so a failed read clears any old value.
					DataRequestMonitor<MIDataReadMemoryInfo> rm = new DataRequestMonitor<MIDataReadMemoryInfo>(getExecutor(), null)
					{

						@Override
						protected void handleCompleted()
						{
							super.handleCompleted();

							String stackUsage = null;
							if(isSuccess())
							{
								MIDataReadMemoryInfo dataReadInfo = getData();
								MemoryByte[] bytes = dataReadInfo.getMIMemoryBlock();
								if(null != bytes && bytes.length == stackSize.intValue())
								{
									int used = Thread.calcStackUsage(bytes);
									stackUsage = new StringBuilder().append(used).toString();
								}
							}
							thread.setStackUsage(stackUsage);
						}

						@Override
						protected void handleError()
						{
						}
					};
					// Returns without waiting; the usage appears on a later refresh after the
					// monitor completes.
					getDebugger().readMemory(stackStart.toHexAddressString(), stackSize.intValue(), rm);
				}
			}
			else
			{
				// Without a start address or size, any old usage is cleared so a stale number is
				// not shown.
				thread.setStackUsage(null);
			}
		}
	}

	private void calcStackUsage()
	{
		// Finds the last thread, in map iteration order, that will actually get a memory read.
		// Both loops walk the unchanged map in the same order, so the one synchronous read is
		// issued after every asynchronous one.
		Thread lastRead = null;
		for(Thread thread : fThreadList.values())
		{
			if(!ThreadX.IDLE_THREAD_NAME.equals(thread.getName()) && null != thread.getStackStart() && null != thread.getStackSize())
			{
				lastRead = thread;
			}
		}
		// If no thread qualifies, lastRead stays null and every call is asynchronous, though each
		// such call then returns without a read.
		for(Thread thread : fThreadList.values())
		{
			// only the last thread whose stack is read is read synchronously
			calcStackUsage(thread, thread == lastRead);
		}
	}
}
