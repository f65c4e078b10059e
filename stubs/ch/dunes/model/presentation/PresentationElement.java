// Stand-in for the host's ch.dunes.model.presentation.PresentationElement: the common type of steps and groups.
package ch.dunes.model.presentation;

public abstract class PresentationElement {

	private String title;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
