/*
 * App install offer with id 73 and type 1, titled by icon_quiz_m_title.
 */
package offers;

import app.context.SecondaryResourceIds;

import app.core2.Strings;

public class IconQuizMOffer extends AppInstallOffer {

	public IconQuizMOffer(OffersManager manager) {
		super(manager, 73, 1, Strings.get(SecondaryResourceIds.icon_quiz_m_title), "com.taplane.iconquizm");
	}
}
