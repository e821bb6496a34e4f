/*
 * Provides the shared lifecycle for the app's fragments. onAttach keeps the context and creates
 * one dialog builder, and onCreate opens the private preferences. onCreateView then inflates the
 * subclass layout, prepares a loading dialog and hands the root view to initViews. Subclasses
 * supply only the layout id and view setup, and they can rely on every protected field being set
 * before initViews runs.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import elronex.view.R;

public abstract class BaseFragment extends Fragment {
    protected AlertDialog.Builder alertBuilder;
    protected AlertDialog alertDialog;
    protected Context context;

    protected ProgressDialog progressDialog;

    protected SharedPreferences preferences;

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    /**
     * Every call reuses the single builder, so it overwrites the previous title, message and
     * button. A dialog still showing is dismissed first, so at most one stays open. A title id of
     * zero or below gives an empty title, and a null message shows as the text null.
     */
    protected void showMessageDialog(int strTitleId, final String strMessage) {
        if (isDetached()) {
            return;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (strTitleId > 0) {
            alertBuilder.setTitle(strTitleId);
        } else {
            alertBuilder.setTitle("");
        }
        alertBuilder.setCancelable(false);
        alertBuilder.setMessage("" + strMessage).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                });
        alertDialog = alertBuilder.create();
        // The context must be an Activity here or the cast throws; when the activity is finishing,
        // the dialog is created but not shown.
        if (context != null && !((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }

    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
        alertBuilder = new AlertDialog.Builder(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = context.getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);

        // Created before initViews so that subclass setup code and the network callbacks it starts
        // can dismiss it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.loading));

        initViews(root);

        return root;
    }
}
