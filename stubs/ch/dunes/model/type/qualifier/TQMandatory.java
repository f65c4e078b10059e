// Stand-in for the host's ch.dunes.model.type.qualifier.TQMandatory.
package ch.dunes.model.type.qualifier;

public class TQMandatory extends TypeQualifier {
}
