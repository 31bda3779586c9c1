/*
 * Fills a RecyclerView with Composition records, one inflated row per list entry. Each row holder
 * binds its text views with ButterKnife and applies the fonts once when it is created.
 * onBindViewHolder then only writes the name, uses and side effects of the record at the row's
 * position, so recycled rows keep their fonts.
 */
package com.fensavan.chemistsolution.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.model.Composition;
import com.fensavan.chemistsolution.utils.Utils;

import java.util.List;

public class CompositionAdapter extends RecyclerView.Adapter<CompositionAdapter.CompositionViewHolder> {

    private static final String TAG = "CompositionAdapter";
    private Context mContext;
    /**
     * Stored as given and read on every bind and count, so the owner must notify the adapter after
     * changing this list.
     */
    private List<Composition> mCompositionsList;

    public CompositionAdapter(Context context, List<Composition> compositionsList) {
        mCompositionsList = compositionsList;
        mContext = context;
    }

    @Override
    public CompositionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_composition, parent, false);

        return new CompositionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CompositionViewHolder viewHolder, int position) {
        // position must be below getItemCount. The two label views are never set here, so they
        // keep the text the layout gives them.
        Composition composition = mCompositionsList.get(position);
        viewHolder.contentName.setText(composition.getName());
        viewHolder.contentUses.setText(composition.getUses());
        viewHolder.contentSideEffects.setText(composition.getSideEffects());
    }

    @Override
    public int getItemCount() {
        return mCompositionsList.size();
    }


    /**
     * Non-static so its constructor can read the adapter's mContext for the font calls.
     */
    public class CompositionViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.content_name)
        TextView contentName;

        @Bind(R.id.content_uses_label)
        TextView contentUsesLabel;

        @Bind(R.id.content_uses)
        TextView contentUses;

        @Bind(R.id.content_side_effects_label)
        TextView contentSideEffectsLabel;


        @Bind(R.id.content_side_effects)
        TextView contentSideEffects;


        public CompositionViewHolder(View itemView) {
            super(itemView);
            // Binding must come first, since the font calls below need the fields to be non-null.
            ButterKnife.bind(this, itemView);
            Utils.setCustomFontsForTextView(mContext, contentName, "fonts/Avenir-Medium.ttf");
            Utils.setCustomFontsForTextView(mContext, contentUsesLabel, "fonts/Avenir-Roman.ttf");
            Utils.setCustomFontsForTextView(mContext, contentUses, "fonts/Avenir-Roman.ttf");
            Utils.setCustomFontsForTextView(mContext, contentSideEffectsLabel, "fonts/Avenir-Roman.ttf");
            Utils.setCustomFontsForTextView(mContext, contentSideEffects, "fonts/Avenir-Roman.ttf");
        }
    }


}
