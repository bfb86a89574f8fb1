/*
 * Reads repeated licensedProduct child elements straight under the root into a list, left null
 * when none are present.
 */
package com.wellarel.api.license.admin.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class LicensedProductsList {

	@ElementList(inline = true, entry = "licensedProduct", required = false)
	private List<LicensedProduct> licensedProducts;

	public List<LicensedProduct> getLicensedProducts() {
		return licensedProducts;
	}
}
