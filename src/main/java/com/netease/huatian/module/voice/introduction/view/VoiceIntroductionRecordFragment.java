/*
 * Drives a screen that records a voice introduction, plays it back and publishes it, tracking
 * progress in the state field. Clicks and the toolbar item call the presenter, which answers
 * through the contract callbacks (showOtherVoices, onRecordFinished, onPlayPaused,
 * onPublishResult, onRecordError). Those callbacks and the private helpers move state between
 * Init, Recording, RecordPausing, RecordPause and Playing. Two handler runnables poll the
 * presenter every 200 ms to redraw the progress bar. ConstraintLayout placeholders, driven by a
 * bounds-only transition, slide the play and revert buttons in and out.
 */
package com.netease.huatian.module.voice.introduction.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Placeholder;
import android.support.transition.ChangeBounds;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.transition.TransitionSet;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.base.recorderlib.RecordManager;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.voice.introduction.VoiceIntroductionConflictHelper;
import com.netease.huatian.module.voice.introduction.bean.OtherVoiceShowData;
import com.netease.huatian.module.voice.introduction.constract.VoiceIntroductionRecordContract;
import com.netease.huatian.module.voice.introduction.presenter.VoiceIntroductionRecordPresenter;
import com.netease.huatian.rom.AudioPermissionUtils;
import com.netease.huatian.view.HTCustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.router.annotation.RouteNode;

import java.util.List;

