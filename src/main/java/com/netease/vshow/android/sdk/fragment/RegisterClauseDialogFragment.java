/*
 * Shows a titleless dialog with the registration terms read from the asset clause.txt, closed by
 * its confirm button.
 */
package com.netease.vshow.android.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class RegisterClauseDialogFragment extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private Button confirmButton;
    private TextView clauseView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent; the views are bound before the text is loaded, because
        // loadClause writes into clauseView.
        rootView = inflater.inflate(R.layout.register_clause_fragment, null, false);
        bindViews();
        loadClause();
        return rootView;
    }
    
    private void bindViews() {
        confirmButton = (Button) rootView.findViewById(R.id.confirm);
        clauseView = (TextView) rootView.findViewById(R.id.clauseContent);
        confirmButton.setOnClickListener(this);
    }

    // Reads the clause text from assets, joining lines without separators
    private void loadClause() {
        try {
            InputStreamReader readerStream = new InputStreamReader(
                    getResources().getAssets().open("clause.txt"));
            String line = "";
            BufferedReader br = new BufferedReader(readerStream);
            String txt = "";
            // For example, asset lines "A" and "B" are shown as "AB".
            while ((line = br.readLine()) != null) {
                txt += line;
            }
            clauseView.setText(txt);
            readerStream.close();
            br.close();
        } catch (Exception e) {
            // If the asset cannot be opened or read, the dialog still opens and clauseView keeps
            // the text from the layout.
            e.printStackTrace();
        }
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.confirm) {
			// Dismisses even after the host's state has been saved, which plain dismiss() would
			// reject with an IllegalStateException.
			dismissAllowingStateLoss();
		}
	}
}
