/*
 * Builds an answer-guessing keyboard for one logo. It has an answer area with one slot per
 * character of the uppercased name, and a pool of letter keys made from the name's letters and
 * digits plus seeded random alphabet letters. The constructor only derives word data. attachTo
 * must run next: it computes key sizes from the screen width, then lays out keyboard keys in
 * fixed-size rows and answer slots grouped by word and wrapped by measured width. Keys are given
 * this helper when created, and answer changes reach the registered KeyboardListener objects.
 * release drops the views, lists and activity.
 */
package app.core;

import app.core2.Strings;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.keyboard.AnswerKey;
import com.telvevel.logocore.models.keyboard.KeyDimensions;
import com.telvevel.logocore.models.keyboard.KeyboardKey;
import com.telvevel.logocore.models.types.Logo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import app.context.AltResourceIds;
import app.context.ResourceIds;
import app.core2.CrashReporter;
import app.config.AppConfig;
import app.session.Session;

public class KeyboardHelper {
	
	/**
	 * Callbacks fired by notifyListeners: onAnswerChanged on each call, then onAnswerComplete as
	 * well when every answer slot is filled. setHintText fires only onAnswerComplete.
	 */
	public static interface KeyboardListener {
		
		public void onAnswerChanged(String val);
		public void onAnswerComplete(String val);
		
	}
	
	public static int BASE_ID = 10001;
	
	private Activity activity;
	/**
	 * word is the logo name uppercased with the language's locale. filteredWord keeps only its
	 * alphabet characters and ASCII digits, and these become the keyboard's guaranteed keys.
	 */
	private String word, filteredWord, langId, currentHint;
	
	private boolean noShuffle = false;
	/**
	 * longestWord is the length of the longest space-separated part of word, used to cap answer
	 * key width.
	 */
	private int wordLength, filteredLength, longestWord;
	
	/**
	 * Set by computeSizes: keysPerRow = totalKeys / rowCount, and extraKeys = totalKeys -
	 * filteredLength filler keys.
	 */
	private int rowCount, keysPerRow, totalKeys, extraKeys;
	public KeyDimensions answerDims;
	private KeyDimensions punctDims, keyDims;
	private int rowPadding, rowBottomPadding;
	
	private LinearLayout answerView, keyboardView;
	
	public ArrayList<AnswerKey> answerKeys;
	/**
	 * One KeyRow per space-separated word, each holding that word's non-space AnswerKeys in order.
	 */
	private ArrayList<ArrayList> answerRows;
	private ArrayList<KeyboardKey> keyboardKeys;
	
	public static class KeyRow extends ArrayList {

		private static final long serialVersionUID = 1L;
		
	}
	
	/**
	 * Raw list, so every element must be a KeyboardListener, because the notification loops cast
	 * to it.
	 */
	public ArrayList listeners;
	
	private View rootView;
	public Session settings;
	
	/**
	 * Set true by animateKeysIn and reset to false only by attachTo.
	 */
	public boolean animating;
	
	/**
	 * Uppercasing uses the language's own Locale, so case mapping follows that language (for
	 * Turkish, 'i' becomes a dotted capital). The lengths are taken once here and reused by
	 * computeSizes on every attachTo.
	 */
	public KeyboardHelper(Activity activity, Logo logo) {
		this.activity = activity;
		
		langId = logo.getLang();
		settings = AppConfig.getInstance().getSession();
		
		Locale l = new Locale(langId);
		word = logo.getName().toUpperCase( l );
		wordLength = word.length();
		filteredWord = filterAlphabet(word, langId);
		filteredLength = filteredWord.length();
		
		longestWord = longestWordLength(word);
		
		listeners = new ArrayList();
	}
	
	/**
	 * Creates one AnswerKey per character of word, spaces and punctuation included, then groups
	 * and lays them out. Each call replaces answerKeys with new objects, so references to earlier
	 * AnswerKeys go stale.
	 */
	private void buildAnswerKeys() {
		LinearLayout row = getAnswerView();
		
		clearAnswerRow(row);
		
		char[] chars = word.toCharArray();
		answerKeys = new ArrayList(chars.length);
		
		for (int i=0; i<chars.length; i++) { 
			AnswerKey k = new AnswerKey(row.getContext(), i, chars[i], this);
			answerKeys.add(k);
		}
		
		// group the keys into the answer's words
		groupAnswerWords();
		
		layoutAnswerRows(row, answerRows);
		
	}
	
