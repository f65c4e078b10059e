// Stand-in for the host's ch.dunes.model.type.ConvertorException.
package ch.dunes.model.type;

public class ConvertorException extends Exception {

	private static final long serialVersionUID = 1L;
}
