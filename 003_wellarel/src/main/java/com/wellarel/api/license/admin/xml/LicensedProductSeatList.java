/*
 * Reads repeated licensedProductSeat child elements straight under the root into a list, left null
 * when none are present.
 */
package com.wellarel.api.license.admin.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class LicensedProductSeatList {

	@ElementList(inline = true, entry = "licensedProductSeat", required = false)
	private List<LicensedProductSeat> seats;

	public List<LicensedProductSeat> getSeats() {
		return seats;
	}
}
