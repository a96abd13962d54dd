/*
 * Feeds a ListView of packs by picking one of six row layouts for each position and binding a
 * pack's name, image, progress, score and download controls into it. getItemViewType classifies
 * each Pack, and getView inflates the matching layout only for a fresh row, keeping a holder in
 * the row's tag. bindPack then fills the holder and ends with bindDownloadState. Completed
 * multiple-choice rows that offer a retake are recorded in pendingPacks and retakeButtons, which
 * one self-restarting one-second timer walks to refresh button labels. After release() the timer
 * is cancelled, and download binding and subheader clicks skip their host work.
 */
package adapters;

import images.LogoImages;

import app.download.PackDownloader;
import app.download.ProgressTracker;

import app.core2.AppUtils;
import app.core2.Strings;

import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;

import app.ui.PacksFragment;

import app.dialogs.AchievementDialogs;

import app.config.AppConfig;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PackListAdapter extends ArrayAdapter {
	/**
	 * Fragment that owns the list; it supplies the child fragment manager and download starts, and
	 * release() sets it to null.
	 */
	private PacksFragment host;
	/**
	 * Same list handed to the ArrayAdapter superclass; getCount reads its size.
	 */
	private ArrayList packs;
	/**
	 * One-second CountDownTimer that restarts itself from onFinish; startRetakeTimer creates it at
	 * most once.
	 */
	private android.os.CountDownTimer retakeTimer;
	/**
	 * Cycles 1 to 6 and then back to 0, one step per timer round, to choose between countdown text
	 * and label text.
	 */
	private int tickCount = 0;
	/**
	 * Maps a position to the Pack whose retake button may need refreshing; entries are overwritten
	 * but never removed in this class.
	 */
	private HashMap pendingPacks = new HashMap();
	/**
	 * Maps a position to the retake Button currently showing it; refreshRetakeButtons reads it
	 * together with pendingPacks.
	 */
	private HashMap retakeButtons = new HashMap();

	/**
	 * Views of a subheader row, looked up once when the row is inflated and then reused from the
	 * row's tag.
	 */
	public static class SubheaderHolder {
		private ImageView icon;
		private TextView title;
		private TextView  badge;
		private ImageView helpIcon;

		public SubheaderHolder(View row) {

			this.icon = (ImageView) row.findViewById(ResourceIds.subheader_icon);
			this.title = (TextView) row.findViewById(ResourceIds.subheader_title);
			this.badge = (TextView) row.findViewById(ResourceIds.subheader_badge);

			this.helpIcon = (ImageView) row.findViewById(ResourceIds.subheader_help_icon);

		}
	}

	/**
	 * Which download controls a pack row shows; ERROR is drawn the same as NOT_DOWNLOADED.
	 */
	public enum DownloadState {
		NOT_DOWNLOADED,
		DOWNLOADING,
		DOWNLOADED,
		ERROR
	}

	/**
	 * Views shared by every pack row layout. findViewById gives null for any id a layout lacks,
	 * which is why the binders check each field before using it.
	 */
	public static abstract class PackHolder {
		public RelativeLayout root;
		public ImageView thumbnail;
		public TextView nameText;
		public TextView newBadge;
		public TextView countText;
		public ProgressBar downloadProgress;
		public LImageView downloadButton;
		public LImageView cancelButton;
		
		public PackHolder(View row) {
			this.root = (RelativeLayout) row.findViewById(ResourceIds.pack_list_item);
			this.thumbnail = (ImageView) row.findViewById(ResourceIds.pack_list_item_thumbnail);
			this.nameText = (TextView) row.findViewById(ResourceIds.pack_list_item_name);
			this.newBadge = (TextView) row.findViewById(ResourceIds.pack_list_item_badge);
			this.countText = (TextView) row.findViewById(ResourceIds.pack_list_item_count);

			this.downloadProgress = (ProgressBar) row.findViewById(ResourceIds.song_list_progress);
			this.downloadButton = (LImageView) row.findViewById(ResourceIds.pack_list_item_download);

            this.cancelButton = (LImageView) row.findViewById(ResourceIds.btn_cancel);

            // Fills the "[pack_object]" placeholder of the image description with the pack_object
            // string.
            this.thumbnail.setContentDescription(Strings.get(SecondaryResourceIds.pack_image_description).replace("[pack_object]", Strings.get(SecondaryResourceIds.pack_object)));
		}
	}

	public static class MultipleChoiceHolder extends PackHolder {
		public ImageView perfectIcon;
		public TextView progressText;
		public TextView scoreText;
		public Button retakeButton;
		
		public MultipleChoiceHolder(View row) {
			super(row);
			this.perfectIcon = (ImageView) row.findViewById(ResourceIds.panic_mc_pack_perfect_stars_icon);
			this.progressText = (TextView) row.findViewById(ResourceIds.pack_list_item_answers_count_view);
			this.scoreText = (TextView) row.findViewById(ResourceIds.panic_mc_pack_score_text);
			this.retakeButton = (Button) row.findViewById(ResourceIds.panic_mc_pack_retake_button);
		}
	}

	/**
	 * Holder for rows outside multiple-choice mode; fillBar and percentText serve the custom
	 * progress bar, and progressBar serves the stock one.
	 */
	public static class DefaultPackHolder extends PackHolder {
		public View answersView;
		public ProgressBar progressBar;
		public ImageView icon;
		public TextView scoreText;
		public Button retakeButton;

		View fillBar;
		TextView percentText;

		DefaultPackHolder(View row) {
			super(row);
			this.answersView = row.findViewById(ResourceIds.pack_list_item_answers_count_view);
			this.progressBar = (ProgressBar) row.findViewById(ResourceIds.pack_list_item_progress);

			this.fillBar = row.findViewById(ResourceIds.custom_progress_bar_fill);
			this.percentText = (TextView) row.findViewById(ResourceIds.custom_progress_bar_text);

			this.icon = (ImageView) row.findViewById(ResourceIds.panic_mc_pack_perfect_stars_icon);
			this.scoreText = (TextView) row.findViewById(ResourceIds.panic_mc_pack_score_text);
			this.retakeButton = (Button) row.findViewById (ResourceIds.panic_mc_pack_retake_button);
		}
	}
	
	public static class LockedPackHolder extends PackHolder {
		public TextView unlockText;
		
		public LockedPackHolder(View row) {
			super(row);
			this.unlockText = (TextView) row.findViewById(ResourceIds.pack_list_item_unlock_message);
		}
	}

	/**
	 * Sentinel item whose pid -112 getItemViewType maps to the coming-soon row type 3.
	 */
	public static Pack comingSoonPack() {
		return new Pack(-112, "Coming Soon");
	}

	/**
	 * Sentinel item whose pid -111 getItemViewType maps to the subheader row type 1.
	 */
	public static Pack subHeaderPack() {
		return new Pack(-111, "Sub Header");
	}

	/**
	 * The -1 layout id is never inflated because getView is overridden, and viewResId is not read.
	 */
	public PackListAdapter(PacksFragment host, ArrayList data, int viewResId) {
		super(host.getContext(), -1, data);
		this.host = host;
		packs = data;
	}

	/**
	 * Fills a subheader row from the current pack type, which is looked up in the type list by
	 * Game.getTypeId().
	 */
	private void bindSubheader(SubheaderHolder holder){
		int tid = Game.getTypeId();
		PackType packType = Game.packTypesViewModel.getTypeList().get(tid);

		// The icon is loaded from the type's image URL only when the layout config enables
		// subheader icons, and is hidden otherwise.
		if (holder.icon != null) {
			if (LayoutConfig.hasPackSubheaderIcon()) {
				ImageLoader.getInstance().displayImage(packType.getImageUrl(), holder.icon);
				holder.icon.setVisibility(View.VISIBLE);	
			} else {
				holder.icon.setVisibility(View.GONE);
			}
		}

		if (holder.title != null)
			holder.title.setText(PacksFragment.typeTitle(tid));
		
		// The badge shows the type's pack count. The badge and the help icon open the badges
		// dialog only when badge support is on, and only while a host is still attached.
		if (holder.badge != null) {
			holder.badge.setText((PacksFragment.packsCountText(tid)));
			if (LayoutConfig.hasBadgeSupport())
				holder.badge.setOnClickListener(v -> {
					if(host!=null)
						AchievementDialogs.showBadgesDialog(host.getChildFragmentManager());

                });
		}
		
		if (holder.helpIcon != null && LayoutConfig.hasBadgeSupport()) {
			
			holder.helpIcon.setOnClickListener(v -> {
				if(host!=null)
					AchievementDialogs.showBadgesDialog(host.getChildFragmentManager());
			});
			
		}

	}

	/**
	 * Binds a pack row in three stages: fields common to every holder, then the part chosen by the
	 * holder's runtime class, then the download controls. Subheader and coming-soon rows never
	 * reach here, because getView handles them without calling this.
	 */
	private void bindPack(int position, PackHolder holder) {
		Pack pack = (Pack) this.getItem(position);
		if (pack == null) {
			return;
		}

		if (holder.thumbnail != null) {
			LogoImages.load(pack.getImageUrl(), holder.thumbnail, null);
		}
		if (holder.nameText != null) {
			holder.nameText.setText(pack.getName());
		}
		if (holder.newBadge != null) {
			// The "new" badge shows only for flagged packs that have no answers yet.
			holder.newBadge.setVisibility(pack.hasNewFlag() && pack.getAnswersCount() == 0 ? View.VISIBLE : View.GONE);
		}
		
		// When per-type colours are on, the background drawable is looked up by the name
		// "bg_packs_list_item_" plus the type colour. getIdentifier returns 0 when no such
		// drawable exists, which falls back to the default background.
		if (LayoutConfig.pack_types_colors_enabled) {
			Context cxt = this.getContext();
			// The colour of the bound row's type.
			String color = Game.packTypesViewModel.getColor(pack.getTid());

			int bgres = cxt.getResources().getIdentifier("bg_packs_list_item_" + color, "drawable", cxt.getPackageName());
			if (bgres <= 0) {
				bgres = DrawableIds.packs_list_item_bg;
			}
			
			// setBackgroundResource can replace the view's padding with the drawable's own, so the
			// padding is saved first and restored afterwards.
			int[] padding = { holder.root.getPaddingLeft(), holder.root.getPaddingTop(), holder.root.getPaddingRight(), holder.root.getPaddingBottom() };
			holder.root.setBackgroundResource(bgres);
			holder.root.setPadding(padding[0], padding[1], padding[2], padding[3]);				
		}

		int answers = pack.getAnswersCount();
		int count = pack.getLogosCount();

		if (holder instanceof DefaultPackHolder) {
			DefaultPackHolder viewHolder = (DefaultPackHolder) holder;

			// Integer percent of answered logos, truncated: 3 answers out of 8 gives 37.5, which
			// is stored as 37.
			int percent = (int) ((float) answers / count * 100);

			if (holder.countText != null) {
				holder.countText.setText((answers) + "/" + count);
			}
			if (viewHolder.percentText != null) {
				viewHolder.percentText.setText(percent + "%");
			}
			if (viewHolder.fillBar != null) {

				// The fill's width comes from its layout weight, which is set to the percent, with
				// a base width of zero.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, percent);
				viewHolder.fillBar.setLayoutParams(params);

				// A pack counts as complete once answers reach count, and then it gets the
				// completed fill drawable.
				if(answers >= count)
					viewHolder.fillBar.setBackgroundResource(DrawableIds.custom_progress_bar_bg_completed);
				else
					viewHolder.fillBar.setBackgroundResource(DrawableIds.custom_progress_bar_bg);

			}
			if (viewHolder.progressBar != null) {
				viewHolder.progressBar.setProgress(percent);
			}
		} else if (holder instanceof MultipleChoiceHolder) {
			MultipleChoiceHolder viewHolder = (MultipleChoiceHolder) holder;
			
			if (holder.countText != null) {
				// Shows the total number of questions, with "[object_plural]" filled in.
				holder.countText.setText(String.format(Locale.US,
						Strings.get(SecondaryResourceIds.pack_questions_count),
						count).replace("[object_plural]", Strings.get(SecondaryResourceIds.object_plural)));
			}
			if (MCGameData.isPackStartedAndInProgress(pack)) {
				if (viewHolder.progressText != null) {
					// Questions left: with count 10 and progress 7 this is 3, formatted with
					// pack_many_left; exactly 1 uses the singular pack_one_left string instead.
					int progress = count - MCGameData.getPackProgress(pack.getPid());
					String progressStr = (progress == 1) ? Strings.get(
									SecondaryResourceIds.pack_one_left).replace(
									"[object]",
									Strings.get(SecondaryResourceIds.object_singular))
							: String.format(Locale.US,
									Strings.get(SecondaryResourceIds.pack_many_left),
									progress).replace("[object_plural]", Strings.get(SecondaryResourceIds.object_plural));

					viewHolder.progressText.setVisibility(View.VISIBLE);
					viewHolder.progressText.setText(progressStr);
				}
			} else if (pack.isCompleted() && viewHolder.perfectIcon != null && viewHolder.retakeButton != null) {
				if (MCGameData.isPackPerfectScore(pack.getPid())) {
					viewHolder.perfectIcon.setVisibility(View.VISIBLE);
					viewHolder.retakeButton.setVisibility(View.GONE);
				} else {
					viewHolder.perfectIcon.setVisibility(View.GONE);
					viewHolder.retakeButton.setVisibility(View.VISIBLE);
					
					long availableIn = MCGameData.calcRetakeAvailableIn (pack.getPid());
					viewHolder.retakeButton.setText (Strings.get(SecondaryResourceIds.pack_retake));
					viewHolder.retakeButton.setAlpha (1f);
					
					// Records the row so the shared timer can refresh its button. Entries are
					// keyed by position; a recycled button is first unlinked from any other
					// position, and a recycled position is simply overwritten.
					if (retakeButtons != null) retakeButtons.values().remove (viewHolder.retakeButton);
					if (pendingPacks != null) pendingPacks.put (position, pack);
					if (retakeButtons != null) retakeButtons.put (position, viewHolder.retakeButton);

					// startRetakeTimer returns at once if a timer already exists, so all rows
					// share one timer.
					if (availableIn > 0)
						startRetakeTimer ();
				}
				
				if (viewHolder.scoreText != null) {
					// The score is clamped to 0..100 before it is formatted and coloured: a stored
					// 120 shows as 100, and -5 shows as 0.
					int score = Math.min(Math.max(MCGameData.getPackResult(pack.getPid()), 0), 100); 
					viewHolder.scoreText.setText (String.format(
							Locale.US,
							Strings.get(SecondaryResourceIds.pack_score),
							score));
					viewHolder.scoreText.setTextColor (AppUtils.scoreColor(score));
				}
				if (viewHolder.countText != null) {
					viewHolder.countText.setText("");
					// Replaces the question total set earlier with the answered and total counts.
					viewHolder.countText.setText (String.format(Locale.US, Strings.get(SecondaryResourceIds.pack_answers_count), answers, count));
				}
			}
		} else if (holder instanceof LockedPackHolder) {
			LockedPackHolder viewHolder = (LockedPackHolder) holder;

			if (holder.countText != null) {
				holder.countText.setText(answers + "/" + count);
			}
			if (viewHolder.unlockText != null) {
				String unlockMessage = pack.getUnlockMessage();
				// The unlock message is parsed as HTML so its markup is rendered.
				viewHolder.unlockText.setText(Html.fromHtml(unlockMessage));
			}
		}
		
		// Runs for every holder type, after the content binding.
		bindDownloadState(holder, pack);
	}

	/**
	 * Chooses the download controls for a pack. They are hidden when downloads are off, set to
	 * DOWNLOADED when the pack is stored, and set to DOWNLOADING with the tracker's progress when
	 * a tracker is found. Otherwise they are set to NOT_DOWNLOADED.
	 */
	private void bindDownloadState(PackHolder holder, final Pack pack) {
		if (host == null)
			return;
		
		if (!AppConfig.getInstance().isDownloadEnabled()) {
			setViewVisibility(holder.downloadProgress, View.GONE);
			setViewVisibility(holder.downloadButton, View.GONE);
            setViewVisibility(holder.cancelButton, View.GONE);
			return;
		}

		if (holder.downloadButton != null) {
			// The listener is set on every bind, so a recycled row starts the download of its
			// current pack.
			holder.downloadButton.setOnClickListener(v -> host.startDownload(pack));
		}
		
		if (PackDownloader.getInstance().isDownloaded(pack.getPid())) {
			showDownloadState(holder, DownloadState.DOWNLOADED);
			return;
		} else {
			ProgressTracker progressTracker = PackDownloader.getInstance().findTracker(pack.getPid(), 5);
			if (progressTracker != null) {
				applyDownloadState(holder, DownloadState.DOWNLOADING, progressTracker.getProgress());
			} else {
				showDownloadState(holder, DownloadState.NOT_DOWNLOADED);
			}
		}
	}

	/**
	 * Maps a pack to a row type. The checks run in order and the first match wins: sentinel pids
	 * first, then in-progress packs in multiple-choice mode, then completed, then locked, and 0
	 * for anything else. Every value must stay below getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		Pack pack = (Pack) getItem(position);
		
		if (pack.getPid() == -111) {
			return 1;
		} else if (pack.getPid() == -112) {
			return 3;
		} else if (ConfigManager.getInstance().isMultipleChoiceMode() && MCGameData.isPackStartedAndInProgress(pack)) {
			return 5;
		} else if (pack.isCompleted()) {
			return 4;
		} else if (pack.isLocked()) {
			return 2;
		}
		
		return 0;
	}
	
	@Override
	public int getCount() {
		return packs.size();
	}

	/**
	 * A layout is inflated only when no convertView is given, and its new holder is stored as the
	 * row's tag. Otherwise the tag is reused, since ListView hands back only views of the same
	 * type. The row is bound afterwards.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Context cxt = this.getContext();
		View row = convertView;
		int viewType = this.getItemViewType(position);
		LayoutInflater inflater = null;

		switch(viewType){
			case 1:
				SubheaderHolder sHolder;
				if(convertView==null){
					inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(PrimaryResourceIds.packs_list_subheader, parent, false);
					sHolder = new SubheaderHolder(row);
					row.setTag(sHolder);
				}
				else
					sHolder = (SubheaderHolder) convertView.getTag();

				bindSubheader(sHolder);
				break;

			case 2:
				LockedPackHolder lHolder;
				if(convertView==null){
					inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(PrimaryResourceIds.packs_list_item_locked, parent, false);
					lHolder = new LockedPackHolder(row);
					row.setTag(lHolder);
				}
				else
					lHolder = (LockedPackHolder) convertView.getTag();

				bindPack(position, lHolder);
				break;
			case 3:
				// Coming-soon content is static text, so a recycled row is returned unchanged.
				if (row!=null)
					break;

				inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(PrimaryResourceIds.packs_list_item_coming_soon, parent, false);
				LTextView textView = (LTextView) row.findViewById(ResourceIds.pack_list_item_text);
				String text = this.getContext().getResources().getString(SecondaryResourceIds.packs_more_soon)
						.replace("[pack_object_plural]", this.getContext().getResources().getString(SecondaryResourceIds.pack_object_plural));
				textView.setText(text);
				break;

			case 5:
				MultipleChoiceHolder mHolder;
				if(convertView==null){
					inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(PrimaryResourceIds.packs_list_item_in_progress_mc, parent, false);
					mHolder = new MultipleChoiceHolder(row);
					row.setTag(mHolder);
				}
				else
					mHolder = (MultipleChoiceHolder) convertView.getTag();

				bindPack(position, mHolder);
				break;

			case 4:
				PackHolder pHolder;
				if(convertView==null){
					inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Completed rows use the multiple-choice layout and holder in multiple-choice
					// mode, and the default ones otherwise.
					if (ConfigManager.getInstance().isMultipleChoiceMode()) {
						row = inflater.inflate(PrimaryResourceIds.packs_list_item_completed_mc, parent, false);
						pHolder = new MultipleChoiceHolder(row);
					} else {
						row = inflater.inflate(PrimaryResourceIds.packs_list_item_completed, parent, false);
						pHolder = new DefaultPackHolder(row);
					}
					row.setTag(pHolder);
				} else {
					// A recycled row keeps the holder class it was created with. Only a
					// MultipleChoiceHolder tag is taken as one; any other tag is cast to
					// DefaultPackHolder.
					if (ConfigManager.getInstance().isMultipleChoiceMode() && convertView.getTag() instanceof MultipleChoiceHolder) {
						pHolder = (MultipleChoiceHolder) convertView.getTag();
					} else {
						pHolder = (DefaultPackHolder) convertView.getTag();
					}
				}

				bindPack(position, pHolder);
				break;

			case 0:
				PackHolder holder;

				if(convertView==null){
					inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					if (ConfigManager.getInstance().isMultipleChoiceMode()) {
						row = inflater.inflate(PrimaryResourceIds.packs_list_item_mc, parent, false);
						holder = new MultipleChoiceHolder(row);
					} else {

						// The layout config picks between the progress-bar layout and the plain
						// default layout; both use DefaultPackHolder.
						if(LayoutConfig.isPacksItemDefaultWithProgressbar()) {
							row = inflater.inflate(PrimaryResourceIds.packs_list_item_progressbar, parent, false);
						} else{
							row = inflater.inflate(PrimaryResourceIds.packs_list_item, parent, false);
						}

						holder = new DefaultPackHolder(row);
					}
					row.setTag(holder);

				} else {
					if (ConfigManager.getInstance().isMultipleChoiceMode())
						holder = (MultipleChoiceHolder) convertView.getTag();
					else
						holder = (DefaultPackHolder) convertView.getTag();
				}

				bindPack(position, holder);
				break;

		}

		return row;
	}

	/**
	 * Must exceed every value getItemViewType returns, which run from 0 to 5.
	 */
	@Override
	public int getViewTypeCount() {
		// Pack types: default, subheader, locked, coming_soon, completed, in_progress
		return 6;
	}

	/**
	 * When the more-soon message is enabled, the last position cannot be selected; otherwise every
	 * row can.
	 */
	@Override
	public boolean isEnabled(int position) {
		return !ConfigManager.getInstance().isPacksMoreSoonMessageEnabled() || position != getCount() - 1;
	}

	/**
	 * After this call the timer no longer fires, and download binding and badge clicks skip their
	 * host work.
	 */
	public void release() {
		if (retakeTimer != null) retakeTimer.cancel();
		host = null;
	}

	/**
	 * Sets visibility while tolerating views that a layout does not have.
	 */
	void setViewVisibility(View view, int visibility) {
		if (view != null)
			view.setVisibility(visibility);
	}

	/**
	 * Same as applyDownloadState with a progress of 0.
	 */
	public void showDownloadState(PackHolder holder, DownloadState state) {
		this.applyDownloadState(holder, state, 0);
	}

	/**
	 * NOT_DOWNLOADED and ERROR show only the download button. DOWNLOADING shows only the progress
	 * bar, on a 0..100 scale. DOWNLOADED shows only the view held as cancelButton.
	 */
	public void applyDownloadState(PackHolder holder, DownloadState state, int progress) {
		switch (state) {
			case NOT_DOWNLOADED:
			case ERROR:
				setViewVisibility(holder.downloadButton, View.VISIBLE);
				setViewVisibility(holder.downloadProgress, View.GONE);
                setViewVisibility(holder.cancelButton, View.GONE);
				break;
			case DOWNLOADING:
                setViewVisibility(holder.downloadButton, View.GONE);
				setViewVisibility(holder.downloadProgress, View.VISIBLE);
                setViewVisibility(holder.cancelButton, View.GONE);
				if (holder.downloadProgress != null) {
					holder.downloadProgress.setProgress(progress);
					holder.downloadProgress.setMax(100);
				}
				break;
            case DOWNLOADED:
                setViewVisibility(holder.downloadButton, View.GONE);
                setViewVisibility(holder.downloadProgress, View.GONE);
                setViewVisibility(holder.cancelButton, View.VISIBLE);
                break;
		}
	}

	/**
	 * Visits each recorded position that still has a button and shows the retake label at full
	 * opacity. The exception is a retake that is still waiting while isSlow is true, where the
	 * button shows the remaining time from formatClockTime instead.
	 */
	private void refreshRetakeButtons (boolean isSlow) {
		for (Object entry : pendingPacks.entrySet()) {
			Button btnRetake = (Button) (retakeButtons != null ? retakeButtons.get(((Map.Entry)entry).getKey()) : null);
			if (btnRetake != null) {
				long availableIn = MCGameData.calcRetakeAvailableIn (((Pack) ((Map.Entry)entry).getValue()).getPid());
				if (availableIn > 0) {
					btnRetake.setAlpha (1f);
					if (isSlow) 
						btnRetake.setText (AppUtils.formatClockTime(availableIn));
					else 
						btnRetake.setText (Strings.get(SecondaryResourceIds.pack_retake));
				} else {
					btnRetake.setAlpha (1f);
					btnRetake.setText (Strings.get(SecondaryResourceIds.pack_retake));
				}
			}
		}
	}

	/**
	 * Creates the shared timer only once. Each onFinish advances tickCount and restarts the same
	 * timer, which gives one refresh per second until release() cancels it.
	 */
	private void startRetakeTimer () {
		if (retakeTimer != null) return;
		
		retakeTimer = new android.os.CountDownTimer (1000, 1000) {
			
			@Override
			public void onTick(long arg0) {}
			
			@Override
			public void onFinish() {
				// tickCount runs 1,2,3,4,5,6,0 over seven rounds, so isSlow is false at 1 and 0
				// and true from 2 to 6. In each cycle a waiting button shows its countdown for
				// five seconds and the label for two.
				if (++tickCount == 7) 
					tickCount = 0;
				refreshRetakeButtons (tickCount >= 2);
				this.start();
			}
		}.start();
	}
}
