/*
 * Lists every pack type in Game.packTypesViewModel in a RecyclerView inside a ContentDialog that
 * has no button, with a one-time tip above the list. Whether the tip was seen is stored in
 * AppState, so after its button is tapped, later openings hide it. onCreateView lets the base
 * class build the view first, because updateTipVisibility looks up views in rootView.
 */
package app.dialogs;

import adapters.PackTypeAdapter;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.HorizontalDividerDecoration;
import app.core2.Strings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.PackType;

import java.util.ArrayList;

import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.R;
import app.context.SecondaryResourceIds;

public class PackTypeListDialog extends ContentDialog {

    public static PackTypeListDialog newInstance() {
        PackTypeListDialog fragment = new PackTypeListDialog();
        return fragment;
    }

    @Override
    public int getStubLayoutResId() {
        return 0;
    }

    @Override
    public int getLayoutResId() {
        return PrimaryResourceIds.layoutL;
    }

    @Override
    public String getTitleText() {
        return Strings.getString(SecondaryResourceIds.stringIdZ4);
    }

    @Override
    public boolean showButton() {
        return false;
    }

    /**
     * If the tip has not been shown, it fills the tip text from an HTML string with four
     * placeholders replaced. It also wires the tip's button to hide the tip and record that in
     * AppState. If the tip was already shown, the layout is simply hidden.
     */
    public void updateTipVisibility() {
        final LinearLayout tipLayout = rootView.findViewById(R.id.lowz1);
        if (!AppState.wasTipShown()) {

            TextView descTextView = rootView.findViewById(R.id.a1);
            // Placeholders are matched literally, so each bracketed name must equal the text
            // inside the resource string exactly, including "[pack_object_lover]" as written.
            descTextView.setText(AppUtils.fromHtmlCompat(Strings.getString(SecondaryResourceIds.stringIdW4)
                    .replace("[pack_star_object]",Strings.getString(SecondaryResourceIds.stringIdLowT4))
                    .replace("[pack_object_lover]",Strings.getString(SecondaryResourceIds.stringIdLowM4))
                    .replace("[type_badge_object_lower]",Strings.getString(SecondaryResourceIds.stringIdS5))
                    .replace("[pack_star_object_plural]",Strings.getString(SecondaryResourceIds.stringIdU4))));

            Button gotItBtn = rootView.findViewById(R.id.e);
            gotItBtn.setOnClickListener(v -> {
                tipLayout.setVisibility(View.GONE);
                AppState.markTipShown();
            });

            tipLayout.setVisibility(View.VISIBLE);
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        updateTipVisibility();

        // The map values are copied into a new list, so the rows follow the map's iteration order.
        ArrayList<PackType> packTypes = new ArrayList<>(Game.packTypesViewModel.getTypeList().values());

        PackTypeAdapter mAdapter = new PackTypeAdapter(getContext(), packTypes);
        RecyclerView recyclerView = v.findViewById(R.id.lowz6);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Rows are separated by this drawable through HorizontalDividerDecoration.
        Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), DrawableIds.drawableIdR);
        recyclerView.addItemDecoration(new HorizontalDividerDecoration(dividerDrawable, true));

        return v;
    }
}
