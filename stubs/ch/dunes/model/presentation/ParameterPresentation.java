// Stand-in for the host's ch.dunes.model.presentation.ParameterPresentation: the input form of a workflow.
package ch.dunes.model.presentation;

import java.util.ArrayList;
import java.util.List;

public class ParameterPresentation {

	private List<PresentationElement> elements = new ArrayList<PresentationElement>();

	public void addElement(PresentationStep step) {
		elements.add(step);
	}

	public List<PresentationElement> getElements() {
		return elements;
	}

	public void setElements(List<PresentationElement> elements) {
		this.elements = elements;
	}
}
