// Stand-in for the host's ch.dunes.model.type.qualifier.TQTextInput.
package ch.dunes.model.type.qualifier;

public class TQTextInput extends TypeQualifier {
}
