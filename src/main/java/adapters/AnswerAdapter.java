/*
 * Shows a logo's answer choices as a list of fixed-size rows: the logo's options plus its name,
 * shuffled. The LogoViewHolder passed in supplies the context, receives the tapped answer, and is
 * told when the rows have settled. A first tap locks the choice. showResult or showDislikeResult
 * then set the colouring flags and rebind. When like/dislike is enabled they also clear wrong rows
 * through delayed Handler posts and pad the list back to its original count with filler rows.
 * startCountdown removes options early in a seeded order, and release drops the listeners and any
 * pending posts.
 */
package adapters;

import app.context.ColorIds;
import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.core2.AppState;
import app.core2.AppUtils;
import app.config.AppConfig;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.utils.views.LTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class AnswerAdapter extends RecyclerView.Adapter {

	/**
	 * Static, so each constructor's setting applies to every instance; it sets both the row-move
	 * animation length and the extra wait before relayout.
	 */
	private static int animDuration = 1000;

	/**
	 * Row count the list is padded back to after wrong rows are removed: every option plus the
	 * logo name.
	 */
	private int targetItemCount;

	private ArrayList<String> displayedAnswers = new ArrayList<>();
	/**
	 * Removal order for startCountdown; it holds only the options, never the logo name, so the
	 * countdown never picks the name's row.
	 */
	private ArrayList<String> pendingAnswers = new ArrayList<>();
	private int itemWidth;
	private int itemHeight;
	private Context context;
	private AnswerSelectListener selectListener;
	private LayoutListener layoutListener;
	private Logo logo;
	/**
	 * bindAnswer uses this to choose the correct or the wrong background for the selected row.
	 */
	private boolean revealed;
	private boolean answered;
	/**
	 * Row the user tapped, or the correct row after markAnswered; removeWrongAnswers keeps this
	 * row and shifts the index as earlier rows disappear.
	 */
	private int selectedPosition;
	private RecyclerView recyclerView;
	/**
	 * Once showResult sets this, nothing in this class clears it.
	 */
	private boolean highlightCorrect;
	private Handler handler;

	public AnswerAdapter(LogoViewHolder view, Logo logo, int actualItemHeight) {
        this.context = view.activity;
        this.selectListener = view;
        this.layoutListener = view;
        this.logo = logo;
        this.handler = new Handler();

		boolean isReserved = AppState.isReserved();

		// Zero duration in debug or reserved state makes row moves instant and shortens the
		// relayout wait to 200 ms.
		if (ConfigManager.getInstance().isDebug() || isReserved) {
			animDuration = 0;
		} else {
			animDuration = 1000;
		}
		// e.g. a 1080-pixel-wide screen gives 810-pixel rows.
		itemWidth = (int) (AppConfig.getInstance().getScreenWidth() * 0.75f);
		itemHeight = actualItemHeight;
		// e.g. three options give four rows.
		targetItemCount = this.logo.getAnswerOptions().size() + 1;
		pendingAnswers = copyStrings(this.logo.getAnswerOptions());
		displayedAnswers = copyStrings(this.logo.getAnswerOptions());
		displayedAnswers.add(logo.getName());


		// The displayed order differs on every construction. Seeding the pending order with the
		// pack's retake count makes the countdown remove options in the same order for the same
		// retake count.
		int packSeed = MCGameData.getPackRetakes(logo.getPid());
		Collections.shuffle(displayedAnswers);
		Collections.shuffle(pendingAnswers, new Random(packSeed));
	}

	public static ArrayList<String> copyStrings(ArrayList<String> original) {
		ArrayList<String> copy = new ArrayList<String>(original.size());
		for (String item : original) {
			copy.add(item);
		}
		return copy;
	}

	/**
	 * Returns the current row of the next pending option. Returns -1 when at most one row is left
	 * or nothing is pending. indexOf also yields -1 if that option's row is already gone.
	 */
	private int pickNextAnswerIndex() {
		if (displayedAnswers.size() <= 1) {
			return -1;
		}
		if (pendingAnswers.size() > 0) {
			String pick = pendingAnswers.remove(0);
			int index = displayedAnswers.indexOf(pick);
			return index;
		}
		return -1;
	}

	private void removeWrongAnswers(final boolean animate) {

		// The 200 ms wait lets the rebind from showResult or showDislikeResult land before rows
		// start moving.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				boolean addingDummyAnswer = false;

				// Takes the first row that is neither selected nor the logo name, repeating until
				// only those remain; e.g. rows [A, name, B, C] with B selected lose A, then C,
				// leaving [name, B].
				int index = findRemovableIndex();
				while (index >= 0) {
					if (index < displayedAnswers.size()) {
						displayedAnswers.remove(index);
						notifyItemRemoved(index);
						// Rebinds all remaining rows because each click listener captured its
						// position at bind time.
						notifyItemRangeChanged(0, displayedAnswers.size());

						// Keeps selectedPosition on the same answer; in the example above B moves
						// from index 2 to 1.
						if (selectedPosition > index) {
							selectedPosition--;
						}
						addingDummyAnswer = true;
					}
					index = findRemovableIndex();
				}

				// Filler rows restore the original height; with four target rows and two left, two
				// are appended, and bindAnswer hides them after answering when like/dislike is
				// enabled.
				while (displayedAnswers.size() < targetItemCount) {
					int position = displayedAnswers.size();
					displayedAnswers.add("Dummy Answer Option");
					notifyItemInserted(position);
				}

				// Relayout the options layout
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs after animDuration + 200 ms when rows were removed, so moves have
						// finished; otherwise after 200 ms.
						recyclerView.requestLayout();
						if (layoutListener != null) {
							layoutListener.onLayoutReady(animate);
						}
					}
				}, (addingDummyAnswer ? animDuration : 0) + 200);
			}
		}, 200);

	}

	private void removeNextAnswer() {
		// Rebinds only the rows from the removed index down, since earlier positions are
		// unchanged.
		int index = pickNextAnswerIndex();
		if (index >= 0) {
			if (index < displayedAnswers.size()) {
				String next = displayedAnswers.get(index);
				displayedAnswers.remove(index);
				notifyItemRemoved(index);
				notifyItemRangeChanged(index, displayedAnswers.size() - index);
			}
		}
	}

	/**
	 * Moves the selection onto the correct row with revealed set, so bindAnswer draws it with the
	 * correct background.
	 */
	public void markAnswered() {
		answered = true;
		revealed = true;
		selectedPosition = getCorrectIndex();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return displayedAnswers.size();
	}

	public void startCountdown(int time) {

		// Rows already gone count as elapsed, so repeated calls remove only the difference; e.g.
		// four rows, time 3, one row gone gives diff 2.
		int answerSize = logo.getAnswerOptions().size() + 1;
		int remaining = displayedAnswers.size();
		int elapsed = answerSize - remaining;
		int diff = time - elapsed;

		// diff is treated as seconds here.
		int timeInMs = diff * 1000;

		// Each pass removes at most one row; passes where pickNextAnswerIndex returns -1 remove
		// nothing.
		for (int a = 0; a < diff; a++) {
			removeNextAnswer();
		}

		// The tick interval equals the total, so only onFinish matters, relaying out once the time
		// is up.
		new CountDownTimer(timeInMs, timeInMs) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				// Relayout the options layout
				recyclerView.requestLayout();
			}
		}.start();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
		// Additions and changes appear at once while moves use animDuration, so surviving rows
		// slide into the gaps.
		recyclerView.getItemAnimator().setAddDuration(0L);
		this.recyclerView.getItemAnimator().setChangeDuration(0L);
		this.recyclerView.getItemAnimator().setMoveDuration(animDuration);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
		bindAnswer((AnswerViewHolder) holder, i);
	}

	/**
	 * -1 when the logo name is not in the list.
	 */
	public int getCorrectIndex() {
		return displayedAnswers.indexOf(logo.getName());
	}

	/**
	 * Scans from the top, so removable rows go in list order.
	 */
	public int findRemovableIndex() {
		for (int i = 0; i < displayedAnswers.size(); i ++) {
			if (i != selectedPosition) {
				if (!displayedAnswers.get(i).equals(logo.getName())) {
					return i;
				}
			}
		}
		return -1;
	}

	public void bindAnswer(AnswerViewHolder holder, final int i) {
		// Visibility is reset first because a recycled view may have been hidden as a filler row.
		holder.itemView.setVisibility(View.VISIBLE);
		holder.answerText.setVisibility(View.VISIBLE);
		holder.answerText.setText(displayedAnswers.get(i).trim());

		if (context != null) {
			// The answered selection takes priority over highlighting; revealed then picks the
			// correct or the wrong background.
			if (answered && selectedPosition == i) {
				int color = ContextCompat.getColor(context, ColorIds.SELECTED_TEXT);
				holder.answerText.setTextColor(color);
				if (revealed) {
					AppUtils.setBackgroundKeepPadding(holder.answerText, DrawableIds.CORRECT_BACKGROUND);
				} else {
					AppUtils.setBackgroundKeepPadding(holder.answerText, DrawableIds.WRONG_BACKGROUND);
				}
				if (holder.answerText instanceof LTextView) {
					((LTextView) holder.answerText).setPaddingEnabled(false);
				}
			} else if (highlightCorrect && getCorrectIndex() == i) {
				// Reached for the correct row when highlighting is on and that row is not the
				// answered selection.
				int color = ContextCompat.getColor(this.context, ColorIds.HIGHLIGHT_TEXT);
				holder.answerText.setTextColor(color);
				AppUtils.setBackgroundKeepPadding(holder.answerText, DrawableIds.CORRECT_BACKGROUND);
				if (holder.answerText instanceof LTextView) {
					((LTextView) holder.answerText).setPaddingEnabled(false);
				}
			} else {
				// Filler rows turn invisible but keep their space, only after answering with
				// like/dislike enabled.
				if (answered) {
					if (ConfigManager.getInstance().isLikeDislikeEnabled()) {
						if (displayedAnswers.get(i).equals("Dummy Answer Option")) {
							holder.itemView.setVisibility(View.INVISIBLE);
						}
					}
				}

				int color = ContextCompat.getColor(this.context, ColorIds.DEFAULT_TEXT);
				holder.answerText.setTextColor(color);
				AppUtils.setBackgroundKeepPadding(holder.answerText, DrawableIds.DEFAULT_BACKGROUND);
			}
		}

		// Only the first tap counts: it records i as the selection and sends the row's shown,
		// trimmed text.
		holder.answerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!answered) {
					answered = true;
					selectedPosition = i;
					if (selectListener != null) {
						selectListener.onAnswerSelected(((TextView)v).getText().toString());
					}
				}
			}
		});
	}

	/**
	 * Setting revealed colours the selected row as correct. Wrong rows are removed only when
	 * like/dislike is on and the correct-answer dialog is off.
	 */
	public void showDislikeResult() {
		revealed = true;
		notifyDataSetChanged();
		if (!ConfigManager.getInstance().isLikeDislikeEnabled() || ConfigManager.getInstance().isShowCorrectAnswerDialog()) {
			// Do nothing
		} else {
			removeWrongAnswers(true);
		}
	}

	public interface LayoutListener {
	    void onLayoutReady(boolean animate);
    }

	public interface AnswerSelectListener {
		void onAnswerSelected(String answer);
	}

	@Override
	public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(PrimaryResourceIds.ANSWER_ITEM, parent, false);
		return new AnswerViewHolder(view, this);
	}

	public void release() {
        selectListener = null;
        layoutListener = null;
        if (handler != null) {
            // A null token removes every pending post, including the delayed removal and relayout
            // runnables.
            handler.removeCallbacksAndMessages(null);
        }
	}

	/**
	 * Clearing revealed colours the selected row as wrong.
	 */
	public void showResult(String answer) {
		revealed = false;

		int retakes = MCGameData.getPackRetakes(logo.getPid());
		// Highlighting begins once the pack's retake count reaches the configured minimum.
		if (retakes >= ConfigManager.getInstance().getHighlightCorrectAnswerMinRetakes()) {
			highlightCorrect = true;
		}

		notifyDataSetChanged();
		if (ConfigManager.getInstance().isLikeDislikeEnabled()) {
			removeWrongAnswers(false);
		}
	}

	public static class AnswerViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout answerContainer;
		public TextView answerText;

		public AnswerViewHolder(View view, AnswerAdapter adapter) {
			super(view);
			answerContainer = (LinearLayout) view.findViewById(ResourceIds.ANSWER_CONTAINER);
			answerText = (TextView) view.findViewById(ResourceIds.ANSWER_TEXT);

			ViewGroup.MarginLayoutParams containerLP = (RecyclerView.LayoutParams) answerContainer.getLayoutParams();
			LinearLayout.LayoutParams textLP = (LinearLayout.LayoutParams) answerText.getLayoutParams();


			// Gives every row the adapter's width and height, with the container matching the text
			// height.
			int w = adapter.itemWidth;
			int h = adapter.itemHeight;

			textLP.width = w;
			textLP.height = h;

			containerLP.height = h;
		}
	}



}
