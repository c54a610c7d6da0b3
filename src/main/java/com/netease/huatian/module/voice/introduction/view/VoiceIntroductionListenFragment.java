/*
 * Lets the user play back a recorded voice introduction, delete it, or discard it and record
 * again. After the view is created, arguments are read, a presenter is made, a progress dialog is
 * shown and play is requested. onLoadResult closes the dialog and, on success, sets isLoaded so
 * the buttons respond. The play button switches between startPlayback and pausePlayback, and while
 * isPlaying holds, a runnable polls the play position. Delete and revert each ask for
 * confirmation. Delete finishes the screen in onDeleted, and revert opens the record route and
 * finishes. onCreate begins the conflict state, and onStop ends it only when the activity is
 * finishing and the user is not heading to the record screen.
 */
package com.netease.huatian.module.voice.introduction.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.componentlib.utils.UriUtils;
import com.netease.huatian.R;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.voice.introduction.VoiceIntroductionConflictHelper;
import com.netease.huatian.module.voice.introduction.constract.VoiceIntroductionListenContract;
import com.netease.huatian.module.voice.introduction.presenter.VoiceIntroductionListenPresenter;
import com.netease.huatian.view.HTCustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.router.annotation.RouteNode;

import java.util.List;

@RouteNode
public class VoiceIntroductionListenFragment extends BaseWidgetFragment implements VoiceIntroductionListenContract.View {
    /**
     * Drives the play/pause toggle, and the progress poller stops once this is false.
     */
    private boolean isPlaying = false;
    /**
     * Set only after a successful load; both buttons ignore taps until then.
     */
    private boolean isLoaded = false;
    /**
     * Set just before finishing for the record route, so onStop leaves the conflict state open.
     */
    private boolean isNavigatingToRecord = false;
    private String voiceUrl = "";
    private List<Integer> amplitudes = null;
    private int time = 0;
    private VoiceProgressBar progressBar;
    private TextView playText;
    private ImageView playButton;
    private TextView revertText;
    private ImageView revertButton;
    private VoiceIntroductionListenContract.Presenter presenter;
    /**
     * Built at the end of onFragmentViewCreated.
     */
    private Runnable progressUpdater;
    private CustomProgressDialog progressDialog;

    /**
     * Restores the play icon and re-enables revert. The poller sees isPlaying false on its next
     * run and stops rescheduling itself.
     */
    private void pausePlayback() {
        presenter.pause();
        playButton.setImageResource(R.drawable.voice_introduction_play);
        playText.setText(R.string.voice_introduction_play);
        revertButton.setImageAlpha(255);
        revertText.setAlpha(1f);
        revertButton.setClickable(true);
        isPlaying = false;
    }

