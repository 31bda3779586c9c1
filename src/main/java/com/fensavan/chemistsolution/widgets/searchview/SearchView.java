/*
 * Wraps a single-line EditText built in code and forwards its events to one OnQueryTextListener.
 * The view registers itself as the field's text watcher and editor-action listener, so edits
 * arrive through onTextChanged and the keyboard's search key through onEditorAction. close()
 * resets the field, which itself passes through onTextChanged. With no listener set, every event
 * is dropped.
 */
package com.fensavan.chemistsolution.widgets.searchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.utils.Utils;

/**
 * A search bar for the toolbar: typing reports each change, the keyboard's search key submits, and
 * close() clears the query and tells the listener that the suggestions are to be hidden.
 */
public class SearchView extends LinearLayout implements TextWatcher, TextView.OnEditorActionListener {

    /**
     * Every query string passed to these callbacks is trimmed first.
     */
    public interface OnQueryTextListener {
        void onQueryTextChange(String newText);

        void onQueryTextSubmit(String query);

        void onSearchViewClosed();
    }

    private final EditText mSearchText;
    /**
     * Holds a single listener; each call to setOnQueryTextListener replaces the previous one.
     */
    private OnQueryTextListener mListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSearchText = new EditText(context);
        mSearchText.setHint("Search drugs");
        mSearchText.setSingleLine(true);
        // Makes the keyboard show a search action, which is the only action id onEditorAction
        // accepts.
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchText.addTextChangedListener(this);
        mSearchText.setOnEditorActionListener(this);
        addView(mSearchText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mListener = listener;
    }

    /**
     * Empties the query, hides the keyboard and reports the close; animate slides the bar in
     * again so the user sees it reset.
     */
    public void close(boolean animate) {
        // Setting empty text triggers onTextChanged, so the listener gets onQueryTextChange with
        // an empty string before onSearchViewClosed.
        mSearchText.setText("");
        mSearchText.clearFocus();
        Utils.hideSoftKeyboard(getContext(), mSearchText);
        if (animate) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top));
        }
        if (mListener != null) {
            mListener.onSearchViewClosed();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Trimming makes a whitespace-only query count as empty, so it is never submitted.
        String query = mSearchText.getText().toString().trim();
        // Returning true consumes the action; in every other case false lets the platform handle
        // it, so an empty query or a missing listener leaves the default behaviour.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && !query.isEmpty() && mListener != null) {
            mListener.onQueryTextSubmit(query);
            return true;
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs for every change, including programmatic ones such as close(); a field holding "
        // asp " reports "asp".
        if (mListener != null) {
            mListener.onQueryTextChange(s.toString().trim());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
