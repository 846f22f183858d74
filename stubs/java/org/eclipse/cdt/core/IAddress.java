package org.eclipse.cdt.core;

/**
 * Stand-in for CDT's IAddress: a target address. Implementations compare by value, so that
 * addresses serve as map keys.
 */
public interface IAddress {

	/**
	 * @return the address as "0x" followed by its hex digits
	 */
	String toHexAddressString();
}
