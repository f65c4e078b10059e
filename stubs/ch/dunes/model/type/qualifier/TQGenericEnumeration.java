// Stand-in for the host's ch.dunes.model.type.qualifier.TQGenericEnumeration.
package ch.dunes.model.type.qualifier;

public class TQGenericEnumeration extends TypeQualifier {
}
