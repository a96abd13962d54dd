/*
 * Binds logos into list rows, each showing a thumbnail, a solved icon with a matching tint, and a
 * rating image. At construction, the first logo's pack decides how images load. One path
 * post-processes them at low resolution through Universal Image Loader; the other loads them with
 * LogoImages. The first positive image height measured is kept in the shared static
 * LayoutConfig.logos_item_min_height. Later bindings apply it as a minimum height.
 */
package adapters;

import app.context.ButtonStyles;
import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.core2.AppUtils;
import app.core2.LogoImageSizes;
import app.core2.Logger;
import images.BitmapUtils;
import images.ImageResolution;
import images.LogoImages;
import text.TextAppearanceHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class LogoAdapter extends ArrayAdapter<Logo> {

	private static final String TAG = "F";
	
	// Whether logo images of this list are processed at low resolution
	private boolean lowResEnabled;
	
	/**
	 * Created only when low resolution is on; getView builds per-row options from it.
	 */
	private DisplayImageOptions.Builder bitmapProcessor = null;
	
	public LogoAdapter(Context context, ArrayList<Logo> logos) {
		super(context, PrimaryResourceIds.LOGO_ITEM, logos);
		this.lowResEnabled = hasLowResPack(logos);
		if (lowResEnabled) {
			bitmapProcessor = AppUtils.imageOptionsBuilder();
			// Passes the list size to the low-resolution bitmap utility before any row is bound.
			BitmapUtils.forResolution(ImageResolution.Resolution.LOW_RES).setCount(logos.size());
		}
	}

	/**
	 * Only the first logo's pack decides for the whole list; an empty list or a null first logo
	 * passes a null pack. The qualified name reaches adapters.LogoViewHolder, which the nested
	 * class of the same name would otherwise hide.
	 */
	private boolean hasLowResPack(ArrayList<Logo> logos) {
		Pack pack = null;
		if (logos.size() > 0) {
			Logo logo = logos.get(0);
			if (logo != null) {
				pack = Game.packs.getPack(logo.getPid());
			}
		}
		return adapters.LogoViewHolder.showNavButtons(pack);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		
		final Logo logo = getItem(position);
		LogoViewHolder holder;
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
	  
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			convertView = inflater.inflate(PrimaryResourceIds.LOGO_ITEM, parent, false);
			holder = new LogoViewHolder(convertView);
			// The tag carries the holder so reused views skip the view lookups.
			convertView.setTag(holder);
		} else {
			holder = (LogoViewHolder) convertView.getTag();
		}
		
		if (lowResEnabled) {
			// Build the display options per item so the processor can use this item's logo.
			DisplayImageOptions request = bitmapProcessor.postProcessor(bitmap -> {
				if ((logo != null) && !logo.isSolved()) {
					Logger.debug(TAG, "Display Logo : in displayer : " + logo.getName() + " Position: " + position);							
					return BitmapUtils.processBitmap(bitmap, logo.getLid(), ImageResolution.Resolution.LOW_RES);
				}
				return bitmap;
			}).build();
			
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
					logo.getImageUrlBySolved(),
					new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(holder.logoImage),
					request,
					LogoImageSizes.getInstance().getThumbSize(), null, null);
		} else {
			LogoImages.load(logo.getImageUrlBySolved(), holder.logoImage, LogoImageSizes.getInstance().getThumbSize());
		}
		
		//set solved icon
		if (logo.isSolved()) {
			holder.solvedIcon.setVisibility(ImageView.VISIBLE);
			
			// findViewById gives null when the inflated layout has no such view, so the tint step
			// is skipped then.
			if (holder.tintContainer != null) {
				TextAppearanceHelper.applyBackground(holder.tintContainer, ButtonStyles.SOLVED_BUTTON);
			}
			
		} else {
			holder.solvedIcon.setVisibility(ImageView.GONE);
			
			if (holder.tintContainer != null) {
				TextAppearanceHelper.applyBackground(holder.tintContainer, ButtonStyles.UNSOLVED_BUTTON);
			}
		}
		
		if (holder.ratingView != null) {
			// Ratings other than 1 to 3 leave the image as it was.
			switch (logo.getRating()) {
			case 1:
				holder.ratingView.setImageResource(DrawableIds.RATING_ONE);			
				break;
			case 2:
				holder.ratingView.setImageResource(DrawableIds.RATING_TWO);			
				break;
			case 3:
				holder.ratingView.setImageResource(DrawableIds.RATING_THREE);			
				break;
			}
		}
		int min_height = LayoutConfig.logos_item_min_height;
		// Once a height is cached, each later row gets it directly.
		if(min_height > 0) {
			holder.logoImage.setMinimumHeight(min_height);
		} else {		
			final LogoViewHolder viewHolder = holder;
			viewHolder.logoImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

				@Override
				public void onGlobalLayout() {
					// One-shot listener: it removes itself on first layout, and a zero height is
					// not stored, so a later binding measures again.
					viewHolder.logoImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					int logoHeight = viewHolder.logoImage.getHeight();
					if (logoHeight > 0) {
						LayoutConfig.logos_item_min_height = logoHeight;
					}
					Logger.debug(TAG,"Logo Image height: " + viewHolder.logoImage.getHeight());
					
				}
				
			});
		}

		// Return the completed view to render on screen
		return convertView;

	}
	
	public static class LogoViewHolder {
		public LinearLayout tintContainer;
		public ImageView solvedIcon;
		public ImageView logoImage;
		public ImageView ratingView;

		public LogoViewHolder(View view) {
			tintContainer = (LinearLayout) view.findViewById(ResourceIds.LOGO_TINT_CONTAINER);
			ratingView = (ImageView) view.findViewById(ResourceIds.LOGO_RATING);
			logoImage = (ImageView) view.findViewById(ResourceIds.LOGO_IMAGE);
			solvedIcon = (ImageView) view.findViewById(ResourceIds.LOGO_SOLVED_ICON);
		}

	}
}
