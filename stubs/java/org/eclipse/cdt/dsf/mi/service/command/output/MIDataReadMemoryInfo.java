package org.eclipse.cdt.dsf.mi.service.command.output;

import org.eclipse.debug.core.model.MemoryByte;

/**
 * Stand-in for CDT's MIDataReadMemoryInfo: the bytes of a memory read.
 */
public class MIDataReadMemoryInfo {

	private final MemoryByte[] fBlock;

	/**
	 * This stub takes the bytes as given, unlike CDT, whose constructor parses them from the MI
	 * output.
	 */
	public MIDataReadMemoryInfo(MemoryByte[] block) {
		fBlock = block;
	}

	public MemoryByte[] getMIMemoryBlock() {
		return fBlock;
	}
}
