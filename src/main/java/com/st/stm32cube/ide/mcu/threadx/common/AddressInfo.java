/*
 * Parses a debugger value string into a 32-bit address and the text that follows it; callers use
 * parse to read pointer values, and a null result means the value had no hex address at its start.
 */
package com.st.stm32cube.ide.mcu.threadx.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.utils.Addr32;

/**
 * Parse value string in format ADDRESS SYMBOL, eg. 0x20016C44 <g_msg_pump>
 */
public class AddressInfo {
	/**
	 * Must match the whole string: group 1 is the 0x-prefixed hex address, and group 2 is
	 * everything after it, so "0x20016C44 <g_msg_pump>" gives " <g_msg_pump>" with its leading
	 * space.
	 */
	private static final Pattern POINTER_PATTERN = Pattern
			.compile("^(0[xX][0-9a-fA-F]+)(.*)");  //$NON-NLS-1$
	private Addr32 address;
	private String symbol ;
	
	public AddressInfo(Addr32 address, String symbol) {
		super();
		this.address = address;
		this.symbol = symbol;		
	}
	
	public Addr32 getAddress() {
		return address;		
	}
	
	public String getSymbol() {
		return symbol;		
	}

	/**
	 * Returns null for null input or for text that does not start with 0x, such as a plain decimal
	 * "42".
	 */
	public static AddressInfo parse(String expressionValue) {
		AddressInfo ret = null;
		if (expressionValue != null) {
			Matcher matcher = POINTER_PATTERN.matcher(expressionValue);
			if (matcher.matches()) {
				String address = matcher.group(1);
				String symbol = ""; //$NON-NLS-1$
				if (matcher.groupCount() > 1) {
					symbol = matcher.group(2);
				}
				ret = new AddressInfo(new Addr32(address), symbol);
			} 
		} 
		return ret;		
	}

	@Override
	public String toString() {
		return address.toHexAddressString()
				+ " " //$NON-NLS-1$
				+ symbol;
	}
	
}