    private void startPlayback() {
        presenter.resume();
        playButton.setImageResource(R.drawable.voice_introduction_pause);
        playText.setText(R.string.voice_introduction_pause);
        // While playing, revert is dimmed to about half opacity (127 of 255, and 0.5 for the text)
        // and made unclickable.
        revertButton.setImageAlpha(127);
        revertText.setAlpha(0.5f);
        revertButton.setClickable(false);
        // Removing before posting keeps a single poller. Each run reposts itself, so a second post
        // would double the polling rate.
        getHandler().removeCallbacks(progressUpdater);
        getHandler().post(progressUpdater);
        isPlaying = true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.voice_introduction_listen_fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.voice_introduction);
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().inflateMenu(R.menu.menu_item_1);
        MenuItem item = getToolbar().getMenu().findItem(R.id.item_1);
        item.setTitle(R.string.delete);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final HTCustomDialog dialog = new HTCustomDialog(VoiceIntroductionListenFragment.this.getContext());
                dialog.setContentView(R.layout.voice_introduction_dialog);
                // A tap on the dialog's root view closes it, the same as cancel.
                dialog.findViewById(R.id.dialog_root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The progress dialog stays up until onDeleted reports back.
                        progressDialog.show();
                        presenter.deleteVoice();
                    }
                });
                ((TextView) dialog.findViewById(R.id.dialog_content)).setText(R.string.voice_introduction_delete_dialog_message);
                dialog.show();
                return true;
            }
        });
        getToolbar().setMenuTextColorRes(R.color.actionbar_button);
    }

    @Override
    public void onDeleted(boolean result) {
        progressDialog.dismiss();
        // On failure only the progress dialog is closed and the screen stays open.
        if (!result) {
            return;
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onLoadResult(boolean success, int duration, List<Integer> amplitudes) {
        progressDialog.dismiss();
        if (!success) {
            if (getActivity() != null) {
                CustomToast.showThrottledShortToast(getActivity(), R.string.voice_introduction_load_fail);
            }
        } else {
            // Caps the duration at 60,000 ms, the bar's maximum. For example, 75,000 becomes
            // 60,000, while 42,000 passes unchanged.
            if (duration > 60 * 1000) {
                duration = 60 * 1000;
            }
            progressBar.setDumpData(duration, amplitudes);
            progressBar.setPlayProgress(duration);
            isLoaded = true;
        }
    }

    @Override
    public void resetPlayState() {
        playButton.setImageResource(R.drawable.voice_introduction_play);
        playText.setText(R.string.voice_introduction_play);
        revertButton.setImageAlpha(255);
        revertText.setAlpha(1f);
        revertButton.setClickable(true);
        isPlaying = false;
        // Same button reset as pausePlayback but without calling the presenter, then re-applies
        // the bar's own voice progress as the play progress.
        progressBar.setPlayProgress(progressBar.getVoiceProgress());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with endConflict in onStop. Both pass true.
        VoiceIntroductionConflictHelper.beginConflict(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping while the activity is merely hidden keeps the conflict. Finishing ends it,
        // except when finishing to open the record screen.
        if (getActivity() != null && getActivity().isFinishing() && !isNavigatingToRecord) {
            VoiceIntroductionConflictHelper.endConflict(true);
        }
    }

    @Override
    public void onFragmentViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(contentView, savedInstanceState);
        progressBar = findView(R.id.voice_introduction_listen_progress_bar);
        // Max is 60,000 ms, the same cap onLoadResult applies to the duration.
        progressBar.setMaxProgress(60 * 1000);
        playButton = findView(R.id.voice_introduction_listen_play);
        playText = findView(R.id.voice_introduction_listen_play_text);
        revertButton = findView(R.id.voice_introduction_listen_revert);
        revertText = findView(R.id.voice_introduction_listen_revert_text);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoaded) {
                    return;
                }
                if (!isPlaying) {
                    startPlayback();
                } else {
                    pausePlayback();
                }
            }
        });
        revertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoaded) {
                    return;
                }
                final HTCustomDialog dialog = new HTCustomDialog(getContext());
                dialog.setContentView(R.layout.voice_introduction_dialog);
                dialog.findViewById(R.id.dialog_root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // A null activity means the fragment is detached, so nothing is stopped or
                        // opened.
                        if (getActivity() == null) {
                            return;
                        }
                        presenter.stop();
                        // The flag is set before finish so that the onStop that follows sees it
                        // and keeps the conflict.
                        isNavigatingToRecord = true;
                        Router.build(
                                UriUtils.buildJiaoyouUriWithPath("voiceIntroduction", "/record")).navigate(getContext());
                        getActivity().finish();
                    }
                });
                ((TextView) dialog.findViewById(R.id.dialog_content)).setText(R.string.voice_introduction_revert_dialog_message);
                dialog.show();
            }
        });

        // Without arguments the defaults stay: an empty URL, null amplitudes and 0 time.
        if (getArguments() != null) {
            voiceUrl = getArguments().getString("voiceUrl");
            amplitudes = getArguments().getIntegerArrayList("amplitudes");
            time = getArguments().getInt("time", 0);
        }
        presenter = new VoiceIntroductionListenPresenter(this);
        setPresenter(presenter);
        progressDialog = new CustomProgressDialog(getContext());
        // Shown until onLoadResult or onDeleted dismisses it.
        progressDialog.show();
        presenter.play(voiceUrl, amplitudes, time);
        // startPlayback posts this runnable, and that method is reached only after isLoaded is
        // set.
        progressUpdater = new UpdateProgressBarRunnable();
    }

    // Polls the play position every 200 ms while playing
    private class UpdateProgressBarRunnable implements Runnable {
        @Override
        public void run() {
            // Ends the polling chain once the fragment is detached or playback is paused or reset.
            // Otherwise the bar is updated and the check repeats every 200 ms.
            if (!isAdded() || !isPlaying) {
                return;
            }
            progressBar.setPlayProgress(presenter.getPlayPosition());
            getHandler().postDelayed(this, 200);
        }
    }
}
