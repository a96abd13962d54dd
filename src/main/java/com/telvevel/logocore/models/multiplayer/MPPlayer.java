/*
 * Serializable multiplayer player profile holding an id, names, status, picture URL, country code,
 * level and a dummy flag, plus static helpers that render that data into views. The helpers show a
 * country flag from bundled assets or a remote URL, a country's display name, an online or offline
 * icon, and a level badge with its own text colour and background. They also load a rounded avatar
 * through Universal Image Loader. Gson fills firstName from either the firstName or the first_name
 * key.
 */
package com.telvevel.logocore.models.multiplayer;

import app.core.FileUtils;

import app.core2.ApiUrls;
import app.core2.DefaultAvatar;
import app.core2.Logger;
import app.core2.Strings;

import com.google.gson.annotations.SerializedName;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import app.context.ColorIds;
import app.context.DrawableIds;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MPPlayer implements Serializable {

	private static final String TAG = "MPPlayer";

	protected String id;

	@SerializedName(value="firstName", alternate={"first_name"})
	protected String firstName;
	
	protected String name;
	
	protected String status;

	protected String picture;
	
	protected String country;

	protected int level;

	protected boolean isDummyPlayer;

	public MPPlayer() {
	}

	public MPPlayer(MPFriend friend) {
		// Copies id, names, picture and country only; status stays null, level 0 and the dummy
		// flag false.
		this.setId(friend.getId());
		this.setName(friend.getName());
		this.setFirstName(friend.getFirstName());
		this.setPicture(friend.getPicture());
		this.setCountry(friend.getCountry());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Nullable
	public String getFirstName() {
		return this.firstName;
	}

	public String getFirstNameWithFallback() {
		// TextUtils.isEmpty treats null and "" alike, so the order is firstName, then name, then
		// the literal "Opponent"; getNameWithFallback tries the two names the other way round.
		if (!TextUtils.isEmpty(this.firstName)) {
			return this.firstName;
		} else if (!TextUtils.isEmpty(this.name)) {
			return this.name;
		} else {
			return "Opponent";
		}
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public String getName() {
		return this.name;
	}

	public String getNameWithFallback(){
		if (!TextUtils.isEmpty(this.name)) {
			return this.name;
		} else if (!TextUtils.isEmpty(this.firstName)) {
			return this.firstName;
		} else {
			return "Opponent";
		}
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getStatus() {
		return this.status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getPicture() {
		return this.picture;
	}
	
	public void setPicture(String pictureURL) {
		this.picture = pictureURL;
	}
	
    public String getCountry() {
		return this.country;
	}
	
	public void setCountry(String country) {
		this.country = country;
	}

	public int getLevel() {
		return this.level;
	}

	public void setLevel(int level) { this.level = level; }

	public boolean isDummyPlayer() {
		return isDummyPlayer;
	}

	public void setDummyPlayer(boolean isDummyPlayer) {
		this.isDummyPlayer = isDummyPlayer;
	}

	private static String getCountryName(String isoCountryCode){
		// A locale with only a region makes getDisplayCountry return the country name in the
		// default locale's language, for example "France" for "FR" in English; if that comes back
		// empty, the upper-cased code is returned.
		Locale loc = new Locale("", isoCountryCode);
		String countryName = loc.getDisplayCountry();

		if (!TextUtils.isEmpty(countryName)) {
			return countryName;
		} else {
			return isoCountryCode.toUpperCase();
		}
	}

	private static String getCountryFlag(String isoCountryCode) {
		final String lastPieceOfUrl = ApiUrls.regionIconsUrl;

		ArrayList<String> arrayList = FileUtils.listAssets("flags");
		String imageFileName = isoCountryCode.toLowerCase() + ".png";

		if (arrayList.contains(imageFileName)) {
			return "assets://flags/" + imageFileName;
		} else {
			return lastPieceOfUrl + imageFileName;
		}
	}

	public class MPPlayerImageSize {
		public static final int SMALL = 50;
		public static final int NORMAL = 100;
		public static final int MEDIUM = 100;
		public static final int LARGE = 250;
		public static final int EXTRA_LARGE = 350;
	}

	public static void setCountryFlag(LImageView view, String imageUrl) {
		// The argument is passed to getCountryFlag, so it is treated as a country code; an empty
		// one leaves the view as it was.
		if (TextUtils.isEmpty(imageUrl))
			return;

		Logger.debug(TAG, "Image URL: " + imageUrl);
		ImageLoader.getInstance().displayImage(getCountryFlag(imageUrl), view);
	}

	public static void setCountryName(LTextView view, String isoCountryCode) {
		String countryName = getCountryName(isoCountryCode);
		view.setText(countryName);
	}

	public static MPPlayer getDummyOpponent(int position){
		// Built locally with isDummyPlayer set; for position 2 the id is "friend_2", both names
		// are "Opponent 2", the status is "Waiting" and the country is "US".
		MPPlayer player = new MPPlayer();
		player.setId("friend_" + position);
		player.setFirstName("Opponent " + position);
		player.setName("Opponent " + position);
		player.setPicture(DefaultAvatar.getUrl());
		player.setStatus("Waiting");
		player.setCountry("US");
		player.setDummyPlayer(true);
		return player;
	}

	public static MPPlayer getSingleOpponent(ArrayList<MPPlayer> opponents){
		// Returns the first opponent, or null for a null or empty list.
		if (opponents != null && opponents.size() > 0){
			return opponents.get(0);
		} else {
			return null;
		}
	}

	public static void setPlayerStatus(LImageView view, String status) {
		if (TextUtils.isEmpty(status)) {
			view.setImageResource(DrawableIds.OFFLINE_ICON);
		} else {
			// The match ignores case, so "online" or "BUSY" also show the online icon; null, empty
			// and any other status show the offline icon.
			if (status.equalsIgnoreCase("Online") || status.equalsIgnoreCase("Busy")) {
				view.setImageResource(DrawableIds.ONLINE_ICON);
			} else {
				view.setImageResource(DrawableIds.OFFLINE_ICON);
			}
		}
	}

	public static Drawable getPlayerLevelDrawable(int level){
		Drawable drawable;
		try {
			// The drawable is looked up by name, for example "ic_mp_level_3" for level 3. If the
			// lookup throws NotFoundException, the exception is reported to Crashlytics and the
			// level 1 drawable is used.
			int levelResId = Strings.getResourceId("ic_mp_level_" + level, "drawable");
			drawable = Strings.getDrawable(levelResId);
		} catch (Resources.NotFoundException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			int defaultResId = Strings.getResourceId("ic_mp_level_1", "drawable");
			drawable = Strings.getDrawable(defaultResId);
		}
		return drawable;
	}

	private static int getPlayerLevelTextColor(int level){
		int txtColorRes;

		// Levels 1 to 10 each have their own colour; any other value, such as 0 or 11, falls back
		// to the level 1 colour.
		switch (level){
			case 1:
				txtColorRes = Strings.getColor(ColorIds.LEVEL_1);
				break;
			case 2:
				txtColorRes = Strings.getColor(ColorIds.LEVEL_2);
				break;
			case 3:
				txtColorRes = Strings.getColor(ColorIds.LEVEL_3);
				break;
			case 4:
				txtColorRes = Strings.getColor(ColorIds.LEVEL_4);
				break;
			case 5:
				txtColorRes = Strings.getColor(ColorIds.LEVEL_5);
				break;
			case 6:
				txtColorRes = Strings.getColor(ColorIds.LEVEL_6);
				break;
			case 7:
				txtColorRes = Strings.getColor(ColorIds.LEVEL_7);
				break;
			case 8:
				txtColorRes = Strings.getColor(ColorIds.LEVEL_8);
				break;
			case 9:
				txtColorRes = Strings.getColor(ColorIds.LEVEL_9);
				break;
			case 10:
				txtColorRes = Strings.getColor(ColorIds.LEVEL_10);
				break;
			default:
				txtColorRes = Strings.getColor(ColorIds.LEVEL_1);
		}

		return txtColorRes;
	}

	public static void setPlayerLevel(TextView view, int level) {
		view.setText(String.valueOf(level));
		view.setTextColor(getPlayerLevelTextColor(level));
		view.setBackground(getPlayerLevelDrawable(level));
	}

	public static void setProfileRoundImageView(ImageView imageView, String imageUrl, int customWidth) {
		Logger.debug(TAG, "Image URL: " + imageUrl);
		int drawableId = DrawableIds.AVATAR_PLACEHOLDER;
		// customWidth is handed to RoundedBitmapDisplayer as its corner radius in pixels. The
		// placeholder is shown while loading, on failure and for an empty URI, and results are
		// cached in memory and on disk.
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(customWidth))
				.showImageOnLoading(drawableId)
				.showImageOnFail(drawableId)
				.showImageForEmptyUri(drawableId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// The background is set before the load starts, so it sits behind both the placeholder and
		// the loaded image.
		imageView.setBackground(Strings.getDrawable(DrawableIds.AVATAR_BACKGROUND));
		ImageLoader.getInstance().displayImage(imageUrl, imageView, imageOptions);
	}
}
