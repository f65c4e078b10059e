// Stand-in for the host's ch.dunes.util.DunesServerException: a failure inside the host's server.
package ch.dunes.util;

public class DunesServerException extends Exception {

	private static final long serialVersionUID = 1L;

	public DunesServerException(String message, Throwable cause) {
		super(message, cause);
	}
}
