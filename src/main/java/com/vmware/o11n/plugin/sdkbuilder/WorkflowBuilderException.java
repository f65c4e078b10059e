/*
 * A checked exception used by the workflow builder and generator, carrying a message, a wrapped
 * cause, or both.
 */
package com.vmware.o11n.plugin.sdkbuilder;

public class WorkflowBuilderException extends Exception {

	private static final long serialVersionUID = -4417889262917360664L;

	public WorkflowBuilderException(String message) {
		super(message);
	}

	public WorkflowBuilderException(Throwable cause) {
		super(cause);
	}

	public WorkflowBuilderException(String message, Throwable cause) {
		super(message, cause);
	}

}
