// Stand-in for the host's ch.dunes.model.presentation.PresentationParameter: one input on a form, with its qualifiers.
package ch.dunes.model.presentation;

import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.TypeQualifierValue;

import java.util.Vector;

public class PresentationParameter {

	private String parameterName;
	private String description;
	private ScriptModuleParameter parameter;
	private Vector<TypeQualifierValue> typeQualifierValues = new Vector<TypeQualifierValue>();

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setParameter(ScriptModuleParameter parameter) {
		this.parameter = parameter;
	}

	public void setTypeQualifierValues(Vector<TypeQualifierValue> typeQualifierValues) {
		this.typeQualifierValues = typeQualifierValues;
	}

	public TypeQualifierValue[] getTypeQualifierValuesAsArray() {
		return typeQualifierValues.toArray(new TypeQualifierValue[typeQualifierValues.size()]);
	}
}
