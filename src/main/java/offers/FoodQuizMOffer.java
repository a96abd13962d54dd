/*
 * App install offer with id 72 and type 1, titled by food_quiz_m_title.
 */
package offers;

import app.context.SecondaryResourceIds;

import app.core2.Strings;

public class FoodQuizMOffer extends AppInstallOffer {

	public FoodQuizMOffer(OffersManager manager) {
		super(manager, 72, 1, Strings.get(SecondaryResourceIds.food_quiz_m_title), "com.taplane.foodquizm");
	}
}
