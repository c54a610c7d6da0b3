/*
 * Creates the click handlers the paper page adapter attaches to its buttons, plus a background
 * preload of paper packages. Each handler reads its request data from tags on the clicked view, so
 * the button must be tagged before a click. Buy and present first ask for confirmation in a dialog
 * and then start a BuyTask or PresendTask, while download starts a DownTask at once. Every task
 * reports to the shared listener field, read at click time, so setListener also affects handlers
 * created earlier.
 */
package com.netease.huatian.module.msgsender;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;

import com.netease.huatian.R;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.module.msgsender.PaperTask.BuyTask;
import com.netease.huatian.module.msgsender.PaperTask.DownTask;
import com.netease.huatian.module.msgsender.PaperTask.PaperListener;
import com.netease.huatian.module.msgsender.PaperTask.PresendTask;
import com.netease.huatian.view.CustomDialog;

public class PaperListeners {
    Context context;
    int tab;
    PaperListener listener;

    class DownListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // Parameter order is download URL, product id, directory path, paper path, matching
            // the tags set on the adapter's download and buy buttons.
            String[] params = {ApiUrls.PAPER_DOWNLOAD_URL,
                    (String) view.getTag(R.id.tag_product_id),
                    (String) view.getTag(R.id.tag_drecorty_path),
                    (String) view.getTag(R.id.tag_paper_path)};
            DownTask downTask = new DownTask(context, listener);
            downTask.execute(params);
        }
    }


    class PresendListener implements OnClickListener {
        @Override
        public void onClick(final View view) {
            final String userId = (String) view.getTag(R.id.tag_user_id);
            String userName = (String) view.getTag(R.id.tag_user_name);

            CustomDialog dialog = new CustomDialog(context);

            String content = (String) view.getTag(R.id.tag_product_name);
            // The format string takes the product name first and the user name second.
            String message = String.format(context.getString(R.string.confirm_presend_content), content, userName);

            dialog.setDialogTitleRes(R.string.confirm_presend);
            dialog.setMessage(message);

            dialog.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The untagged view tag holds the product id; the recipient's id comes from
                    // tag_user_id.
                    String[] params = new String[2];
                    params[0] = (String) view.getTag();
                    params[1] = userId;
                    PresendTask buyTask = new PresendTask(context, listener, tab);
                    buyTask.execute(params);
                }
            });

            dialog.setLeftButton(R.string.cancel, null);

            dialog.show();
        }
    }


    class BuyListener implements OnClickListener {

        @Override
        public void onClick(final View view) {

            CustomDialog dialog = new CustomDialog(context);

            String content = (String) view.getTag(R.id.tag_product_name);
            String message = String.format(context.getString(R.string.confirm_buy_content), content);

            dialog.setDialogTitleRes(R.string.confirm_buy);
            dialog.setMessage(message);

            dialog.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only the product id from the untagged view tag is sent.
                    String[] params = new String[1];
                    params[0] = (String) view.getTag();
                    BuyTask buyTask = new BuyTask(context, listener, tab);
                    buyTask.execute(params);
                }
            });

            dialog.setLeftButton(R.string.cancel, null);

            dialog.show();
        }
    }

    public PaperListeners(Context context) {
        super();
        this.context = context;
    }

    /**
     * Runs on a ThreadHelp worker for indexes 1 to 3 of paper_ids; index 0 is skipped, so the
     * array needs at least four entries. For each it checks for files under root + id + "/" + id
     * with the png or gif extension chosen by PaperManager.usePngFlags, and starts a DownTask with
     * no listener for each product not found.
     */
    public static void preloadPapers(final Context context) {
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                int count = 3;
                for (int i = 1; i <= count; i++) {
                    String[] paperIds = context.getResources().getStringArray(R.array.paper_ids);
                    String productId = paperIds[i];
                    String path = MessageSender.PAPER_ROOT_PATH;
                    String start = path + productId + "/" + productId;

                    boolean pngFlag = PaperManager.usePngFlags[i];
                    String ext;
                    if (pngFlag) {
                        ext = ".png";
                    } else {
                        ext = ".gif";
                    }

                    boolean has = PaperTask.hasPapers(start, ext);
                    if (!has) {
                        String[] params = {ApiUrls.PAPER_DOWNLOAD_URL, productId, path, productId};
                        new DownTask(context, null).execute(params);
                    }
                }
            }
        });
    }

    BuyListener createBuyListener() {
        return new BuyListener();
    }

    DownListener createDownListener() {
        return new DownListener();
    }

    PresendListener createPresendListener() {
        return new PresendListener();
    }

    /**
     * The handlers read this field at click time rather than capturing it when they are created.
     */
    public void setListener(PaperListener listener) {
        this.listener = listener;
    }

}
