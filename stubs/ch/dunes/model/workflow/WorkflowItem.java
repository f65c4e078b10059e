// Stand-in for the host's workflow items: what the end and task items have in common; named when inserted into a
// workflow.
package ch.dunes.model.workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class WorkflowItem {

	private String name;
	private String displayName;
	private double x;
	private double y;
	private String exceptionBindingName;
	private List<BindingElement> inBinding = new ArrayList<BindingElement>();
	private List<BindingElement> outBinding = new ArrayList<BindingElement>();

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public String getExceptionBindingName() {
		return exceptionBindingName;
	}

	public void setExceptionBindingName(String exceptionBindingName) {
		this.exceptionBindingName = exceptionBindingName;
	}

	public List<BindingElement> getInBinding() {
		return inBinding;
	}

	public void setInBinding(Collection<BindingElement> inBinding) {
		this.inBinding = new ArrayList<BindingElement>(inBinding);
	}

	public void addInBinding(BindingElement binding) {
		inBinding.add(binding);
	}

	public List<BindingElement> getOutBinding() {
		return outBinding;
	}

	public void setOutBinding(Collection<BindingElement> outBinding) {
		this.outBinding = new ArrayList<BindingElement>(outBinding);
	}
}
