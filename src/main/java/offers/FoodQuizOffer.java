/*
 * App install offer with id 65 and type 1, titled by food_quiz_title.
 */
package offers;

import app.context.SecondaryResourceIds;

import app.core2.Strings;

public class FoodQuizOffer extends AppInstallOffer {

	public FoodQuizOffer(OffersManager manager) {
		super(manager, 65, 1, Strings.get(SecondaryResourceIds.food_quiz_title), "foodquiz.guessthefood");
	}
}
