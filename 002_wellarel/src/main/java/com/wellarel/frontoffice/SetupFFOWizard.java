/*
 * Front-office setup wizard that keeps the base wizard's flex fields in their order, except that
 * it drops every field whose label is exactly "team" (the match is case-sensitive).
 */
package com.wellarel.frontoffice;

import com.wellarel.fastscout.SetupProfessionalWizard;
import com.wellarel.fastscout.flexfields.FlexField;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;

public class SetupFFOWizard extends SetupProfessionalWizard
{
	@Inject
	public SetupFFOWizard(JFrame owner)
	{
		super(owner);
	}

	@Override
	protected ArrayList<FlexField> createFlexFields()
	{
		ArrayList<FlexField> fields = super.createFlexFields();

		// Removing through the iterator avoids the ConcurrentModificationException that
		// list.remove would cause during iteration.
		Iterator<FlexField> iter = fields.iterator();
		while(iter.hasNext())
		{
			FlexField field = iter.next();
			if(field.getLabel().equals("team"))
			{
				iter.remove();
			}
		}

		return fields;
	}
}
