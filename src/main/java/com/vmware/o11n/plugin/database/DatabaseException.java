package com.vmware.o11n.plugin.database;

/**
 * Unchecked failure of a database operation, of the plug-in's configuration or of a workflow it
 * generates.
 */
public class DatabaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DatabaseException(String message) {
		super(message);
	}

	/**
	 * The message becomes the cause's toString(), or null when the cause is null.
	 */
	public DatabaseException(Throwable cause) {
		super(cause);
	}

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}

}
