/*
 * Base offer whose state lives in the manager's shared preferences under "<id>_clm" and
 * "<id>_comp". A click claims it, storing the claimed flag and awarding hints through the manager.
 * The action button runs performAction and then notifies completion listeners. markCompleted
 * stores the completed flag and triggers the manager's claim notifications, which recount
 * available offers.
 */
package offers;

import android.view.View;

import app.context.AnalyticsEvents;
import app.context.SecondaryResourceIds;

import app.core.SoundManager;

import app.core2.Strings;

public abstract class Offer {

	protected OffersManager manager;
	protected String title;
	protected String description;
	protected int id;
	protected int type;
	protected int category;
	protected int hintsAmount;
	protected View.OnClickListener clickListener;
	protected View.OnClickListener actionListener;

	public Offer(OffersManager manager, int id, int type, int category, String title, int hintsAmount) {
		this(manager, id, type, category, title, hintsAmount, Strings.get(SecondaryResourceIds.offer_default_description));
	}

	public Offer(OffersManager manager, int id, int type, int category, String title, int hintsAmount, String description) {
		this.manager = manager;
		this.id = id;
		this.type = type;
		this.category = category;
		this.title = title;
		this.hintsAmount = hintsAmount;
		this.description = description;
	}

	public abstract void performAction();

	public int getHintsAmount() {
		return hintsAmount;
	}

	public String getDescription() {
		// -99 marks an offer without a fixed hint amount
		String hintsAmountStr = hintsAmount == -99 ? Strings.get(SecondaryResourceIds.hints_amount_variable) : Strings.get(hintsAmount == 1 ? SecondaryResourceIds.hints_amount_one : SecondaryResourceIds.hints_amount_many).replace("[amount]", hintsAmount + "");
		return description.replace("[hints_amount]", hintsAmountStr);
	}

	public View.OnClickListener getClickListener() {
		// Created once and cached, so repeated calls hand views the same listener.
		if (clickListener == null) {
			clickListener = view -> {
				SoundManager.getInstance().play(AnalyticsEvents.click);
				onClicked();
			};
		}
		return clickListener;
	}

	public int getCategory() {
		return category;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public View.OnClickListener getActionListener() {
		if (actionListener == null) {
			actionListener = view -> {
				SoundManager.getInstance().play(AnalyticsEvents.click);
				performAction();
				manager.notifyCompleted(this);
			};
		}
		return actionListener;
	}

	public boolean isClaimed() {
		return manager.prefs.getBoolean(id + "_clm", false);
	}

	public boolean isCompleted() {
		return manager.prefs.getBoolean(id + "_comp", false);
	}
	
	public boolean isActionable() {
		// Hidden only when both claimed and completed; a completed but unclaimed offer stays
		// visible so it can be claimed.
		return !isClaimed() || !isCompleted();
	}

	public void onClicked() {
		if (!isClaimed()) {
			claim();
		}
	}

	public void claim() {
		// The flag is applied before awardHints, so the recount it triggers already sees the offer
		// as claimed; apply() updates the in-memory preferences at once.
		manager.prefsEditor.putBoolean(id + "_clm", true);
		manager.prefsEditor.apply();
		manager.awardHints(this);
	}

	public void complete() {
		if (!isCompleted()) {
			markCompleted();
		}
	}

	public void markCompleted() {
		manager.prefsEditor.putBoolean(id + "_comp", true);
		manager.prefsEditor.apply();
		manager.onOfferClaimed(this);
	}
}
