package org.eclipse.cdt.utils;

import java.math.BigInteger;

import org.eclipse.cdt.core.IAddress;

/**
 * Stand-in for CDT's Addr32: a 32-bit target address, equal to any other Addr32 of the same
 * value. Its toString() is the decimal value, which gdb reads as a number in C expressions.
 */
public class Addr32 implements IAddress {

	public static final Addr32 ZERO = new Addr32("0x0"); //$NON-NLS-1$

	private final long fValue;

	/**
	 * @param addr "0x" followed by hex digits, or a decimal number
	 * @throws NumberFormatException when the text is no number or does not fit in 32 bits
	 */
	public Addr32(String addr) {
		boolean hex = addr.startsWith("0x") || addr.startsWith("0X"); //$NON-NLS-1$ //$NON-NLS-2$
		BigInteger value = hex ? new BigInteger(addr.substring(2), 16) : new BigInteger(addr);
		if (value.signum() < 0 || value.bitLength() > 32) {
			throw new NumberFormatException("Not a 32-bit address: " + addr); //$NON-NLS-1$
		}
		fValue = value.longValue();
	}

	@Override
	public String toHexAddressString() {
		return String.format("0x%08x", fValue); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Addr32 && ((Addr32) other).fValue == fValue;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(fValue);
	}

	@Override
	public String toString() {
		return Long.toString(fValue);
	}
}
