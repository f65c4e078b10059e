// Stand-in for the host's ch.dunes.model.type.qualifier.TQEditableEditor.
package ch.dunes.model.type.qualifier;

public class TQEditableEditor extends TypeQualifier {
}
