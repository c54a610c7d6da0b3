/*
 * Shows a two-button dialog whose layout, up to three message lines and button labels are supplied
 * by the caller through setLayoutRes and setContent before it is shown. onCreateView inflates that
 * layout, fills the text views from the stored strings or spans, and wires both buttons to
 * onClick. onClick dismisses the dialog and then reports the choice to the registered
 * DialogButtonListener. The layout id, labels and messages are written to the saved-instance
 * bundle and read back in onCreate, so a recreated dialog inflates and fills the same content.
 * onResume stretches the window to full width at a fixed dimension-resource height.
 */
package com.netease.vshow.android.sdk.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;

public class CommonDialogFragment extends DialogFragment implements OnClickListener {
    
    private Activity activity;
    private View dialogView;
    /**
     * Receives the button choice; it may stay null, in which case a click only dismisses the
     * dialog.
     */
    private DialogButtonListener listener;
    
    private String negativeText;
    private String positiveText;
    
    private String messageString;
    private String messageString2;
    private String messageString3;
    
    private Spanned messageSpanned;
    private Spanned messageSpanned2;
    private Spanned messageSpanned3;
    
    /**
     * Layout inflated in onCreateView. It must contain dialog_tv, dialog_tv2, negativeButton and
     * positiveButton, because those views are used without null checks.
     */
    private int layoutRes;
    
    private TextView messageText;
    private TextView messageText2;
    private TextView messageText3;
    
    private Button negativeButton;
    private Button positiveButton;
    
    private float textSize;
    private int textColor;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        // Only a recreated fragment gets a bundle; a fresh one keeps the values set through
        // setLayoutRes and setContent before it was shown.
        if (savedInstanceState != null) {
            layoutRes = savedInstanceState.getInt("layoutRes");
            negativeText = savedInstanceState.getString("negativeText");
            positiveText = savedInstanceState.getString("positiveText");
            messageString = savedInstanceState.getString("messageString");
            messageString2 = savedInstanceState.getString("messageString2");
            messageString3 = savedInstanceState.getString("messageString3");
            // Spans are saved as CharSequence, so they are converted back through toSpanned; a
            // missing key stays null.
            messageSpanned = toSpanned(savedInstanceState.getCharSequence("messageSpanned"));
            messageSpanned2 = toSpanned(savedInstanceState.getCharSequence("messageSpanned2"));
            messageSpanned3 = toSpanned(savedInstanceState.getCharSequence("messageSpanned3"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("layoutRes", layoutRes);
        outState.putString("negativeText", negativeText);
        outState.putString("positiveText", positiveText);
        outState.putString("messageString", messageString);
        outState.putString("messageString2", messageString2);
        outState.putString("messageString3", messageString3);
        outState.putCharSequence("messageSpanned", messageSpanned);
        outState.putCharSequence("messageSpanned2", messageSpanned2);
        outState.putCharSequence("messageSpanned3", messageSpanned3);
    }

    /**
     * Returns null and existing Spanned values unchanged, and wraps any other sequence, such as a
     * plain String, in a SpannedString so the Spanned field type still holds.
     */
    private static Spanned toSpanned(CharSequence cs) {
        if (cs == null || cs instanceof Spanned) {
            return (Spanned) cs;
        }
        return new SpannedString(cs);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, so these
        // window calls run before the view is returned. The empty BitmapDrawable replaces the
        // default window background, so only the layout's own background shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable());
        
        dialogView = inflater.inflate(layoutRes, null, false);
        messageText = (TextView)dialogView.findViewById(R.id.dialog_tv);
        messageText2 = (TextView)dialogView.findViewById(R.id.dialog_tv2);
        negativeButton = (Button)dialogView.findViewById(R.id.negativeButton);
        positiveButton = (Button)dialogView.findViewById(R.id.positiveButton);
        // Only the three-line layout has a third text view; for other layouts it is not looked up,
        // and while messageText3 is null the third-line block below is skipped.
        if (layoutRes == R.layout.common_dialog_white_theme3line_layout)
        {
        	messageText3 = (TextView)dialogView.findViewById(R.id.dialog_tv3);
        }
        
        // Both labels must be given to replace the layout's defaults; if either is null, neither
        // button text changes.
        if (negativeText != null && positiveText != null) {
            negativeButton.setText(negativeText);
            positiveButton.setText(positiveText);
        }
        if (messageString != null) {
            messageText.setText(messageString);
        }
        if (messageString2 != null) {
            messageText2.setText(messageString2);
        }
        // The plain string is set first and the span after it, so when a line is given both, the
        // span is what shows.
        if (messageSpanned != null) {
            messageText.setText(messageSpanned);
        }
        if (messageSpanned2 != null) {
            messageText2.setText(messageSpanned2);
        }
        // Styling is applied only when both size and color are nonzero, so a zero in either, the
        // field default, leaves the layout's own styling.
        if (textSize != 0 && textColor != 0)
        {
        	messageText2.setTextSize(textSize);
        	messageText2.setTextColor(textColor);
        }
        
        if (messageText3 != null)
        {
        	if (messageString3 != null) {
        		messageText3.setText(messageString3);
        	}
        	if (messageSpanned3 != null) {
        		messageText3.setText(messageSpanned3);
        	}
        	if (textSize != 0 && textColor != 0)
        	{
        		messageText3.setTextSize(textSize);
        		messageText3.setTextColor(textColor);
        	}
        }
        
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        
        return dialogView;
    }
    
    /**
     * Dismisses before calling the listener, so the callback runs with the dialog already closing;
     * clicks on any other view are ignored.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.negativeButton) {
            dismiss();
            if (listener != null) {
                listener.onNegativeClick();
            }
        } else if (id == R.id.positiveButton) {
            dismiss();
            if (listener != null) {
                listener.onPositiveClick();
            }
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Reapplied on every resume, once the dialog window exists: width fills the parent and
    	// height comes from the white-theme dialog dimension.
    	getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dialog_with_white_theme_layout_height));
    }

    public void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }
    
    public void setLayoutRes(int layoutRes)
    {
    	this.layoutRes = layoutRes;
    }
    
    /**
     * Any argument may be null; a null string and span for a line leave that view's layout text.
     * Must be called before the view is created, because onCreateView reads these fields only
     * then.
     */
    public void setContent(String messageString, Spanned messageSpanned, String messageString2, Spanned messageSpanned2,
    		String messageString3, Spanned messageSpanned3, String negativeText, String positiveText) {
    	this.messageString = messageString;
    	this.messageString2 = messageString2;
    	this.messageString3 = messageString3;
    	this.messageSpanned = messageSpanned;
    	this.messageSpanned2 = messageSpanned2;
    	this.messageSpanned3 = messageSpanned3;
    	this.negativeText = negativeText;
    	this.positiveText = positiveText;
    }
    
    /**
     * Callback for the two buttons; each method is called once per click, after dismiss.
     */
    public interface DialogButtonListener {
        void onNegativeClick();
        
        void onPositiveClick();
        }
}
