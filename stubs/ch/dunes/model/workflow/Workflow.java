// Stand-in for the host's ch.dunes.model.workflow.Workflow: holds what is set on it. Its content is the list of its
// items, each named when inserted; the root item is found among them by name.
package ch.dunes.model.workflow;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Workflow {

	private final String id;
	private String objectName;
	private String name;
	private String version;
	private String allowedOperations;
	private String description;
	private double startX;
	private double startY;
	private Collection<Attribute> attributes;
	private Collection<ScriptModuleParameter> parameters;
	private Collection<ScriptModuleParameter> outParameters;
	private List<WorkflowItem> workflowContent;
	private String rootItemName;
	private ParameterPresentation presentation;
	private WorkflowCategory workflowCategory;

	public Workflow(String id) {
		this.id = id;
	}

	public void initWorkflowContent() {
		workflowContent = new ArrayList<WorkflowItem>();
	}

	public List<WorkflowItem> getWorkflowContent() {
		return workflowContent;
	}

	/**
	 * The host writes the content to its store here; this stand-in already holds it.
	 */
	public void saveContent() throws RemoteException, DunesServerException {
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setAllowedOperations(String allowedOperations) {
		this.allowedOperations = allowedOperations;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setStartLocation(double x, double y) {
		this.startX = x;
		this.startY = y;
	}

	public Collection<Attribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(Collection<Attribute> attributes) {
		this.attributes = attributes;
	}

	public Collection<ScriptModuleParameter> getParameters() {
		return parameters;
	}

	public void setParameters(Collection<ScriptModuleParameter> parameters) {
		this.parameters = parameters;
	}

	public Collection<ScriptModuleParameter> getOutParameters() {
		return outParameters;
	}

	public void setOutParameters(Collection<ScriptModuleParameter> outParameters) {
		this.outParameters = outParameters;
	}

	public void insertWorkflowItem(WorkflowItem item) {
		item.setName("item" + workflowContent.size());
		workflowContent.add(item);
	}

	public void setRootItemName(String rootItemName) {
		this.rootItemName = rootItemName;
	}

	public WorkflowItem getRootWorkflowItem() {
		for (WorkflowItem item : workflowContent) {
			if (item.getName().equals(rootItemName)) {
				return item;
			}
		}
		return null;
	}

	public ParameterPresentation getPresentation() {
		return presentation;
	}

	public void setPresentation(ParameterPresentation presentation) {
		this.presentation = presentation;
	}

	public WorkflowCategory getWorkflowCategory() {
		return workflowCategory;
	}

	public void setWorkflowCategory(WorkflowCategory workflowCategory) {
		this.workflowCategory = workflowCategory;
	}
}
