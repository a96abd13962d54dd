/*
 * App install offer with id 70 and type 1, titled by two_pics_one_song_title.
 */
package offers;

import app.context.SecondaryResourceIds;

import app.core2.Strings;

public class TwoPicsOneSongOffer extends AppInstallOffer {
	public TwoPicsOneSongOffer(OffersManager manager) {
		super(manager, 70, 1, Strings.get(SecondaryResourceIds.two_pics_one_song_title), "com.taplane.twopicsonesong");
	}
}
