// Stand-in for the host's ch.dunes.model.ar.AccessRightsException.
package ch.dunes.model.ar;

public class AccessRightsException extends Exception {

	private static final long serialVersionUID = 1L;
}
