package com.st.stm32cube.ide.mcu.threadx.common;

import com.st.stm32cube.ide.common.ui.oss.resources.SWTResourceManager;
import com.st.stm32cube.ide.mcu.debug.ui.views.AbstractCubeIdeDebugView;
import com.st.stm32cube.ide.mcu.threadx.Activator;
import com.st.stm32cube.ide.mcu.threadx.common.ThreadX.KernelState;
import com.st.stm32cube.ide.mcu.threadx.common.ThreadX.StructEval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataEvaluateExpressionInfo;
import org.eclipse.cdt.utils.Addr32;

/**
 * Abstract representation of ThreadX model View-Tab
 */
@SuppressWarnings("restriction")
public abstract class AbstractThreadXView
	extends AbstractCubeIdeDebugView {
    
    public static final String DATA_UNAVAIL_STR = Messages.DATA_UNAVAIL_STR;
	public static final String SPACE = " "; //$NON-NLS-1$
	public static final String EMPTY_STRING = ""; //$NON-NLS-1$
	
	/** 
	 * Count resource manager clients, disposing the resource manager 
	 * when there are no clients.
	 */
	private static int resManagerClients = 0;

	/**
	 * Every view instance counts as a client of the shared bundle images. The matching decrement
	 * is in dispose(), which frees the images only when the last view goes away.
	 */
	public AbstractThreadXView() {		
		resManagerClients++;
	}
	
	public void handleResume() {
        setTitleImage(
            SWTResourceManager.getImage(Activator.getDefault().getBundle(), "debugt_obj.gif")); //$NON-NLS-1$
	}
	
	@Override
	public void handleSuspend() {
        setTitleImage(
            SWTResourceManager.getImage(Activator.getDefault().getBundle(), "debugts_obj.gif")); //$NON-NLS-1$
		// The title image is set before the superclass handles the suspend.
		super.handleSuspend();
	}
	
	
	
	/**
	 * Convert expression results to displayed string
	 * @param exprRes Result received during expression evaluation
	 * @return Converted string
	 */
	public String parseTaskName(String exprRes) {
		// Returns null unless the value holds exactly one ` "` separator. For example, `0x10045554
		// "Idle"` splits into ["0x10045554", "Idle\""] and yields "Idle".
		String ret = null;
		/*
		 * Sometimes expression result can represent name with AddressWithString
		 * eg. 10045554 "Idle Thread Name" 		 
		 */
		if (exprRes != null) {
			String[] subRes = exprRes.split(" \""); //$NON-NLS-1$
			if (2 == subRes.length) {
				String tmp = subRes[1];
				if (tmp.length() > 0) {
					// Drops the last character, which is taken to be the closing quote. An empty
					// name part leaves null.
					ret = tmp.substring(0, tmp.length() - 1);
				}
			}
		}
		return ret;
	}
	
	/**
	 * @return true if TX is running (tested by existence of _tx_thread_created_ptr)
	 */
	public boolean checkThreadXRunning() {
		String expr = getDebugger()
			.evaluateExpression("_tx_thread_created_ptr"); //$NON-NLS-1$
		// Only a null evaluation result counts as not running. Any value, even zero, counts as
		// running.
		return expr != null;		
	}
	
	/**
	 * Retreive current ThreadX kernel state
	 * @return The current state
	 */
	protected KernelState getKernelState() {
		KernelState state = KernelState.NA; 
		String sysStateExpr = getDebugger()
			.evaluateExpression("_tx_thread_system_state"); //$NON-NLS-1$
		if (sysStateExpr != null) {
			try {
				// A non-numeric value leaves the state NA. Only the two init markers mean
				// INITIALIZING. Every other number, including the ISR range, is reported as
				// RUNNING.
				long sysState = Long.parseLong(sysStateExpr);
				if (sysState == ThreadX.THREAD_SYSTEM_STATE_INIT_MIN 
					|| sysState == ThreadX.THREAD_SYSTEM_STATE_INIT_MAX) {
					state = KernelState.INITIALIZING;
				} else {
					state = KernelState.RUNNING;
				}
			} catch (NumberFormatException e) {				
			}		
		}
		return state;
	}
	
	/**
	 * Retrieve suspension list.
	 * @param head Address of list head
	 * @return List of suspended threads, empty list is no threads are suspended 
	 */
	public List<String> getSuspensionList(IAddress head) {
		List<String> ret = new ArrayList<>();
		// A null or zero head means no thread is suspended, so the list stays empty.
		if ((head != null) && !head.equals(Addr32.ZERO)) {
			List<StructEval> suspEvals = evaluateList(
					head, 
					"tx_thread_suspended_next", //$NON-NLS-1$ 
					"TX_THREAD*", //$NON-NLS-1$
					Arrays.asList(
							"tx_thread_name" //$NON-NLS-1$							
							));
			// A null result means the next-pointer walk failed. In that case the returned list
			// stays empty.
			if (suspEvals != null) {						
				for (StructEval suspEval : suspEvals) {
					// The members are evaluated asynchronously, so a name that has not arrived or
					// does not parse is shown as DATA_UNAVAIL_STR.
					String name = parseTaskName(
							suspEval.getMemberEvaluation("tx_thread_name").orElse(null)); //$NON-NLS-1$
					ret.add(name == null ? DATA_UNAVAIL_STR : name);
				}
			} 
		}
		return ret;
	}
	
	public String getSuspensionListFormated(IAddress head) {
		List<String> suspList = getSuspensionList(head);
		// The names are joined with a bare comma. An empty list yields "".
		return String.join(",", suspList); //$NON-NLS-1$
	}
	
	/**
	 * Evaluate list of symbols of structure object
	 * @param address Address of structure object
	 * @param type Type of structure object
	 * @param symbols Symbols in structure to evaluate
	 * @param sync Perform synchronous evaluation
	 * @return Evaluated object
	 */
	public StructEval evaluateStructure(
			IAddress address, 
			String type, 
			List<String> symbols,
			boolean sync) {
		
		Map<String, String>	memberEval = new HashMap<String, String>();
		// The returned object wraps the same map, so asynchronous results land in it after this
		// method returns.
		StructEval ret = new StructEval(address, memberEval);
		
		for (int ctr = 0; ctr < symbols.size(); ctr++) {
			String symbolExpression = symbols.get(ctr);	
			// A two-token entry takes the member's address. For example, "& tx_queue_start" with
			// type "TX_QUEUE*" becomes "&((TX_QUEUE*)<address>)->tx_queue_start". Tokens after the
			// second are ignored. The map key is always the full original entry.
			String[] symbolExpressionSeg = symbolExpression.split(" "); //$NON-NLS-1$			
			String addressOp = EMPTY_STRING; 
			String symbol = EMPTY_STRING; 
			if (symbolExpressionSeg.length > 1) {
				addressOp = "&"; //$NON-NLS-1$
				symbol = symbolExpressionSeg[1];
			} else {
				symbol = symbolExpression; 
			}		
			String expression = 
					addressOp 
					+ "((" + type + ")" + address + ")->" + symbol; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Only the last symbol is waited for, and only when sync is set. The earlier symbols
			// stay asynchronous even then.
			if (sync && (ctr + 1 == symbols.size())) {
				/*
				 * Synchronously evaluate last symbol. We got time, we will wait for reply.
				 */
				String evalResult = getDebugger().evaluateExpression(expression);				
				if (evalResult != null) {					
					memberEval.put(symbolExpression, evalResult);													
				} 
			} else {
				/*
				 * Asynchronously evaluate symbol 
				 */
				DataRequestMonitor<MIDataEvaluateExpressionInfo> rm = 
						new DataRequestMonitor<MIDataEvaluateExpressionInfo>(getExecutor(), null) {

							@Override
							protected void handleCompleted() {
								super.handleCompleted();
								if (isSuccess()) {
									MIDataEvaluateExpressionInfo exprInfo = getData();
									if (exprInfo != null) {
										if (exprInfo.getValue() != null) {
											memberEval.put(symbolExpression, exprInfo.getValue());	
										}
									}
								}
							}

							// A failed evaluation just leaves the member absent from the map.
							@Override
							protected void handleError() {
							}
					
				};
				getDebugger().evaluateExpression(expression, rm);
			} 
		}
		return ret;
	}
		
	/**
	 * Evaluate structure list symbols of list items.
	 * @param head Symbol pointing to list head
	 * @param nextSymbol Symbol of item's next pointer
	 * @param members Symbols in structure to evaluate
	 * @return Evaluated list
	 */
	public List<StructEval> evaluateList(
			String head, 
			String nextSymbol, 
			String itemType, 
			List<String> members) {		
		// The head is an expression whose value must parse as a hex pointer. Otherwise the result
		// is null.
		AddressInfo pInfo = AddressInfo
				.parse(getDebugger().evaluateExpression(head));
		if (pInfo != null) {
			return evaluateList(
					pInfo.getAddress(), 
					nextSymbol, 
					itemType, 
					members);
		} else {
			return null;
		}		
	}
	
	/**
	 * Evaluate structure list symbols of list items.
	 * @param head Address of list head
	 * @param nextSymbol Symbol of item's next pointer
	 * @param symbols Symbols in structure to evaluate
	 * @return Evaluated list
	 */
	public List<StructEval> evaluateList(
			IAddress head, 
			String nextSymbol,
			String itemType,
			List<String> symbols) {
		boolean traverseOk = true;
		List<StructEval> result = new ArrayList<>();
		// The head must not be null. This walk handles both circular lists, which stop on
		// returning to the first node, and null-terminated lists, which stop at zero.
		IAddress firstNode = head;
		IAddress next = firstNode;
		if (!firstNode.equals(Addr32.ZERO)) {
			do {
				result.add(evaluateStructure(
						next, 
						itemType, 
						symbols, 
						false));
				
				// Each next pointer is read synchronously, because the loop needs it before it can
				// go on.
				AddressInfo pInfo = AddressInfo
						.parse(getDebugger().evaluateExpression(
								"((" + itemType + ")" + next + ")->" + nextSymbol)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (pInfo != null) {
					next = pInfo.getAddress();
				} else {
					traverseOk = false;
					break;
				}
				if (next.equals(Addr32.ZERO)) {
					break;
				}
			} while (!next.equals(firstNode));
		}
		// If any next pointer is unreadable, the partial results are dropped and null is returned.
		if (traverseOk == false) {
			result = null;
		}
		return result;
	}
	
	
	@Override
	public void dispose() {
		super.dispose();
		resManagerClients--;
		if (resManagerClients == 0) {
		    // Images are freed only after the last counted view is disposed.
		    SWTResourceManager.dispose(Activator.getDefault().getBundle());
		}		
	}
}
