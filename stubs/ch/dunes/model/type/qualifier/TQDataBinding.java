// Stand-in for the host's ch.dunes.model.type.qualifier.TQDataBinding.
package ch.dunes.model.type.qualifier;

public class TQDataBinding extends TypeQualifier {
}
