/*
 * App install offer with id 69 and type 1, titled by two_pics_title.
 */
package offers;

import app.context.SecondaryResourceIds;

import app.core2.Strings;

public class TwoPicsOffer extends AppInstallOffer {
	public TwoPicsOffer(OffersManager manager) {
		super(manager, 69, 1, Strings.get(SecondaryResourceIds.two_pics_title), "com.taplane.twopics");
	}
}
