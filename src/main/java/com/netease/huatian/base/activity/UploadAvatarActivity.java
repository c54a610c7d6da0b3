/*
 * Lets the user pick an avatar from the camera or the gallery and sends it through a crop screen,
 * then either hands the cropped path back or uploads it. onCreate reads the launch extras, may
 * refuse while a real-photo verification is pending, and shows a chooser whose buttons check a
 * permission and start a pick under request code 12. onActivityResult turns the returned Uri into
 * a file path and passes it to the crop fragment under code 13. On the crop result it repeats the
 * pick, returns the path, or starts UpdateAvatarTask, whose completion sets the result and either
 * finishes or redirects.
 */
package com.netease.huatian.base.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.profile.ProfileCropFragment;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.publish.PhotoHelper;
import com.netease.huatian.rom.PermissionUtil;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomSetAvatarDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.router.annotation.RouteNode;

import java.util.HashMap;
import java.util.List;

/**
 * Result codes given to the caller: 2139 after a successful upload, 2140 on cancel, 2141 with the
 * cropped path when only cropping is wanted, and 2160 when a permission is denied during
 * registration.
 */
@Instrumented
@RouteNode
public class UploadAvatarActivity extends FragmentActivity implements
		ActivityCompat.OnRequestPermissionsResultCallback {
	// 0: none, 1: camera, 2: gallery
	private int pickSource = 0;
	/**
	 * Set from the crop_just_call_back extra. When true, the cropped path is returned with 2141
	 * and no upload happens.
	 */
	private boolean cropCallbackOnly = false;
	/**
	 * Output Uri handed to the camera. If it is non-null when a result arrives, that result is the
	 * camera capture, and the field is cleared once it has been read.
	 */
	private Uri photoUri;
	/**
	 * Set in onDestroy and read by the delayed task-dialog dismissal.
	 */
	private boolean activityDestroyed = false;

	/**
	 * True when channel_from is register_key. In that case the pending real-photo check is
	 * skipped, and a denied permission ends the activity with 2160.
	 */
	private boolean fromRegister = false;

	public class UpdateAvatarTask extends
			AsyncTask<String, Void, HashMap<String, Object>> {
		private String imagePath;
		private Context context;

		public UpdateAvatarTask(Context context, String imagePath) {
			this.context = context;
			this.imagePath = imagePath;
		}

		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			return ProfileDataApi.uploadAvatar(context, imagePath);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Only code 1 counts as success. Any other code falls through to finish without a
			// result being set here.
			int resultCode = Utils.getCodeFromMap(result);
			if (resultCode == 1) {
				UserInfoManager.getManager().loadUserPageInfo();
				AnchorUtil.report(context, "uploadavatar",
						"uploadedavatar_noface");
				// Each verify redirect finishes the activity itself, so returning here skips the
				// success result and a second finish.
				if (navigateToRealPhotoVerify()) {
					return;
				}
				if (navigateToIdentityVerify()) {
					return;
				}
				String taskResult = HashMapUtils.getString(result, "taskDesc");
				String stringResult = HashMapUtils.getString(result, "result");
				Intent intent = new Intent();
				intent.putExtra("result", stringResult);
				Object prompts = HashMapUtils.getObject(result,
						"prompts", null);
				// With prompts, each string becomes one line of the task dialog, which finishes
				// the activity 2000 ms later, so this branch returns instead of finishing now.
				if (prompts != null) {
					List<String> list = (List<String>) prompts;
					showTaskCompleteDialog(list, true);
					setResult(2139, intent);
					return;
				} else {
					if (!TextUtils.isEmpty(taskResult)) {
						intent.putExtra("msg", taskResult);
						CustomToast.show(context, R.string.set_avatar_succeed);
					} else {
						CustomToast.show(UploadAvatarActivity.this,
								R.string.update_avatar_success);
					}
					setResult(2139, intent);
				}
			}
			finish();
		}
	}

	private UpdateAvatarTask updateTask;
	private CustomProgressDialog progressDialog;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		String imagePath = null;
		// A cancel from either the picker or the crop screen ends the flow with 2140 and drops any
		// pending camera Uri.
		if (resultCode == Activity.RESULT_CANCELED) {
			photoUri = null;
			setResult(2140, new Intent());
			finish();
			return;
		} else if (photoUri != null) {
			uri = photoUri;
			photoUri = null;
			pickSource = 1;
		} else if (data != null && data.getData() != null) {
			uri = data.getData();
			pickSource = 2;
		}
		imagePath = PhotoHelper.getPathFromUri(this, uri);
		// 12: photo picked, 13: photo cropped
		switch (requestCode) {
		case 12:
			// A pick that yields no path shows a toast and returns without cropping or finishing.
			if (imagePath == null) {
				CustomToast.show(UploadAvatarActivity.this,
						R.string.pick_photo_failed);
				return;
			}
			Bundle extras = new Bundle();
			extras.putString("image_path", imagePath);
			extras.putBoolean("image_avatar_hint_boolean", true);
			Intent intent = SingleFragmentHelper.createIntentByName(this,
					ProfileCropFragment.class.getName(), "ProfileCropFragment",
					extras, null, BaseFragmentActivity.class);
			L.debug("PhotoHelper", "startCrop 13");
			startActivityForResult(intent, 13);
			break;
		case 13:
			// The crop screen's repeat flag restarts the pick from the source in pickSource: the
			// camera when it is 1, the gallery otherwise.
			if (data != null && data.getBooleanExtra("repeat", false)) {
				if (pickSource == 1) {
					photoUri = PhotoHelper.takePhotoFacing(this,
							12, true);
				} else {
					PhotoHelper.pickImage(this, 12);
				}
				this.overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);
			} else {
				// Callers that only need the cropped file get its path back under image_path with
				// 2141.
				if (cropCallbackOnly) {
					Intent dataIntent = new Intent();
					Bundle b = new Bundle();
					b.putString("image_path", imagePath);
					dataIntent.putExtras(b);
					setResult(2141, dataIntent);
					finish();
					return;
				}
				// progressDialog was created in onCreate before the chooser could start any pick,
				// so it exists here, and the task dismisses it when done.
				progressDialog.show();
				Bundle b = new Bundle();
				b.putString("image_path", imagePath);
				updateTask = new UpdateAvatarTask(this, imagePath);
				updateTask.execute("");
			}
			break;
		}
	}

	/**
	 * When the activity was launched with key_from set to from_verify_realphoto, this routes to
	 * verify/realphoto with clearTop, the avatar_status extra (default 0) and from_avatar_upload
	 * as the origin, then finishes and returns true. Otherwise it does nothing and returns false.
	 */
	private boolean navigateToRealPhotoVerify() {
		String strStage = BundleUtils.getStringExtraOrDefault(getIntent(),
				"key_from", "");
		boolean isFrom = TextUtils.equals("from_verify_realphoto", strStage);
		if (isFrom) {
			int status = getIntent().getIntExtra("avatar_status", 0);
			Postcard routerPostcard = Router.build("verify",
					"/realphoto");
			routerPostcard.clearTop();
			routerPostcard.withInt("avatar_status", status);
			routerPostcard.setFrom("from_avatar_upload");
			routerPostcard.navigate(this);
			finish();
		}
		return isFrom;
	}

	/**
	 * Works like navigateToRealPhotoVerify, but for from_verify_id and the verify/identity route.
	 * Both compare the same extra, so at most one of them can match.
	 */
	private boolean navigateToIdentityVerify() {
		String strStage = BundleUtils.getStringExtraOrDefault(getIntent(),
				"key_from", "");
		boolean isFrom = TextUtils.equals("from_verify_id", strStage);
		if (isFrom) {
			int status = getIntent().getIntExtra("avatar_status", 0);
			Postcard routerPostcard = Router.build("verify",
					"/identity");
			routerPostcard.clearTop();
			routerPostcard.withInt("avatar_status", status);
			routerPostcard.setFrom("from_avatar_upload");
			routerPostcard.navigate(this);
			finish();
		}
		return isFrom;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
		// Requested before super.onCreate so the no-title feature is set before any content is
		// attached to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			cropCallbackOnly = intent.getBooleanExtra(
					"crop_just_call_back", false);
			if ("register_key"
					.equals(intent.getStringExtra("channel_from"))) {
				fromRegister = true;
			}
		}
		// A user whose real-photo status is 1 cannot change the avatar here, unless they arrive
		// from registration.
		if (!fromRegister) {
			// 1: real-photo verification in progress
			if (UserInfoManager.getManager().getUserPageInfo() != null
					&& UserInfoManager.getManager().getUserPageInfo().realManVerifyStatus == 1) {
				CustomToast.showWithAppContext(R.string.certification_realphoto_verifying);
				finish();
				TraceMachine.exitMethod();
				return;
			}
		}

		progressDialog = new CustomProgressDialog(this);
		showSetAvatarDialog();
		TraceMachine.exitMethod();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(false) lets a running upload finish but keeps onPostExecute from running, so no
		// result is set and finish is not called on a destroyed activity.
		if (updateTask != null && !updateTask.isCancelled()) {
			updateTask.cancel(false);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		activityDestroyed = true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResult);
		L.debug("UploadAvatarActivity", "method->onRequestPermissionsResult requestCode: "
				+ requestCode + " permissions: " + permissions + " grantResult: " + grantResult);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera output Uri saved in onSaveInstanceState, so a capture still resolves
		// if the activity was recreated while the camera was open.
		if (savedInstanceState != null) {
			String photoUriStr = savedInstanceState.getString("photoUri");
			if (!TextUtils.isEmpty(photoUriStr)) {
				photoUri = Uri.parse(photoUriStr);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoUri != null) {
			outState.putString("photoUri", photoUri.toString());
		}
	}

	@Override
	protected void onStart() {
		ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(), "onStart#()V", null, this);
		super.onStart();
	}
	@Override
	protected void onStop() {
		ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(), "onStop#()V", null, this);
		super.onStop();
	}

	/**
	 * Joins the lines with newlines and adds none after the last, so ["a", "b"] shows as two
	 * lines. The user cannot cancel the dialog, and it closes itself 2000 ms after it is shown.
	 */
	public void showTaskCompleteDialog(List<String> completeData,
			final boolean autoFinish) {
		final Dialog showDialog = new Dialog(this, R.style.CustomDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_dialog_task_compelete, null, false);
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < completeData.size(); i++) {
			stringBuilder.append(completeData.get(i));
			if (i != completeData.size() - 1) {
				stringBuilder.append("\n");
			}
		}
		TextView textView = (TextView) view.findViewById(R.id.key_amount_text);
		textView.setText(stringBuilder.toString());
		showDialog.setCancelable(false);
		showDialog.setContentView(view);
		try {
			showDialog.show();
		} catch (Exception e) {
			L.exception(e);
		}
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (showDialog != null && showDialog.isShowing()) {
					if (!activityDestroyed) {
						showDialog.dismiss();
					}
				}
				if (autoFinish) {
					finish();
				}
			}
		}, 2000);
	}

	/**
	 * Builds the source chooser from the title and content extras, which are empty when absent.
	 * Each choice goes through a permission check before it starts a pick under request code 12,
	 * and cancelling the chooser returns 2140.
	 */
	private void showSetAvatarDialog() {
		CustomSetAvatarDialog.Builder builder = CustomSetAvatarDialog
				.newBuilder();
		builder.setTitle(BundleUtils.getStringExtraOrDefault(getIntent(),
				"title", ""));
		builder.setContent(BundleUtils.getStringExtraOrDefault(getIntent(),
				"content", ""));
		builder.setCameraListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoHelper.requestCamera(UploadAvatarActivity.this,new Action.Action0<Boolean>() {
					@Override
					public void invoke(Boolean aBoolean) {
						if(aBoolean){
							photoUri = PhotoHelper.takePhotoFacing(
									UploadAvatarActivity.this, 12,
									true);
						}else if (fromRegister) {
							photoUri = null;
							setResult(2160, new Intent());
							finish();
						}
					}
				});
			}
		});
		builder.setGalleryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gallery picking needs the external storage write permission. A denial ends the
				// activity only when it came from registration.
				PermissionUtil.requestPermission(
						UploadAvatarActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
						new Action.Action0<Boolean>() {
							@Override
							public void invoke(Boolean granted) {
								if (granted) {
									PhotoHelper.pickImage(
											UploadAvatarActivity.this,
											12);
								} else if (fromRegister) {
									photoUri = null;
									setResult(2160, new Intent());
									finish();
								}
							}
						});
			}
		});
		builder.setCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setResult(2140, new Intent());
				finish();
			}
		});
		Dialog dialog = builder.build(this);
		dialog.show();
	}
}
