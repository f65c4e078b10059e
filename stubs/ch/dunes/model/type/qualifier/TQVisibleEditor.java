// Stand-in for the host's ch.dunes.model.type.qualifier.TQVisibleEditor.
package ch.dunes.model.type.qualifier;

public class TQVisibleEditor extends TypeQualifier {
}
