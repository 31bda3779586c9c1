/*
 * Lists composition entries taken from JSON passed in the starting intent, with no network
 * request. onCreate binds the views and sets up the toolbar and list. setupCompositionListView
 * then parses the "key-contents" extra into Composition items and refreshes the adapter. Back and
 * the toolbar's up arrow both close the screen with a slide-out animation.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.model.Composition;
import com.fensavan.chemistsolution.ui.adapters.CompositionAdapter;
import com.fensavan.chemistsolution.utils.Utils;
import com.fensavan.chemistsolution.widgets.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompositionActivity extends BaseActivity {

    @Bind(R.id.compositionRecyclerView)
    RecyclerView compositionRecyclerView;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    private static final String TAG = "CompositionActivity";
    CompositionAdapter mCompositionAdapter;
    /**
     * Filled once by setupCompositionListView and given to the adapter in onCreate.
     */
    private List<Composition> compositionsArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_composition);
        ButterKnife.bind(this);

        //Setting toolbar
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Composition");
        Utils.changeToolbarTitleFont(this, mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        compositionRecyclerView.setHasFixedSize(true);
        mCompositionAdapter = new CompositionAdapter(this, compositionsArrayList);
        RecyclerView.LayoutManager mLayoutManager =
                new LinearLayoutManager(getApplicationContext());
        compositionRecyclerView.setLayoutManager(mLayoutManager);
        compositionRecyclerView
                .addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        compositionRecyclerView.setItemAnimator(new DefaultItemAnimator());
        compositionRecyclerView.setAdapter(mCompositionAdapter);

        // Runs after the adapter is attached, so its notifyDataSetChanged reaches the list.
        setupCompositionListView();
    }

    private void setupCompositionListView() {
        // The extra holds a JSON array of objects with "content" and "uses" keys, and
        // "side-effects" where known.
        String s = getIntent().getStringExtra("key-contents");
        JSONArray json;
        try {
            json = new JSONArray(s);
            for (int i = 0; i < json.length(); i++) {
                if (json.get(i) instanceof JSONObject) {
                    JSONObject j = (JSONObject) json.get(i);
                    String content = j.getString("content");
                    // Android's org.json returns the text "null" for a JSON null, so both a JSON
                    // null and a literal "null" string show as "NA".
                    if (content.equals("null")) {
                        content = "NA";
                    }
                    String uses = j.getString("uses");
                    if (uses.equals("null")) {
                        uses = "NA";
                    }
                    // Unlike content and uses, a missing side-effects key is allowed; the "null"
                    // default then becomes "NA".
                    String sideEffects = j.optString("side-effects", "null");
                    if (sideEffects.equals("null")) {
                        sideEffects = "NA";
                    }
                    compositionsArrayList
                            .add(new Composition(content, uses, sideEffects));
                }
            }
            mCompositionAdapter.notifyDataSetChanged();
        } catch (JSONException je) {
            // A malformed array, or a missing content or uses key, ends parsing here and is only
            // logged.
            Log.e(TAG, je.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Applied after finish so the screen slides out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
