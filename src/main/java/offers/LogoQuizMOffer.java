/*
 * App install offer with id 71 and type 1, titled by logo_quiz_m_title.
 */
package offers;

import app.context.SecondaryResourceIds;

import app.core2.Strings;

public class LogoQuizMOffer extends AppInstallOffer {

	public LogoQuizMOffer(OffersManager manager) {
		super(manager, 71, 1, Strings.get(SecondaryResourceIds.logo_quiz_m_title), "com.taplane.logoquizm");
	}
}