	/**
	 * Splits answerKeys at space keys and drops the spaces themselves. Runs of spaces or a leading
	 * space never create an empty group: "NEW  YORK" gives [N,E,W] and [Y,O,R,K].
	 */
	private void groupAnswerWords() {
		answerRows = new ArrayList();
		
		KeyRow keys = new KeyRow();
		
		for (Iterator it = answerKeys.iterator(); it.hasNext();) {
			AnswerKey k = (AnswerKey) it.next();
			
			if (k.isSpace) {
				if (keys.size() > 0) {
					answerRows.add(keys);
                    keys = new KeyRow();
				}
			} else {
				keys.add(k);
			}
		}
		
		if (keys.size() > 0) {
            answerRows.add(keys);
		}
		
	}
	
	/**
	 * Greedy line wrapping: each word group becomes a RelativeLayout of chained keys, is measured,
	 * and its width is added to the running line width. When the sum passes the screen width, the
	 * pending groups are flushed as one line and the current group starts the next. With width
	 * 1080, groups of 500, 400 and 300 give lines [500,400] and [300].
	 */
	private void layoutAnswerRows( LinearLayout parent, ArrayList rows ) {
		
		if (getActivity() == null) { return; }
		
		int totalWidth = AppConfig.getInstance().getScreenWidth();
		int currentRowWidth = 0;
		
		// row for rows
		LinearLayout rowRow = new LinearLayout(parent.getContext());
		rowRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rowRow.setOrientation(LinearLayout.HORIZONTAL);
		rowRow.setBaselineAligned(false);
		rowRow.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		rowRow.setPadding(0, 0, 0, rowBottomPadding );
		
		ArrayList currentRow = new ArrayList();
		
		// Half the padding goes on each side of a group, so neighbouring groups are a full
		// rowPadding apart.
		int hp = rowPadding/2;
		
		for (Iterator it = rows.iterator(); it.hasNext();) {
			KeyRow keys = (KeyRow) it.next();
			
			RelativeLayout rl = new RelativeLayout(parent.getContext());
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
			rl.setPadding(hp, 0, hp, 0);
			rl.setLayoutParams(rowParams);

			// We need to reverse the keys in RTL scenario
			if (Game.languages.getLanguageById(langId).isRTL()) {
				Collections.reverse(keys);
			}

			AnswerKey lastKey = null;
			
			for (Iterator it1 = keys.iterator(); it1.hasNext();) {
				AnswerKey k = (AnswerKey) it1.next();
				
				KeyDimensions dim = (k.isPunc) ? punctDims : answerDims;
				RelativeLayout.LayoutParams lp = dim.toLayoutParams();
				
				// Each later key is placed RIGHT_OF the previous key's view id, so the key views
				// need distinct ids.
				if (lastKey == null) {
					// first key in the row
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else {
					lp.addRule(RelativeLayout.RIGHT_OF, lastKey.view.getId());
				}
				
				// add extra horizontal margins to this key
				lp.setMargins(dim.spacing_h/2, 0, dim.spacing_h/2, 0);
				
				k.view.setLayoutParams(lp);
				rl.addView(k.view);
				
				lastKey = k;
			}
			
			// measure
			rl.measure(0, 0);
			int rowW = rl.getMeasuredWidth();
			currentRowWidth += rowW;
			
			// too large, add this row
			if (currentRowWidth > totalWidth) {

				// -- rows
				// reorder the rows in the RTL scenario
				if (Game.languages.getLanguageById(langId).isRTL()) {
					Collections.reverse(currentRow);
				}

				for (Iterator it1 = currentRow.iterator(); it1.hasNext();) {
					rowRow.addView((RelativeLayout) it1.next());
				}
				
				currentRow.clear();
				
				// When the very first group already overflows, currentRow was empty, so the empty
				// line is not added.
				if (rowRow.getChildCount() > 0) {
					parent.addView(rowRow);
				}
				
				rowRow = new LinearLayout(parent.getContext());
				rowRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				rowRow.setOrientation(LinearLayout.HORIZONTAL);
				rowRow.setBaselineAligned(false);
				rowRow.setGravity(Gravity.CENTER_HORIZONTAL);
				rowRow.setPadding(0, 0, 0, rowBottomPadding );
				
				currentRow.add(rl);
				currentRowWidth = rowW;
			} else {
				currentRow.add(rl);
			}
			
		}

		if (currentRow.size() > 0) {

			// reorder the rows in the RTL scenario
			if (Game.languages.getLanguageById(langId).isRTL()) {
				Collections.reverse(currentRow);
			}

			for (Iterator it1 = currentRow.iterator(); it1.hasNext();) {
				rowRow.addView((RelativeLayout) it1.next());
			}
		}
		
		if (rowRow.getChildCount() > 0) {
			parent.addView(rowRow);
		}
	}
	
	/**
	 * Walks keyboardKeys in order, closing a row every keysPerRow keys; a shorter last row is
	 * added only if it has keys. For example, 14 keys at 7 per row give two rows, while 30 keys at
	 * 9 per row give rows of 9, 9, 9 and 3.
	 */
	private void layoutKeyRows(LinearLayout parent, ArrayList keys) {
		
		if (getActivity() == null || keyboardKeys.size() == 0) { return; }

		LinearLayout rowRow = new LinearLayout(parent.getContext());
		rowRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rowRow.setOrientation(LinearLayout.HORIZONTAL);
		rowRow.setBaselineAligned(false);
		rowRow.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		
		// This local shadows the rowCount field, which is not changed here.
		int rowCount = 0; // tracks when we've exceeded the desired per-row count
		
		for (int i=0; i<keyboardKeys.size(); i++) {
			KeyboardKey k = keyboardKeys.get(i);
			k.view.setLayoutParams(keyDims.toLayoutParams());
			
			rowRow.addView(k.view);
			rowCount++;
			
			if (rowCount >= keysPerRow) {
				parent.addView(rowRow);
				rowRow = new LinearLayout(parent.getContext());
				rowRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				rowRow.setOrientation(LinearLayout.HORIZONTAL);
				rowRow.setBaselineAligned(false);
				rowRow.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
                rowCount = 0;
			}
		}
		
		if (rowCount > 0) {
			parent.addView(rowRow);
		}
	}
	
	/**
	 * Needs computeSizes first, since totalKeys, extraKeys and keyDims all come from it. Keys are
	 * added as the filtered characters, then the fillers, then the whole list is shuffled unless
	 * noShuffle is set.
	 */
	private void buildKeyboardKeys() {
		LinearLayout row = this.keyboardView;
		
		char[] chars = filteredWord.toCharArray();
		
		keyboardKeys = new ArrayList(totalKeys);
		
		for (char c: chars) { 
			KeyboardKey k  = new KeyboardKey(row.getContext(), c, this);
			keyboardKeys.add(k);
		}
		
		// add random chars, using the word.hashCode() as the random seed
		Random r = new Random(word.hashCode());
		for (int i=0; i<extraKeys; i++) {
			char c = randomChar(r);
			
			KeyboardKey k  = new KeyboardKey(row.getContext(), c, this);
			keyboardKeys.add(k);
		}
		
		if (!noShuffle) {
			Collections.shuffle(keyboardKeys);
		}
		
		layoutKeyRows(row, keyboardKeys);
		
	}
	
	/**
	 * Answer width is a percent of screen width picked by name length, then capped at
	 * 100/(longestWord+1) so the longest word fits one line. On a 1080 px screen, a 12-character
	 * name with a 6-letter longest word gets 9% (the cap is 14). That gives width 97 and height
	 * 106; spacing 4 brings width to 93, and punctuation width is 46. spacing_h is then reset to
	 * 9, rowPadding is 62 and rowBottomPadding is 15.
	 */
	private void computeSizes(int wordLength, int filteredLength, int longestWord) {
		
		int totalWidth = AppConfig.getInstance().getScreenWidth();
		
		int answerPercent;
		float answerSizeDiff = 1.1f;
		
		if (wordLength <= 7) {
			answerPercent = 12;
		} else if (wordLength <= 9) {
			answerPercent = 10;
		} else if (wordLength <= 20) {
			answerPercent = 9;
		} else if (wordLength <= 25) {
			answerPercent = 8;
			answerSizeDiff = 1.0f;
		} else {
			answerPercent = 7;
			answerSizeDiff = 1.0f;
		}
		
		// check for longest word
		int possibleP = 100/(longestWord+1);
		if (answerPercent >= possibleP) {
			answerPercent = possibleP;
		}
		
		answerDims = new KeyDimensions();
		answerDims.width = (int) (answerPercent / 100.0 * totalWidth);
		answerDims.height = (int) (answerDims.width * answerSizeDiff);
		
		Strings.getDimension(AltResourceIds.answer_key_text_size);
		// Scales the base text size by answerPercent/11 and rounds up, so 11% keeps the base size
		// and 9% uses about 0.82 of it.
		answerDims.text_size = (int) Math.ceil( (answerPercent / 11f) * Strings.getDimension(AltResourceIds.answer_key_text_size) );
		answerDims.width -= (answerDims.spacing_h=(int) (answerDims.width * 0.05));
		
		punctDims = new KeyDimensions();
		punctDims.width = answerDims.width/2;
		punctDims.height = answerDims.height;
		
		answerDims.spacing_h = (int) (answerDims.width * 0.1);
		
		rowPadding = (int) (answerDims.width * 0.67);
		rowBottomPadding = (int) (answerDims.height * 0.15);
		
		int keyPercent;
		float keySizeDiff = 1.05f;
		
		// create a target char count
		if (filteredLength <= 16) {
			rowCount = 2;
			
			int perRow = 5;
			if (filteredLength % 2 == 0) {
				perRow = 4;
			}
			
			totalKeys = Math.max(8, filteredLength + perRow);	
			totalKeys = Math.min(totalKeys, 18);
		}
		else {
			// Longer names use three rows of flatter keys. The count rounds up to the next
			// multiple of 3, adding a full 3 when it already is one, capped at 27: 20 letters give
			// 21 keys and 21 give 24. Above 27 letters, extraKeys goes negative.
			rowCount = 3;
			keySizeDiff = 0.9f;
			
			totalKeys = Math.min(27, filteredLength + (3 - (filteredLength % 3)) );
		}
		
		keysPerRow = totalKeys / rowCount;
		
		// Wider rows get narrower keys. For example, 7 per row on two rows gives 13%, which is 140
		// px wide and 147 px high on a 1080 px screen.
		switch (keysPerRow) {
			case 7:
				if (rowCount == 2) {
					keyPercent = 13;
				} else {
					keyPercent = 12;
				}
				break;
			case 8:
				keyPercent = 12;
				break;
			case 9:
				keyPercent = 11;
				break;
			default:
				if (rowCount == 2) {
					keyPercent = 14;
				} else {
					keyPercent = 13;
				}
		}
		
		
		keyDims = new KeyDimensions();
		keyDims.width = (int) (totalWidth * (keyPercent / 100.0));
		keyDims.height = (int) (keyDims.width * keySizeDiff);
		keyDims.text_size = (int) Math.ceil( (keyPercent / 11f) * Strings.getDimension(AltResourceIds.keyboard_key_text_size) );
		keyDims.margin_h = 0;
		keyDims.margin_v = 0;
		
		extraKeys = totalKeys - filteredLength;

	}
	
	/**
	 * Resets the current AnswerKeys' values before removing the container's views, and returns
	 * early when the container is missing or empty. Any exception is printed and swallowed.
	 */
	private void clearAnswerRow(LinearLayout container) {
		if (container == null || container.getChildCount() <= 0) { return; }
		try {
			for (Iterator it = answerKeys.iterator(); it.hasNext();) {
				AnswerKey k = (AnswerKey) it.next();
				k.clearVal();
			}
			
			container.removeViews(0, container.getChildCount());
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 after a Crashlytics report when the answer view has not been looked up yet.
	 */
	private int answerChildCount() {
		try {
			LinearLayout answerContainer = getAnswerView();
			return answerContainer.getChildCount();
		} catch (NullPointerException e) {
			FirebaseCrashlytics.getInstance().recordException(new NullPointerException("answer_view is null"));
			return 0;
		}
	}
	
	private int keyboardChildCount() {
		try {
			LinearLayout keyboardContainer = getKeyboardView();
			return keyboardContainer.getChildCount();	
		} catch (NullPointerException e) {
			FirebaseCrashlytics.getInstance().recordException(new NullPointerException( "keyboard_view is null" ));
			return 0;
		}
	}
	
	/**
	 * Keeps characters found in the language's alphabet or in '0' to '9', in order. With an A to Z
	 * alphabet, "R2-D2" gives "R2D2".
	 */
	private static String filterAlphabet(String word, String langId) {
		char[] chars = word.toCharArray();
		String wordAlpha = "";
		
		for (char c: chars) { 
			if (isInAlphabet(c, langId)) {
				wordAlpha += c;
			}
		}
		
		return wordAlpha;
	}
	
	/**
	 * Draws a uniform index into the alphabet string, so the sequence of letters depends only on
	 * the seed.
	 */
	private char randomChar(Random r) {
		String alphabet = Game.languages.getLanguageById(langId).getAlphbet();
		int rInt = r.nextInt(alphabet.length());
		
		return alphabet.charAt(rInt);
	}
	
	
	private static boolean isInAlphabet(char c, String langId) {
		return Game.languages.getLanguageById(langId).getAlphbet().indexOf(c) != -1 || (c >= '0' && c <= '9');
	}

	/**
	 * Splits on single spaces and counts every character, punctuation included. "ST. LOUIS" gives
	 * 5, and an empty name gives 0.
	 */
	private static int longestWordLength(String word) {
		
		String[] words = word.split(" ");
		int longer = 0;
		for (String w: words) {
			int len = w.length();
			if (longer < len) {
				longer = len;
			}
		}
		return longer;
	}
	
	public boolean isSpace(char c) {
		return c == ' ';
	}
	
	public boolean isDash(char c) {
		return c == '-';
	}
	
	/**
	 * Covers ASCII punctuation except '%' and '_'; the space is handled by isSpace.
	 */
	public boolean isPunctuation(char c) {
		switch (c) {
		case '!':
			return true;
		case '"':
			return true;
		case '#':
			return true;
		case '$':
			return true;
		case '&':
			return true;
		case '\'':
			return true;
		case '(':
			return true;
		case ')':
			return true;
		case '*':
			return true;
		case '+':
			return true;
		case ',':
			return true;
		case '-':
			return true;
		case '.':
			return true;
		case '/':
			return true;
		case ':':
			return true;
		case ';':
			return true;
		case '<':
			return true;
		case '=':
			return true;
		case '>':
			return true;
		case '?':
			return true;
		case '@':
			return true;
		case '[':
			return true;
		case '\\':
			return true;
		case ']':
			return true;
		case '^':
			return true;
		case '`':
			return true;
		case '{':
			return true;
		case '|':
			return true;
		case '}':
			return true;
		case '~':
			return true;
		}
		
		return false;
	}
	
	/**
	 * Marks and returns the first non-hint key with this char, in current key order. For a letter
	 * that appears twice, repeated calls return its two keys in turn, then null.
	 */
	public KeyboardKey useHint( char hintCh ) {
		
		for (Iterator it = keyboardKeys.iterator(); it.hasNext();) {
			KeyboardKey k = (KeyboardKey) it.next();
			if(!k.isHint && k.ch == hintCh) {
				k.isHint = true;
				return k;
			}
		}
		
		return null;
	}
	
	/**
	 * Listeners are cleared first so none is notified while views are removed. Afterwards the key
	 * lists are null, and with no activity a later attachTo lays out no views.
	 */
	public void release() {
		listeners.clear();
		clearContainers();
		
		if (this.activity != null) { this.activity = null; }
		if (this.keyboardKeys != null) { keyboardKeys.clear(); keyboardKeys = null; }
		if (this.answerKeys != null) { answerKeys.clear(); answerKeys = null; }
		if (this.answerRows != null) { answerRows.clear(); answerRows = null; }
		
	}
	
	/**
	 * Clears only when both containers were found; otherwise neither is touched.
	 */
	public void clearContainers() {
		if (answerView != null && keyboardView != null) {
			answerView.removeAllViews();
			keyboardView.removeAllViews();
		}
	}
	
	/**
	 * Acts only when the hint changes. Existing keys re-check their hint state, then the answer
	 * row is rebuilt with new keys. If all the new slots are filled, listeners get
	 * onAnswerComplete without onAnswerChanged. A null hint counts as a change each time while
	 * currentHint is null.
	 */
	public void setHintText( String newHint ) {
		
		if (currentHint == null || !currentHint.equals(newHint)) {
			currentHint = newHint;
			
			// update the key states
			for (Iterator it = answerKeys.iterator(); it.hasNext();) {
				AnswerKey k = (AnswerKey) it.next();
				k.checkHint( activity );
			}
			
			// update the answer row
			buildAnswerKeys();
			
			// check for all filled
			if (allFilled(answerKeys)) {
				final String value = joinValues(answerKeys);
				
				ArrayList listenerList = listeners;
				for (Iterator it = listenerList.iterator(); it.hasNext();) {
					((KeyboardListener) it.next()).onAnswerComplete( value );
				}
			}
		}
	}

	public void addListener( KeyboardListener listener ) {
		listeners.add( listener );
	}
	
	/**
	 * Delays each key by its index: with offset 100 and inc 50, the third answer key starts at
	 * 200. Hint keyboard keys are skipped but keep their index, which leaves gaps in the timing.
	 */
	public void animateKeysIn( int animId, int offset, int inc ) {

		animating = true;
		
		for (int i=0; i<answerKeys.size(); i++) {
			AnswerKey k = answerKeys.get(i);
			
			k.animateIn( animId, offset + (i*inc) );
		}
		
		for (int i=0; i<keyboardKeys.size(); i++) {
			if (!keyboardKeys.get(i).isHint) {
				keyboardKeys.get(i).animateIn( animId, offset + (i*inc) );
			}
		}
		
	}

	/**
	 * Each listener gets onAnswerChanged and then, if filled, onAnswerComplete before the next
	 * listener is called. An empty list counts as filled.
	 */
	public void notifyListeners(ArrayList keys, ArrayList listeners) {
		final String value = joinValues(keys);

		boolean filled = allFilled(keys);

		// notify listeners
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			 KeyboardHelper.KeyboardListener listener = (KeyboardHelper.KeyboardListener) it.next();
			listener.onAnswerChanged( value );

			if (filled) {
				listener.onAnswerComplete( value );
			}
		}
	}
	
	public int getTotalChildCount() {
		return answerChildCount() + keyboardChildCount();
	}

	/**
	 * Must run before the key lists are used. Sizes come first because both builders read them,
	 * and clearing removes views from an earlier attach.
	 */
	public void attachTo( View rv, boolean _noShuffle ) {

		this.rootView = rv;
		this.noShuffle = _noShuffle;
		this.animating = false;
		
		answerView = (LinearLayout) rv.findViewById(ResourceIds.answer_view);
		keyboardView = (LinearLayout) rootView.findViewById(ResourceIds.keyboard_view);
		
		computeSizes(wordLength, filteredLength, longestWord);

		clearContainers(); // does nothing if containers are empty

		buildKeyboardKeys();
		buildAnswerKeys();
	}

	/**
	 * Uses the list passed in, not the field. Fills the first unfilled slot in list order and
	 * passes the source keyboard key along; returns false when every slot is filled.
	 */
	public boolean fillFirstEmpty( char    ch, 
            				 	   KeyboardKey k, 
            				 	   ArrayList answerKeys ) {
		for (Iterator it = answerKeys.iterator(); it.hasNext();) {
			AnswerKey k2 = (AnswerKey) it.next();
			if (!k2.isFilled) {
				k2.setVal(ch, k);
				return true;
			}
		}
		
		return false;
	}

	public String joinValues( ArrayList keys ) {
		String value = "";
		for (Iterator it = keys.iterator(); it.hasNext();) {
			AnswerKey k = (AnswerKey) it.next();
			value += k.val;
		}
		return value;
	}

	public Activity getActivity() {
		if( this.activity != null ) {
			return this.activity;
		}
		else {
			CrashReporter.log("KeyboardHelper", "Activity is null");
			return null;
		}
	}

	public LinearLayout getAnswerView() {
		return this.answerView;
	}

	public KeyboardKey getKeyboardKey( int position ) {
		return keyboardKeys.get( position );
	}

	public LinearLayout getKeyboardView() {
		return this.keyboardView;
	}

	public int getTotalKeys() {
		return this.totalKeys;
	}

	public int getFilteredLength() {
		return this.filteredLength;
	}

	/**
	 * An empty list gives true.
	 */
	public boolean allFilled( ArrayList keys ) {

		boolean result = true;

		for (Iterator it = keys.iterator(); it.hasNext();) {
			AnswerKey k = (AnswerKey) it.next();
			result = result && k.isFilled;
		}

		return result;
	}

	/**
	 * False for a negative or out-of-range index or when no hint is set.
	 */
	public boolean isHintAt( int index, char search ) {
		return currentHint != null &&
				index >= 0 && index < currentHint.length() &&
				currentHint.charAt( index ) == search;
	}

}
