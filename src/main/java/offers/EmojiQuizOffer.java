/*
 * App install offer with id 67 and type 1, titled by emoji_quiz_title.
 */
package offers;

import app.context.SecondaryResourceIds;

import app.core2.Strings;

public class EmojiQuizOffer extends AppInstallOffer {

	public EmojiQuizOffer(OffersManager manager) {
		super(manager, 67, 1, Strings.get(SecondaryResourceIds.emoji_quiz_title), "com.taplane.emojisquiz");
	}
}
