/*
 * WebChromeClient that shows page JavaScript alerts, confirms and prompts as native dialogs,
 * passes page titles to an optional WapTitleListener, and sends file pickers through an optional
 * WebViewUploadCallback. Each dialog handler returns true, so WebView waits until the handler
 * confirms or cancels the JsResult. File choosing stores the page's value callback in the upload
 * callback and starts a chooser. The request code is 256 for the single-file overloads and 257 for
 * the API 21 multi-file path, so whatever handles those results has to deliver the chosen URIs to
 * the stored callback.
 */
package com.netease.huatian.base.webview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.netease.huatian.base.R;
import com.netease.huatian.common.log.L;

public class SimpleWebChromeClient extends WebChromeClient {

    // When true, an alert is confirmed only after the user taps the button.
    private boolean confirmOnClick;
    private WebViewUploadCallback uploadCallback;
    private WapTitleListener titleListener;

    public interface WapTitleListener {
        void onTitleReceived(String title);
    }

    public SimpleWebChromeClient(boolean confirmOnClick, WebViewUploadCallback webViewUploadCallback, WapTitleListener wapTitleListener) {
        this.confirmOnClick = confirmOnClick;
        this.uploadCallback = webViewUploadCallback;
        this.titleListener = wapTitleListener;
    }

    /**
     * No upload callback and no title listener, so file choosing does nothing and titles only
     * reach the base class.
     */
    public static final WebChromeClient createClient(boolean confirmOnClick) {
        return new SimpleWebChromeClient(confirmOnClick, null, null);
    }

    @Override
    public void onCloseWindow(WebView webView) {
        super.onCloseWindow(webView);
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        return super.onCreateWindow(webView, isDialog, isUserGesture, message);
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, final JsResult jsResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
        builder.setTitle(R.string.dialog_title).setMessage(message).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (SimpleWebChromeClient.this.confirmOnClick) {
                    jsResult.confirm();
                }
            }
        });
        // Returning false leaves key handling to the dialog; with setCancelable(false), Back does
        // not close it.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return false;
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            L.logError(e);
            jsResult.confirm();
            return true;
        }
        if (!this.confirmOnClick) {
            jsResult.confirm();
        }
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult jsResult) {
        return super.onJsBeforeUnload(webView, url, message, jsResult);
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, final JsResult jsResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
        builder.setTitle(R.string.dialog_title).setMessage(message).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                jsResult.confirm();
            }
        }).setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                jsResult.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                jsResult.cancel();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return true;
            }
        });
        builder.setCancelable(false);
        builder.create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, final JsPromptResult jsPromptResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
        final EditText editText = new EditText(webView.getContext());
        builder.setTitle(R.string.dialog_title).setMessage(message);
        editText.setSingleLine();
        editText.setText(defaultValue);
        builder.setView(editText).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                jsPromptResult.confirm(editText.getText().toString());
            }
        }).setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                jsPromptResult.cancel();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return true;
            }
        });
        builder.setCancelable(false);
        builder.create().show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        WapTitleListener wapTitleListener = this.titleListener;
        if (wapTitleListener != null) {
            wapTitleListener.onTitleReceived(title);
        }
        super.onReceivedTitle(webView, title);
    }

    @Override
    public void onRequestFocus(WebView webView) {
        super.onRequestFocus(webView);
    }

    protected void openFileChooser(ValueCallback valueCallback, String acceptType) {
        if (this.uploadCallback != null) {
            this.uploadCallback.singleFileCallback = valueCallback;
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("image/*");
            this.uploadCallback.startActivityForResult(Intent.createChooser(intent, "File Browser"), 256);
        }
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        if (this.uploadCallback != null) {
            this.uploadCallback.singleFileCallback = valueCallback;
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("image/*");
            this.uploadCallback.startActivityForResult(Intent.createChooser(intent, "File Browser"), 256);
        }
    }

    protected void openFileChooser(ValueCallback<Uri> valueCallback) {
        if (this.uploadCallback != null) {
            this.uploadCallback.singleFileCallback = valueCallback;
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("image/*");
            this.uploadCallback.startActivityForResult(Intent.createChooser(intent, "File Browser"), 256);
        }
    }

    @Override
    @TargetApi(21)
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (this.uploadCallback == null) {
            return false;
        }
        if (this.uploadCallback.multiFileCallback != null) {
            this.uploadCallback.multiFileCallback.onReceiveValue(null);
            this.uploadCallback.multiFileCallback = null;
        }
        this.uploadCallback.multiFileCallback = valueCallback;
        try {
            this.uploadCallback.startActivityForResult(fileChooserParams.createIntent(), 257);
            return true;
        } catch (ActivityNotFoundException e) {
            this.uploadCallback.multiFileCallback = null;
            e.printStackTrace();
            return false;
        }
    }
}
