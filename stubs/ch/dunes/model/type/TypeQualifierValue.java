// Stand-in for the host's ch.dunes.model.type.TypeQualifierValue: a qualifier of a form input with either a static
// value or an expression of the given kind.
package ch.dunes.model.type;

import ch.dunes.model.type.qualifier.TypeQualifier;

public class TypeQualifierValue {

	private final TypeQualifier qualifier;
	private final Object value;
	private final String kind;
	private final String expression;

	private TypeQualifierValue(TypeQualifier qualifier, Object value, String kind, String expression) {
		this.qualifier = qualifier;
		this.value = value;
		this.kind = kind;
		this.expression = expression;
	}

	public static TypeQualifierValue createStaticTypeQualifierValue(TypeQualifier qualifier, Object value) {
		return new TypeQualifierValue(qualifier, value, null, null);
	}

	public static TypeQualifierValue createOgnlTypeQualifierValue(TypeQualifier qualifier, String kind,
			String expression) {
		return new TypeQualifierValue(qualifier, null, kind, expression);
	}

	public TypeQualifier getQualifier() {
		return qualifier;
	}

	public Object getValue() {
		return value;
	}

	public String getExpression() {
		return expression;
	}
}
