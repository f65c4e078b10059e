// Stand-in for the host's com.vmware.o11n.model.loader.project.UUIDGenerationException.
package com.vmware.o11n.model.loader.project;

public class UUIDGenerationException extends Exception {

	private static final long serialVersionUID = 1L;
}
