// Stand-in for the host's ch.dunes.model.type.qualifier.TQOgnlValidator.
package ch.dunes.model.type.qualifier;

public class TQOgnlValidator extends TypeQualifier {
}
