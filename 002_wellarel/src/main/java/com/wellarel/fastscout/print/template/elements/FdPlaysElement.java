/*
 * Declares a print template element type that adds no fields or behaviour to PrimitiveSet.
 */
package com.wellarel.fastscout.print.template.elements;

import com.wellarel.commons.print.template.PrimitiveSet;

public class FdPlaysElement extends PrimitiveSet {

	

}