@RouteNode
public class VoiceIntroductionRecordFragment extends BaseWidgetFragment implements
    VoiceIntroductionRecordContract.View, View.OnClickListener {

  private VoiceIntroductionRecordPresenter presenter;

  /**
   * RecordPausing covers the gap between asking the presenter to pause and its onRecordFinished
   * callback; onClick has no branch for it, so record, play and revert taps do nothing until the
   * callback moves state to RecordPause.
   */
  private enum State {
    Init,
    Recording,
    RecordPausing,
    RecordPause,
    Playing,
  }

  /**
   * Built from the first non-null fetch and then reused, so other voices are requested again only
   * while no popup exists.
   */
  private PopVoiceControl otherVoicesPopup;

  @Override
  public void showOtherVoices(List<OtherVoiceShowData> data) {
    progressDialog.dismiss();
    // On null data the popup stays unset, so the next tap on the voices button fetches again.
    if (data == null) {
      return;
    }
    otherVoicesPopup = new PopVoiceControl(getContext(), data);
    otherVoicesPopup.show(getActivity());
  }

  private long lastClickTime = 0;

  @Override
  public void onClick(View v) {
    // Ignore clicks that follow the previous one too closely
    long currentTimeMillis = System.currentTimeMillis();
    // Example: a click at 1000 ms followed by one at 1300 ms is dropped since 300 < 500, and
    // lastClickTime stays 1000, so a third click at 1520 passes.
    if (currentTimeMillis - lastClickTime < 500) {
      return;
    }
    lastClickTime = currentTimeMillis;
    switch (v.getId()) {
      case R.id.voice_introduction_record_btn:
        // Any running recording or playback is paused first, so nothing keeps running behind the
        // popup.
        if (state == State.Recording) {
          pauseRecording();
        } else if (state == State.Playing) {
          pausePlayback();
        }
        if (otherVoicesPopup == null) {
          progressDialog.show();
          presenter.fetchOtherVoices();
        } else {
          otherVoicesPopup.show(getActivity());
        }

        break;
      case R.id.voice_introduction_record_play:
        // Play toggles only once a take has settled into RecordPause; during Recording or
        // RecordPausing the tap is ignored.
        if (state == State.RecordPause) {
          startPlayback();
        } else if (state == State.Playing) {
          pausePlayback();
        }
        break;
      case R.id.voice_introduction_record_revert:
        // Revert only acts in RecordPause, which matches updateButtonsAlpha dimming it during
        // playback.
        if (state == State.RecordPause) {
          resetUi(true);
          presenter.reset();
        }
        break;
      case R.id.voice_introduction_record_record:
        // pausePlayback sets state to RecordPause, so the check below lets the same tap go on to
        // resume recording; once recordOverTime is set, RecordPause no longer allows recording.
        if (state == State.Playing) {
          pausePlayback();
        }
        if (state == State.Init || (state == State.RecordPause && !recordOverTime)) {
          checkPermissionAndRecord();
        } else if (state == State.Recording) {
          pauseRecording();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public String getTitle() {
    return getString(R.string.voice_introduction);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.voice_introduction_record_fragment;
  }

  @Override
  protected boolean needsActivityHelper() {
    return true;
  }

  @Override
  public void setupToolbar() {
    super.setupToolbar();
    getToolbar().inflateMenu(R.menu.menu_item_1);
    publishItem = getToolbar().getMenu().findItem(R.id.item_1);
    publishItem.setTitle(R.string.voice_introduction_publish);
    publishItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    getToolbar().setOnMenuItemClickListener(
        new Toolbar.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            if (presenter == null) {
              return true;
            }
            // Publishing needs at least 5000 ms of audio; for example, a 4200 ms take shows the
            // too-short toast and the progress dialog is never shown.
            if (presenter.getRecordManager().getDuration() < 5000) {
              CustomToast.showThrottledShortToast(getContext(), R.string.voice_introduction_record_too_short);
              return true;
            }
            progressDialog.show();
            // The amplitude lines collected by the progress bar go with the upload;
            // onPublishResult dismisses the dialog afterwards.
            presenter.publish(progressBar.getDumpAmplitudeLines());
            return true;
          }
        });
    getToolbar().setMenuTextColorRes(R.color.actionbar_button);
  }

  @Override
  public void onPublishResult(boolean success) {
    progressDialog.dismiss();
    // On failure only the dialog closes and the user stays on the screen; success shows a toast
    // and finishes the activity.
    if (!success) {
      return;
    }
    CustomToast.showShortToast(R.string.voice_introduction_publish_success);
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  @Override
  public void onPlayPaused() {
    // Runs when the presenter ends playback: it stops polling, clears the play position and
    // restores the same button look as pausePlayback.
    getHandler().removeCallbacks(updatePlayProgressRunnable);
    progressBar.resetPlayProgress();
    playButton.setImageResource(R.drawable.voice_introduction_play);
    playText.setText(R.string.voice_introduction_play);
    updateButtonsAlpha(true);
    state = State.RecordPause;
  }

  @Override
  public void onRecordFinished(boolean overTime) {
    // An over-time take ends with the record icon half transparent and recordOverTime set, which
    // blocks the record branch in onClick until revert calls resetUi.
    showRecordFinished(!overTime);
    state = State.RecordPause;
    recordOverTime = overTime;
    if (overTime) {
      CustomToast.showShortToast(R.string.voice_introduction_record_over_time);
    }
  }

  @Override
  public void onRecordError() {
    // Skipped once the activity is gone or already finishing, so the toast and finish happen once.
    if (getActivity() != null && !getActivity().isFinishing()) {
      CustomToast.showThrottledShortToast(getContext(), R.string.voice_introduction_record_error);
      if (getActivity() != null) {
        getActivity().finish();
      }
    }
  }

  @Override
  public boolean onBackPressed() {
    // Pausing first keeps recording or playback from running under the dialog. Any state past Init
    // consumes the back press and asks for confirmation, while Init returns false to allow the
    // default back handling.
    if (state == State.Recording) {
      pauseRecording();
    } else if (state == State.Playing) {
      pausePlayback();
    }
    if (state != State.Init) {
      final HTCustomDialog dialog = new HTCustomDialog((getContext()));
      dialog.setContentView(R.layout.voice_introduction_dialog);
      // Tapping the dialog root or cancel only closes it; confirm also finishes the activity,
      // dropping the recording.
      dialog.findViewById(R.id.dialog_root).setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });
      dialog.findViewById(R.id.dialog_cancel).setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });

      dialog.findViewById(R.id.dialog_confirm).setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
              if (getActivity() != null) {
                getActivity().finish();
              }
            }
          });
      ((TextView) (dialog.findViewById(R.id.dialog_content))).setText(R.string.voice_introduction_exit_dialog_message);
      dialog.show();
      return true;
    }
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with endConflict(true) in onStop, which only runs when the activity is finishing.
    VoiceIntroductionConflictHelper.beginConflict(true);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Leaving without finishing pauses any recording or playback so it can be resumed later;
    // finishing instead releases the conflict taken in onCreate.
    waveView.clearWaves();
    if (getActivity() != null) {
      if (!getActivity().isFinishing()) {
        if (state == State.Recording) {
          pauseRecording();
        } else if (state == State.Playing) {
          pausePlayback();
        }
      } else {
        VoiceIntroductionConflictHelper.endConflict(true);
      }
    }
  }

  private ConstraintLayout rootLayout;
  private VoiceProgressBar progressBar;
  private VoiceRecordWaveView waveView;
  private ImageView recordIcon;
  private TextView recordText;
  private ImageView playButton;
  private ImageView revertButton;
  private TextView playText;
  private TextView revertText;
  private Placeholder playPlaceholder;
  private Placeholder revertPlaceholder;
  private MenuItem publishItem;

  private CustomProgressDialog progressDialog;

  @Override
  public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onFragmentViewCreated(view, savedInstanceState);
    transition = new NoFadeAutoTransition();
    progressDialog = new CustomProgressDialog(getContext());
    rootLayout = findView(R.id.voice_introduction_root);
    progressBar = findView(R.id.voice_introduction_record_progress_bar);
    waveView = findView(R.id.voice_introduction_record_wave);
    recordIcon = findView(R.id.voice_introduction_record_record_icon);
    recordText = findView(R.id.voice_introduction_record_record_text);
    playButton = findView(R.id.voice_introduction_record_play);
    revertButton = findView(R.id.voice_introduction_record_revert);
    playText = findView(R.id.voice_introduction_record_play_text);
    revertText = findView(R.id.voice_introduction_record_revert_text);
    playPlaceholder = findView(R.id.voice_introduction_record_play_hide_place);
    revertPlaceholder = findView(R.id.voice_introduction_record_revert_hide_place);
    findView(R.id.voice_introduction_record_record).setOnClickListener(this);
    playButton.setOnClickListener(this);
    revertButton.setOnClickListener(this);
    findView(R.id.voice_introduction_record_btn).setOnClickListener(this);
    // resetUi(false) puts state at Init without animating and uses publishItem, so it relies on
    // setupToolbar having assigned it; it does not use the presenter, which is created on the next
    // line.
    resetUi(false);
    presenter = new VoiceIntroductionRecordPresenter(this);
  }

  private State state;
  /**
   * Set by onRecordFinished(true) and cleared only by resetUi; while true, recording cannot
   * resume.
   */
  private boolean recordOverTime;
  private Transition transition;

  /**
   * State becomes RecordPausing rather than RecordPause, and onRecordFinished completes the move;
   * the recording poller stops rescheduling because state is no longer Recording.
   */
  private void pauseRecording() {
    presenter.pauseRecording();
    state = State.RecordPausing;
  }

  private void startPlayback() {
    prepareProgress();
    playButton.setImageResource(R.drawable.voice_introduction_pause);
    playText.setText(R.string.voice_introduction_pause);
    updateButtonsAlpha(false);
    presenter.play();
    state = State.Playing;
    // Removing before posting keeps repeated starts from leaving two polling loops running.
    getHandler().removeCallbacks(updatePlayProgressRunnable);
    getHandler().post(updatePlayProgressRunnable);
  }

  /**
   * Polls the presenter's play position every 200 ms while state is Playing; the isAdded check
   * stops it touching views once the fragment is detached.
   */
  private class UpdatePlayProgressRunnable implements Runnable {
    @Override
    public void run() {
      if (!isAdded()) {
        return;
      }
      progressBar.setDrawTime(false);
      progressBar.setPlayProgress(presenter.getPlayPosition());
      if (state == VoiceIntroductionRecordFragment.State.Playing) {
        getHandler().postDelayed(this, 200);
      }
    }
  }

  private void startRecording() {
    prepareProgress();
    // On the first take the placeholders already hold the buttons from resetUi. On resuming from
    // RecordPause they are refilled with an animated bounds change, which hides play and revert
    // again while recording.
    if (state != State.Init) {
      TransitionManager.beginDelayedTransition(rootLayout, transition);
      resetPlaceholders();
    }
    // Publish stays disabled until showRecordFinished enables it.
    publishItem.setEnabled(false);
    recordIcon.setVisibility(View.INVISIBLE);
    recordText.setVisibility(View.VISIBLE);
    waveView.start();
    presenter.startRecording();
    state = State.Recording;
    getHandler().removeCallbacks(updateRecordProgressRunnable);
    getHandler().post(updateRecordProgressRunnable);
  }

  /**
   * Every 200 ms while Recording, it feeds the recorded duration and current sound size into the
   * bar, with elapsed time drawn. Since pauseRecording does not remove it, one pending tick still
   * runs after a pause and then stops rescheduling.
   */
  private class UpdateRecordProgressRunnable implements Runnable {
    @Override
    public void run() {
      if (!isAdded()) {
        return;
      }
      RecordManager manager = presenter.getRecordManager();
      progressBar.setDrawTime(true);
      progressBar.updateProgress(manager.getDuration(), presenter.getSoundSize());
      progressBar.setPlayProgress(manager.getDuration());
      if (state == VoiceIntroductionRecordFragment.State.Recording) {
        getHandler().postDelayed(this, 200);
      }
    }
  }

  private void pausePlayback() {
    playButton.setImageResource(R.drawable.voice_introduction_play);
    playText.setText(R.string.voice_introduction_play);
    updateButtonsAlpha(true);
    presenter.pause();
    state = State.RecordPause;
    getHandler().removeCallbacks(updatePlayProgressRunnable);
  }

  /**
   * A bounds-only transition: unlike the platform AutoTransition it has no fade steps, so views
   * only move or resize.
   */
  private class NoFadeAutoTransition extends TransitionSet {

    NoFadeAutoTransition() {
      setOrdering(ORDERING_SEQUENTIAL);
      addTransition(new ChangeBounds());
    }

  }

  /**
   * Clearing both placeholders with NO_ID releases the play and revert buttons from the
   * placeholder slots, and the delayed transition animates that move; their labels fade in 250 ms
   * later. canReRecord false halves the record icon's alpha (127 of 255).
   */
  private void showRecordFinished(boolean canReRecord) {
    publishItem.setEnabled(true);
    TransitionManager.beginDelayedTransition(rootLayout, transition);
    playPlaceholder.setContentId(View.NO_ID);
    revertPlaceholder.setContentId(View.NO_ID);
    rootLayout.requestLayout();

    playText.setVisibility(View.VISIBLE);
    playText.animate().alpha(1).setStartDelay(250);
    revertText.setVisibility(View.VISIBLE);
    revertText.animate().alpha(1).setStartDelay(250);

    waveView.stop();
    recordIcon.setVisibility(View.VISIBLE);
    recordIcon.setImageAlpha(canReRecord ? 255 : 127);
    recordText.setVisibility(View.INVISIBLE);
  }

  /**
   * Called before each recording and playback: it re-inits the recorder and rescales the bar to
   * the presenter's maximum duration.
   */
  private void prepareProgress() {
    presenter.initRecorder();
    progressBar.setMaxProgress(presenter.getMaxDuration());
  }

  private void resetPlaceholders() {
    // Filling the placeholders with the button ids pulls play and revert into the placeholder
    // slots; the labels are hidden at zero alpha, ready for the later fade-in.
    playPlaceholder.setContentId(playButton.getId());
    revertPlaceholder.setContentId(revertButton.getId());
    playText.setVisibility(View.INVISIBLE);
    playText.setAlpha(0f);
    revertText.setVisibility(View.INVISIBLE);
    revertText.setAlpha(0f);
  }

  private void checkPermissionAndRecord() {
    // Recording starts only when the callback reports the permission granted; a denial leaves
    // state unchanged.
    AudioPermissionUtils.requestRecordPermission(
        getActivity(),
        new Action.Action0<Boolean>() {
          @Override
          public void invoke(Boolean aBoolean) {
            if (aBoolean) {
              startRecording();
            }
          }
        });
  }

  /**
   * Returns the screen to a fresh take: state Init, over-time cleared, publish disabled, bar
   * emptied and record icon fully opaque. anim chooses whether the button move is animated.
   */
  private void resetUi(boolean anim) {
    state = State.Init;
    recordOverTime = false;
    publishItem.setEnabled(false);
    progressBar.reset();
    recordIcon.setImageAlpha(255);
    if (anim) {
      TransitionManager.beginDelayedTransition(rootLayout, transition);
    }
    resetPlaceholders();
  }

  private Runnable updateRecordProgressRunnable = new UpdateRecordProgressRunnable();
  private Runnable updatePlayProgressRunnable = new UpdatePlayProgressRunnable();

  /**
   * false dims the revert button and label to half (127 of 255, and 0.5) while playback runs; true
   * restores full opacity.
   */
  private void updateButtonsAlpha(boolean enabled) {
    revertButton.setImageAlpha(enabled ? 255 : 127);
    revertText.setAlpha(enabled ? 1.0f : 0.5f);
  }
}
