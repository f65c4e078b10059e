// Stand-in for the host's ch.dunes.model.workflow.WorkflowItemTask: a scripting item of a workflow.
package ch.dunes.model.workflow;

public class WorkflowItemTask extends WorkflowItem {

	private String scriptContent;
	private WorkflowItem outItem;
	private WorkflowItem catchItem;

	public String getScriptContent() {
		return scriptContent;
	}

	public void setScriptContent(String scriptContent) {
		this.scriptContent = scriptContent;
	}

	public WorkflowItem getOutItem() {
		return outItem;
	}

	public void setOutItem(WorkflowItem outItem) {
		this.outItem = outItem;
	}

	public WorkflowItem getCatchItem() {
		return catchItem;
	}

	public void setCatchItem(WorkflowItem catchItem) {
		this.catchItem = catchItem;
	}
}
