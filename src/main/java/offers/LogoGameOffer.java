/*
 * App install offer with id 61 and type 1, titled by logo_game_title.
 */
package offers;

import app.context.SecondaryResourceIds;

import app.core2.Strings;

public class LogoGameOffer extends AppInstallOffer {
	public LogoGameOffer(OffersManager manager) {
		super(manager, 61, 1, Strings.get(SecondaryResourceIds.logo_game_title), "com.telvevel.logogame");
	}
}
