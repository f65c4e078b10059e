// Stand-in for the host's ch.dunes.model.type.qualifier.TQDefaultValue.
package ch.dunes.model.type.qualifier;

public class TQDefaultValue extends TypeQualifier {
}
