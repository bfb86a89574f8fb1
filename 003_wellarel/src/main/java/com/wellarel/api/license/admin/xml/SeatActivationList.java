/*
 * Reads repeated seatActivation child elements under the root into a list, left null when none are
 * present.
 */
package com.wellarel.api.license.admin.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SeatActivationList {

	@ElementList(inline = true, entry = "seatActivation", required = false)
	private List<SeatActivation> activations;

	public List<SeatActivation> getActivations() {
		return activations;
	}
}
