/*
 * Binds the login screen's five views by id onto a LoginActivity's fields and sets them to null on
 * unbind. Each lookup goes through findRequiredView, so the layout must contain every id, and a
 * missing id or failed cast is reported with the quoted field name. unbind clears exactly the
 * fields bind sets, so the activity must not use them after unbinding until bind runs again.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_login, "field 'tvLogin'");
        target.tvLogin = (TextView) finder.castView(view, R.id.tv_login, "field 'tvLogin'");
        view = finder.findRequiredView(source, R.id.tv_login_desc, "field 'tvLoginDesc'");
        target.tvLoginDesc = (TextView) finder.castView(view, R.id.tv_login_desc, "field 'tvLoginDesc'");
        view = finder.findRequiredView(source, R.id.login_number, "field 'mNumberField'");
        target.mNumberField = (EditText) finder.castView(view, R.id.login_number, "field 'mNumberField'");
        view = finder.findRequiredView(source, R.id.login_submit, "field 'loginSubmit'");
        target.loginSubmit = (Button) finder.castView(view, R.id.login_submit, "field 'loginSubmit'");
        view = finder.findRequiredView(source, R.id.copyright, "field 'copyright'");
        target.copyright = (TextView) finder.castView(view, R.id.copyright, "field 'copyright'");
    }

    @Override
    public void unbind(T target) {
        target.tvLogin = null;
        target.tvLoginDesc = null;
        target.mNumberField = null;
        target.loginSubmit = null;
        target.copyright = null;
    }
}
