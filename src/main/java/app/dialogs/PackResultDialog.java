/*
 * Shows the end-of-pack result screen: the score percentage, correct answers over total logos, a
 * message pair picked at random by score band, the pack image, a next-pack unlock line and a hint
 * reward badge. newInstance stores the pack, percentage and hint amount in the arguments and
 * credits the hints to the User at once. onCreateView reads them back, binds the views and runs
 * the setup helpers. When hints are awarded, a double-hint button asks the AdManager for a
 * rewarded video. If none is ready, an interstitial is tried, and the second credit of hintsAmount
 * is made either straight away or, through rewardPending, in onResume after the interstitial. The
 * dialog is not cancelable, so the continue button is the only way out.
 */
package app.dialogs;

import app.config.AppConfig;

import app.ads.AdManager;
import app.context.ColorIds;
import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.R;
import app.context.SecondaryResourceIds;
import app.context.StyleIds;
import app.core.AnimationUtils2;
import app.core2.AppUtils;
import app.core2.SimpleAnimationListener;
import app.core2.Strings;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import app.ui.BaseActivity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.MainActivity;

import java.util.Random;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PackResultDialog extends BaseDialog implements AdManager.RewardedListener {
    private LTextView percentageText, titleText, answersText;
    private LTextView messageText, secondaryText, unlockText, footerText;
    private LTextView hintsText;
    private LinearLayout containerLayout;
    private LButton continueButton;
    private LImageView packImage;

    /**
     * pack comes from the arguments; nextPack is what Game.packs reports as the next pack to
     * unlock, or null.
     */
    private Pack pack, nextPack;

    /**
     * Zero or less hides the hint badge entirely; percentage picks the message band in
     * setRandomMessages.
     */
    private int hintsAmount;
    private int percentage;

    private View rootView,hintsBadge,doubleHintButton;

    /**
     * Set when a rewarded video was unavailable and the fallback interstitial was shown; onResume
     * then pays the extra hints once and clears it.
     */
    private boolean rewardPending;

    /**
     * The activity's AdManager, taken only when the double-hint button exists; it stays null
     * otherwise, and null sends a click down the not-ready path.
     */
    private AdManager host;
    /**
     * Credits hintsAmount a second time; together with the credit made in newInstance, this gives
     * the user hintsAmount*2, the figure onHintsDoubled displays. The reward dialog is skipped
     * when the fragment has no activity, but the hints are still credited.
     */
    private void awardHintsAndShowDialog()
    {
        User.getInstance().awardHints(hintsAmount);
        if(getActivity() != null)
            AchievementDialogs.showRewardDialog(getActivity().getSupportFragmentManager(), hintsAmount);
    }

    /**
     * Keeps the unlock line only when the next pack is close or the daily puzzle unlock still
     * applies. Example: with 5 answers left and logosSolved at or above the daily unlock amount,
     * the line is hidden; with 3 or exactly 10 left, or with logosSolved below that amount,
     * updateUnlockMessage decides the text.
     */
    private void updateUnlockVisibility()
    {
        if(null != nextPack){
            int answersLeft = nextPack.getUnlockRemainingAnswersCount();
            boolean safe = answersLeft <4 || answersLeft == 10;
            if(!safe && User.getInstance().getSpStats().getLogosSolved() >= ConfigManager.getInstance().getDailyPuzzleUnlockAmount()){
                unlockText.setVisibility(View.GONE);
            } else {
                updateUnlockMessage();
            }
        } else {
            unlockText.setVisibility(View.GONE);
        }
    }

    /**
     * hintsText and doubleHintButton are looked up only when hintsAmount is positive, so
     * onHintsDoubled depends on a positive amount. The badge plays one animation and starts a
     * second when the first ends.
     */
    private void setupHintsView()
    {
        hintsBadge = rootView.findViewById(R.id.lowu);
        if(hintsAmount <=0){
            hintsBadge.setVisibility(View.GONE);
        }
        else {
            hintsText = (LTextView)rootView.findViewById(R.id.lowo1);
            doubleHintButton = rootView.findViewById(R.id.f);

            hintsBadge.setVisibility(View.VISIBLE);
            hintsText.setText("+" + hintsAmount);
            AnimationUtils2.playAnimationsNoOffset(hintsBadge,1000,new int[]{31},new AnimationUtils2.AnimationSpec(0,16));
            hintsBadge.getAnimation().setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    AnimationUtils2.playAnimationsNoOffset(hintsBadge, 1000, new int[]{35, 50}, new AnimationUtils2.AnimationSpec(0, 20, new float[]{1f, 1f}, new float[]{.9f, .9f}));
                }
            });

            // The layout may lack the double-hint button; then no rewarded listener is registered
            // and the badge shows only the base amount.
            if(doubleHintButton != null){
                if(getActivity() != null){
                    host = ((MainActivity)getActivity()).getAdManager();
                    if(host!=null){
                        host.setRewardedListener(this);
                    }
                }
                doubleHintButton.setVisibility(View.VISIBLE);

                final PackResultDialog dialog = this;
                // The click runs only when AppUtils reports a network. A missing or finishing
                // activity, or a missing AdManager, goes to onRewardedVideoNotReady instead of a
                // video. "pack_result" is passed to the AdManager together with the hint amount.
                doubleHintButton.setOnClickListener(v -> AppUtils.runIfNetworkAvailable(getActivity(), () -> {
                    if (getActivity() == null || getActivity().isFinishing() || host == null) {
                        dialog.onRewardedVideoNotReady();
                    } else {
                        host.showRewardedVideo(hintsAmount, "pack_result", dialog);
                    }
                }));
            }
        }
    }

    /**
     * A pack with a perfect score in MCGameData shows its completion artwork instead of the
     * regular large image.
     */
    private void loadPackImage()
    {
        String url;
        if(MCGameData.isPackPerfectScore(pack.getPid())){
            url = pack.getLargeCompletionImageUrl();
        } else {
            url = pack.getLargeImageUrl();
        }

        ImageLoader.getInstance().displayImage(url, packImage);
        packImage.setVisibility(View.VISIBLE);
    }

    /**
     * Credits hintsAmount to the User here, at creation time. The three Bundle keys must match the
     * ones onCreateView reads back.
     */
    public static PackResultDialog newInstance(Pack pack,int percentage, int hintsAmount)
    {
        Bundle args = new Bundle();
        args.putSerializable("pack", pack);
        args.putInt("hintsAmount", hintsAmount);
        args.putInt("percentage", percentage);
        User.getInstance().awardHints(hintsAmount);
        PackResultDialog dialog = new PackResultDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Steps the BaseActivity back one screen only if the fragment is attached and the activity is
     * not finishing. dismissAllowingStateLoss lets the dismissal go through even after state has
     * been saved.
     */
    private void finishAndDismiss()
    {
        if(isAdded() && getActivity() != null) {
            if(getActivity() instanceof BaseActivity && !getActivity().isFinishing())
                ((BaseActivity)getActivity()).goBack(1);
        }
        if(dialog != null && isAdded())
            dismissAllowingStateLoss();

    }

    /**
     * Stops the badge animation and shows twice the amount, so +3 becomes +6. The button is made
     * unclickable and activated, and gets a new left drawable, so it cannot be used again.
     */
    private void onHintsDoubled()
    {
        hintsBadge.clearAnimation();
        hintsText.setText("+"+(hintsAmount*2));
        if(doubleHintButton != null){
            doubleHintButton.setClickable(false);
            doubleHintButton.setActivated(true);
            ((LTextView)doubleHintButton).setCompoundDrawablesWithIntrinsicBounds(DrawableIds.drawableIdJ,0,0,0);
        }
    }

    /**
     *  Random pick which messages will be displayed in dialog. Message depend on amount of correct answers.
     */
    private void setRandomMessages() {
        // classify messages to arrays depending of correct answers
        String[] score30 = {  Strings.getString(SecondaryResourceIds.stringIdL5),
                              Strings.getString(SecondaryResourceIds.stringIdM5) };

        String[] score70 = {  Strings.getString(SecondaryResourceIds.stringIdN5),
                              Strings.getString(SecondaryResourceIds.stringIdO5) };

        String[] score100 = { Strings.getString(SecondaryResourceIds.stringIdP5),
                              Strings.getString(SecondaryResourceIds.stringIdQ5) };

        String[] perfectScore = { Strings.getString(SecondaryResourceIds.stringIdLowR5) };

        String[] subscore30 = {
                Strings.getString(SecondaryResourceIds.stringIdH5),
                Strings.getString(SecondaryResourceIds.stringIdI5)
        };

        String[] subscore70 = {
                Strings.getString(SecondaryResourceIds.stringIdH5),
                Strings.getString(SecondaryResourceIds.stringIdI5)
        };

        String[] subscore100 = {
                Strings.getString(SecondaryResourceIds.stringIdJ5),
        };


        String[] subscorePerfect = {
                Strings.getString(SecondaryResourceIds.stringIdK5)
        };

        // display messages depending on percentage of correct answers
        String message = "";
        String subMessage = "";
        // Bands are half-open: below 30 uses score30, 30 to 69 uses score70, 70 to 99 uses
        // score100, and 100 or more uses the perfect texts. For example, 70 gives a score100
        // message and the single subscore100 text, and negative values land in the first band.
        // Each nextInt bound equals its array's length, 2 or 1.
        if (percentage < 30) {
            message = score30[new Random().nextInt(2)];
            subMessage = subscore30[new Random().nextInt(2)];
        } else if (30 <= percentage && percentage < 70) {
            message = score70[new Random().nextInt(2)];
            subMessage = subscore70[new Random().nextInt(2)];
        } else if (70 <= percentage && percentage < 100) {
            message = score100[new Random().nextInt(2)];
            subMessage = subscore100[new Random().nextInt(1)];
        } else if (percentage >= 100) {
            message = perfectScore[new Random().nextInt(1)];
            subMessage = subscorePerfect[new Random().nextInt(1)];
        }
        messageText.setText(message);
        secondaryText.setText(subMessage);
    }

    /**
     * Two cases pick the count. While the daily puzzle is enabled and not yet unlocked, it shows
     * the logos still needed for it, with a fixed string as the name; an unlock amount of 20 and
     * 12 solved gives 8. Otherwise it shows the next pack's remaining answer count and name, or
     * hides the line when there is no next pack.
     */
    protected void updateUnlockMessage()
    {
        unlockText.setVisibility(View.VISIBLE);
        if(User.getInstance().getSpStats().getLogosSolved() < ConfigManager.getInstance().getDailyPuzzleUnlockAmount() && ConfigManager.getInstance().isDailyPuzzleEnabled())
        {
            String text = getResources().getString(SecondaryResourceIds.stringIdL0)
                    .replace("[logos_left]", ""+(ConfigManager.getInstance().getDailyPuzzleUnlockAmount() - User.getInstance().getSpStats().getLogosSolved()))
                    .replace("[next_pack]",getResources().getString(SecondaryResourceIds.stringIdM0));
            unlockText.setText(text);
            return;
        }

        if(nextPack!=null)
        {
            String text = getResources().getString(SecondaryResourceIds.stringIdL0)
                    .replace("[logos_left]", ""+nextPack.getUnlockRemainingAnswersCount())
                    .replace("[next_pack]",nextPack.getName());
            unlockText.setText(text);
        } else {
            unlockText.setVisibility(View.GONE);
        }
    }

    /**
     * Not cancelable, so back presses and outside taps do not close the result; the continue
     * button must be used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, StyleIds.styleI);

        setThemeResId(StyleIds.styleG);

        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A transparent window background leaves only the inflated layout's own shapes visible.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The arguments must come from newInstance, since these reads assume the Bundle exists and
        // holds a pack.
        pack = (Pack)getArguments().getSerializable("pack");
        hintsAmount = getArguments().getInt("hintsAmount");
        percentage = getArguments().getInt("percentage");
        nextPack = Game.packs.getNextPackToUnlock();

        rootView = inflater.inflate(PrimaryResourceIds.layoutE, container, false);

        titleText = rootView.findViewById(R.id.j1);
        percentageText = (LTextView) rootView.findViewById(R.id.g3);
        answersText = (LTextView)rootView.findViewById(R.id.h3);
        messageText = (LTextView)rootView.findViewById(R.id.lowp3);
        secondaryText = (LTextView)rootView.findViewById(R.id.lowo3);
        containerLayout = (LinearLayout)rootView.findViewById(R.id.lowh6);
        footerText = (LTextView)rootView.findViewById(R.id.lowe6);
        packImage = (LImageView)rootView.findViewById(R.id.lowy1);
        unlockText = (LTextView)rootView.findViewById(R.id.lowf4);
        continueButton = rootView.findViewById(R.id.c);

        ImageView backgroundView = rootView.findViewById(R.id.lowd1);
        // Replaces the layout's gradient with a centred radial gradient between two app colours.
        // Its radius is half the larger screen side, for example 960 on a 1080 by 1920 screen.
        if(backgroundView != null && backgroundView.getDrawable() instanceof GradientDrawable)
        {
            int[] colors = {Strings.getColor(ColorIds.colorT),Strings.getColor(ColorIds.colorS)};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR,colors);
            gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            gd.setGradientRadius(((AppConfig.getInstance().getWidth()>AppConfig.getInstance().getHeight())?AppConfig.getInstance().getWidth():AppConfig.getInstance().getHeight())/2);
            gd.setGradientCenter(.5f,.5f);
            backgroundView.setImageDrawable(gd);
        }

        final ImageView perfectBadge = rootView.findViewById(R.id.y4);
        // The badge image loads asynchronously, so the callback returns early if the fragment has
        // lost its activity by the time loading completes.
        if(perfectBadge != null && MCGameData.isPackPerfectScore(pack.getPid())) {
            AppUtils.loadResourceImageAsync(DrawableIds.drawableIdU0, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if(getActivity() == null)
                        return;
                    perfectBadge.setImageBitmap(bitmap);
                    AnimationUtils2.scaleToFill(perfectBadge);
                    AnimationUtils2.playAnimationsNoOffset(perfectBadge, 12500, new int[]{30, 50}, new AnimationUtils2.AnimationSpec(2, 18));
                }
            });
        }

        loadPackImage();

        setRandomMessages();

        percentageText.setText("" + percentage + "%");

        answersText.setText(pack.getAnswersCount()+"/" + pack.getLogosCount());

        titleText.setText(pack.getName());

        // Both need the arguments already read and the views already bound, since they use
        // hintsAmount, nextPack and the found views.
        setupHintsView();
        updateUnlockVisibility();


        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled on the first tap so that a quick second tap cannot run finishAndDismiss
                // again.
                v.setClickable(false);
                finishAndDismiss();
            }
        });
        AnimationUtils2.playAnimationsFilled(messageText,1000,250,new int[]{32},new AnimationUtils2.AnimationSpec(0,16));
        AnimationUtils2.playAnimationsFilled(secondaryText,1000,750,new int[]{32},new AnimationUtils2.AnimationSpec(0,16));
        AnimationUtils2.playAnimationsFilled(unlockText, 1000, 250, new int[]{}, new AnimationUtils2.AnimationSpec(3, 16));
        AnimationUtils2.playAnimationsFilled(continueButton, 1000, 250, new int[]{}, new AnimationUtils2.AnimationSpec(3, 16));

        return rootView;
    }

    /**
     * Completes a pending reward once the fallback interstitial hands control back: it credits the
     * hints, updates the badge and clears the flag so this runs only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(rewardPending){
            awardHintsAndShowDialog();
            onHintsDoubled();
            rewardPending = false;
        }
    }

    /**
     * Only updates the badge and button; this callback credits no hints itself, unlike the
     * not-ready path.
     */
    @Override
    public void onRewardedVideoCompleted() {
        onHintsDoubled();
    }

    /**
     * Tries an interstitial tagged "pack_result_fallback". If none is shown, the hints are
     * credited and the badge is updated at once. If one is shown, the reward waits for onResume
     * through rewardPending.
     */
    @Override
    public void onRewardedVideoNotReady() {
        boolean showingFallback = false;
        if(host != null){
            showingFallback = host.showInterstitialCounted("pack_result_fallback");
        }

        if(!showingFallback) {
            awardHintsAndShowDialog();
            onHintsDoubled();
        } else {
            rewardPending = true;
        }
    }


}
