/*
 * A page block whose children are expected to be page blocks; setting its page also passes that
 * page down to every child that is a PageBlock.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Page;
import com.wellarel.commons.print.engine.PageBlock;
import com.wellarel.commons.print.template.Primitive;

public class CompoundBlock extends PageBlock {

	@Override
	public void setPage(Page page) {
		super.setPage(page);
		for (Primitive p : primitives.primitives) {
			if (p instanceof PageBlock)
				((PageBlock)p).setPage(page);
		}
	}

	@Override
	public void add(Primitive p) {
		assert p instanceof PageBlock;
		super.add(p);
	}
	
	
}
