// Stand-in for the host's ch.dunes.model.presentation.PresentationGroup: a group of inputs on a form page.
package ch.dunes.model.presentation;

import java.util.ArrayList;
import java.util.List;

public class PresentationGroup extends PresentationElement {

	private final List<PresentationParameter> elements = new ArrayList<PresentationParameter>();

	public void addElement(PresentationParameter parameter) {
		elements.add(parameter);
	}

	public List<PresentationParameter> getElements() {
		return elements;
	}
}
