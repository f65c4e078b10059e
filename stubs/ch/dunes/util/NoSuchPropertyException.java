// Stand-in for the host's ch.dunes.util.NoSuchPropertyException.
package ch.dunes.util;

public class NoSuchPropertyException extends Exception {

	private static final long serialVersionUID = 1L;
}
