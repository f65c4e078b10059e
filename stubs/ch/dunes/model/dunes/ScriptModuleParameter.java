// Stand-in for the host's ch.dunes.model.dunes.ScriptModuleParameter: an input or output of a workflow.
package ch.dunes.model.dunes;

public class ScriptModuleParameter {

	private final String name;
	private final String type;
	private String description;

	public ScriptModuleParameter(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
