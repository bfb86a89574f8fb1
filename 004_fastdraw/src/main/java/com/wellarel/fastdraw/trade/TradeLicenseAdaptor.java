/*
 * Supplies license details for the temporary projects built when publishing. It reports the
 * current product level, lowered to trial when the license has the MassTrader feature, role 3, or
 * a Content:Organization user property, and passes on the Salesforce id, while canLoad always
 * refuses.
 */
package com.wellarel.fastdraw.trade;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.fastdraw.Project;

public class TradeLicenseAdaptor implements Project.LicenseAdaptor
{
	private final License license = License.getInstance();

	@Override
	public ProductLevel getProductLevel()
	{
		ProductLevel level = license.getProductLevel();
		if (license.getFeature("MassTrader") != null
				|| license.hasRole(3)
				|| license.getUser().getProperties().containsKey("Content:Organization"))
		{
			// these licenses produce trial-level projects
			level = ProductLevel.TRIAL;
		}
		return level;
	}

	@Override
	public String getSalesforceId()
	{
		return license.getSalesforceID();
	}

	@Override
	public boolean canLoad(ProductLevel level, String salesforceId)
	{
		return false;
	}

}
