// Stand-in for the host's ch.dunes.model.presentation.PresentationStep: one page of a workflow's input form.
package ch.dunes.model.presentation;

import java.util.ArrayList;
import java.util.List;

public class PresentationStep extends PresentationElement {

	private final List<PresentationElement> elements = new ArrayList<PresentationElement>();

	public void addElement(PresentationElement element) {
		elements.add(element);
	}

	public List<PresentationElement> getElements() {
		return elements;
	}
}
