// Stand-in for the host's type qualifiers: the common type of the TQ* qualifiers of a form input.
package ch.dunes.model.type.qualifier;

public abstract class TypeQualifier {
}
