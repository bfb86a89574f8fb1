package com.wellarel.commons.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.MissingDataException;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.print.template.RootedTemplate;
import com.wellarel.commons.print.template.Text;

import org.junit.Test;

/** Filling template text from data, with some of the data missing. */
public class ResolverTest
{
	@Test
	public void fillsTextAndReportsMissingData () throws Exception
	{
		DataTree root = new DataTree ();
		root.putDataTree ("team").put ("name", "Lions");
		Resolver resolver = new Resolver (root);
		resolver.put ("game.home", Boolean.TRUE);

		Text text = new Text ("${team.name} vs ${opponent.name}", 0, 0, null);
		text.resolve (new RootedTemplate (), resolver);
		assertEquals ("Lions vs ", text.getText ());
		assertEquals (Boolean.TRUE, resolver.resolveBoolean ("${game.home}"));
		assertNull (resolver.resolveInteger ("${opponent.score}"));

		RootedTemplate template = new RootedTemplate ();
		template.requires = "team, opponent";
		try
		{
			template.processData (resolver);
			fail ("missing opponent not reported");
		}
		catch (MissingDataException e)
		{
			assertEquals ("opponent", e.getMessage ());
		}
	}
}
