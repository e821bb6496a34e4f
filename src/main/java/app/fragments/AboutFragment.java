/*
 * Shows the about screen: a single text view shows a string resource plus a version suffix.
 * Tapping it opens a web page through an ACTION_VIEW intent, and each configuration change posts
 * the about title on the event bus.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.bus.EventBus;
import app.events.TitleChangedEvent;
import elronex.view.R;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews(View view) {
        TextView slowTurkTextView = view.findViewById(R.id.slowturk_txt);
        slowTurkTextView.setOnClickListener(this);
        // The version suffix is appended in code, so it is not part of the translatable string
        // resource; the SuppressLint annotation above silences that warning.
        slowTurkTextView.setText(getString(R.string.slowturk_2022) + " (v 2.1.75)");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.slowturk_txt) {
            openUrl("https://www.ornekfm.example");
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EventBus.getDefault().post(new TitleChangedEvent(getString(R.string.about)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }
}
