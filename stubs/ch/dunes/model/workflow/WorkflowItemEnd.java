// Stand-in for the host's ch.dunes.model.workflow.WorkflowItemEnd: an end of a workflow; end mode 0 is normal, 1 an
// error.
package ch.dunes.model.workflow;

public class WorkflowItemEnd extends WorkflowItem {

	private int endMode;

	public int getEndMode() {
		return endMode;
	}

	public void setEndMode(int endMode) {
		this.endMode = endMode;
	}
}
