// Stand-in for the host's ch.dunes.model.Attribute: a workflow attribute; holds what is set on it.
package ch.dunes.model;

import ch.dunes.model.type.ConvertorException;

public class Attribute {

	private final String name;
	private final String type;
	private String description;
	private boolean readOnly;
	private Object value;

	public Attribute(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) throws ConvertorException {
		this.value = value;
	}

	public void setValueAsString(String value) {
		this.value = value;
	}
}
