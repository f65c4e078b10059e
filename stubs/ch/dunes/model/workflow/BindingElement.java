// Stand-in for the host's ch.dunes.model.workflow.BindingElement: binds a workflow parameter or attribute to an item.
package ch.dunes.model.workflow;

public class BindingElement {

	private final String name;
	private final String exportName;
	private final String type;
	private String description;

	public BindingElement(String name, String exportName, String type) {
		this.name = name;
		this.exportName = exportName;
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
}
