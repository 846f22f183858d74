package org.eclipse.cdt.dsf.mi.service.command.output;

/**
 * Stand-in for CDT's MIDataEvaluateExpressionInfo: the value of a -data-evaluate-expression.
 */
public class MIDataEvaluateExpressionInfo {

	private final String fValue;

	/**
	 * This stub takes the value itself, unlike CDT, whose constructor parses it from an MIOutput
	 * record.
	 */
	public MIDataEvaluateExpressionInfo(String value) {
		fValue = value;
	}

	public String getValue() {
		return fValue;
	}
}
