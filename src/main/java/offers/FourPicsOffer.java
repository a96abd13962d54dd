/*
 * App install offer with id 68 and type 1, titled by four_pics_title.
 */
package offers;

import app.context.SecondaryResourceIds;

import app.core2.Strings;

public class FourPicsOffer extends AppInstallOffer {

	public FourPicsOffer(OffersManager manager) {
		super(manager, 68, 1, Strings.get(SecondaryResourceIds.four_pics_title), "com.taplane.fourpics");
	}
}
