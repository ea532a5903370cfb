/*
 * Lets a newly registered user set a nickname and an optional avatar, then finishes registration
 * and opens the home screen. The account and user info arrive through a step-2 RegisterStepEvent,
 * which fills the fields and must arrive before submit or skip can proceed. Tapping the avatar
 * checks storage permissions, opens an image chooser, then hands the picked image to uCrop, and
 * the cropped file is kept in avatarFile. Submitting validates the nickname, uploads the avatar
 * first when one was cropped, then calls the register-complete endpoint. Success or skip saves the
 * session, imports a welcome note and clears the task stack into the home activity.
 */
package app.register;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.fragment.BaseFragment;
import app.permission.PermissionListener;
import app.upload.UploadCallback;
import app.util.AppInfoHelper;
import app.util.AppPrefs2;
import app.util.FileUploader;
import app.util.NoteDialogs;
import app.util.UiHelper;
import app.db.NoteDao;
import app.db.NoteFolderDao;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yalantis.ucrop.UCrop;
import com.yanzhenjie.permission.AndPermission;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.RegisterStepEvent;
import com.zensatra.superplan.bean.response.UserInfoData;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.widget.ProgressButton;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class CompleteInfoFragment extends BaseFragment implements View.OnClickListener {
    private EditText nicknameEdit;
    private ImageView avatarImage;
    private TextView accountText;
    private View avatarLayout;
    private ProgressButton submitButton;
    private TextView skipText;
    /**
     * Set only by onNextStepEvent; while it is null, both submit and skip stop with an error
     * toast.
     */
    private UserInfo userInfo;
    /**
     * Non-null only after a crop succeeds; whether it is set decides if submit uploads an avatar
     * before registering.
     */
    private File avatarFile;
    /**
     * Filled in onCreateView according to the API level, and used by both the permission check in
     * onClick and the runtime request.
     */
    private String[] permissions;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Canceled pickers and crops return other result codes and are ignored, so the previous
        // avatar stays.
        if (resultCode == Activity.RESULT_OK) {
            // 1001 matches the request code passed in openGallery.
            if (requestCode == 1001) {
                Uri selectedImageUri = intent.getData();
                if (selectedImageUri != null) {
                    // A 1:1 ratio gives a square avatar crop.
                    startCrop(selectedImageUri, 1, 1);
                } else {
                    UiHelper.showToast("Cannot retrieve selected image");
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(intent);
            }
        }
    }

    private void handleCropResult(Intent result) {
        Uri resultUri = UCrop.getOutput(result);
        String outputPath = resultUri.getPath();
        // ImageView skips reloading when given the URI it already shows, and the crop output
        // reuses one file name per user, so clearing first makes a repeated crop appear.
        avatarImage.setImageURI(null);
        avatarImage.setImageURI(resultUri);
        // This file is what submit uploads.
        avatarFile = new File(outputPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_user_img_layout:
                // Without the permissions a rationale dialog is shown first and its callback then
                // requests them; with them already granted the request still runs, and its granted
                // callback opens the gallery.
                if (!AndPermission.hasPermissions(getActivity(), permissions)) {
                    NoteDialogs.showStoragePermissionDialog(getActivity(), (dialog, action) -> onStoragePermissionRationale(dialog, action));
                } else {
                    requestStoragePermission();
                }
                break;
            case R.id.id_next:
                // The trimmed nickname must be non-empty and at most 13 characters, so a
                // 14-character name is rejected before any network call.
                final String username = nicknameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    UiHelper.showToast("用户名不能为空");
                    return;
                } else if (username.length() > 13) {
                    UiHelper.showToast("名字太长了");
                    return;
                }
                // The user id comes from the user info delivered by the step-2 event. Missing user
                // info or an empty id blocks submission.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserid())) {
                    // Loading is cleared by the upload failure callback or by either callback of
                    // submitRegisterInfo.
                    submitButton.setLoading(true);
                    if (avatarFile != null) {
                        //上传头像然后提交个人信息完成注册
                        FileUploader.uploadFile(getActivity(), "2", avatarFile, new UploadCallback() {
                            @Override
                            public void onProgress(long current, long total) {

                            }

                            @Override
                            public void onFailed() {
                                submitButton.setLoading(false);
                                UiHelper.showToast("头像上传失败");
                            }

                            @Override
                            public void onSuccess(String url, String fileName) {
                                submitRegisterInfo(userInfo.getUserid(), username, url, fileName);
                            }
                        });
                    } else {
                        //不需更换头像 直接提交个人信息完成注册
                        submitRegisterInfo(userInfo.getUserid(), username, null, null);
                    }
                } else {
                    UiHelper.showToast("账号或电话号码不能为空");
                    return;
                }
                break;
            case R.id.id_skip:
                // Skip needs only the user info from the step-2 event: the server's existing
                // username and avatar go straight into the session without a network call.
                if (userInfo == null) {
                    UiHelper.showToast("账号或电话号码不能为空");
                    return;
                }
                Intent intent = new Intent(getActivity(), HomeMainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the registration screens from the back
                // stack, so Back leaves the app from the home screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                AppPrefs2.saveSession(true, userInfo.getUserid(), userInfo.getUserAccount(), userInfo.getUsername(),
                        userInfo.getIconpath(), userInfo.getSiconpath(), userInfo.getMaxim(), userInfo.getToken());
                showWelcomeToast();
                break;
        }
    }

    private void showWelcomeToast() {
        // Creates a quick-note folder and imports the bundled welcome guide raw resource into it;
        // the folder id returned by the first call is what the second call needs.
        String noteFolderId = NoteFolderDao.createQuickNote(getActivity());
        NoteDao.importNoteFromRaw(getActivity(), noteFolderId, R.raw.welcome_guide_2);
    }

    /**
     * Both dialog arguments are ignored; the callback goes straight to the runtime request.
     */
    private void onStoragePermissionRationale(MaterialDialog dialog, DialogAction which) {
        requestStoragePermission();
    }

    private void openGallery() {
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits results to images that can be opened as
        // a stream; on KitKat and later the extra MIME list narrows them to JPEG and PNG.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        }
        // The pick comes back in onActivityResult under request code 1001.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.id_image_select_title)), 1001);
    }

    /**
     * avatarUrl and avatarName are both null when no avatar was cropped.
     */
    private void submitRegisterInfo(String userId, String username, String avatarUrl, String avatarName) {
        NetDao.registerComplete(getActivity(), userId, username, avatarUrl, avatarName, new NetDao.OnUserInfoListener() {
            @Override
            public void onSuccess(UserInfoData data) {
                submitButton.setLoading(false);
                // Server code "1" means success; any other code shows the server message and
                // leaves the user on this screen.
                boolean success = "1".equals(data.getBody().getCode());
                UserInfoData.BodyEntity body = data.getBody();
                if (success) {
                    // The session is built from the user info returned by this call, not the copy
                    // from the step-2 event, so the new nickname and avatar are what get saved.
                    UserInfo userInfo = body.getUserinfo();
                    Intent intent = new Intent(getActivity(), HomeMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    AppPrefs2.saveSession(true, userInfo.getUserid(), userInfo.getUserAccount(), userInfo.getUsername(),
                            userInfo.getIconpath(), userInfo.getSiconpath(), userInfo.getMaxim(), userInfo.getToken());
                    showWelcomeToast();
                } else {
                    UiHelper.showToast(body.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                submitButton.setLoading(false);
            }
        });
    }

    /**
     * Builds a listener, then runs the AndPermission runtime request: a grant opens the gallery,
     * and a denial shows a prompt whose button opens the app's settings page.
     */
    private void requestStoragePermission() {
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantedPermissions) {
                openGallery();
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                NoteDialogs.showPermissionPrompt(getActivity(),
                        "使用相册功能需要用到手机存储权限，请授予必要的权限以正常使用相册功能",
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                AppInfoHelper.openAppSettings(getActivity());
                            }
                        });
            }
        };
        AndPermission.with(this).runtime().permission(permissions)
                .rationale((context, data, rebase) -> rebase.execute())
                .onGranted(data -> listener.onSucceed(500, data))
                .onDenied(data -> listener.onFailed(500, data))
                .start();
    }

    private void startCrop(Uri uri, float aspectRatioX, float aspectRatioY) {
        // The name is the user id plus a fixed suffix, so user id 42 gives 42_CropImage_avatar.jpg
        // in the cache dir; with no user info, String.format writes null_CropImage_avatar.jpg.
        String destinationFileName = String.format("%s_CropImage_avatar.jpg", userInfo != null ? userInfo.getUserid() : null);
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getActivity().getCacheDir(), destinationFileName)));
        // Output is capped at 320x320 pixels.
        uCrop.withMaxResultSize(320, 320);
        uCrop.withAspectRatio(aspectRatioX, aspectRatioY);
        // Passing the fragment makes the crop result return to this fragment's onActivityResult
        // with UCrop.REQUEST_CROP.
        uCrop.start(getActivity(), this);
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_complete_info, null);
        // 存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return view;
    }

    @Subscribe
    public void onNextStepEvent(RegisterStepEvent event) {
        // Only step 2, posted by RegisterPasswordFragment after a successful register call,
        // carries the user info this screen needs.
        if (event.getStep() == 2) {
            String account = event.getAccount();
            userInfo = event.getUserInfo();
            accountText.setText(account);
            if (userInfo != null) {
                nicknameEdit.setText(userInfo.getUsername());
                // Shows the server's current small avatar; avatarFile stays null, so submit keeps
                // this avatar unless a new one is cropped.
                CommonUtils.loadCircleImage(getActivity(), userInfo.getSiconpath(), avatarImage);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nicknameEdit = view.findViewById(R.id.id_nickname_edit);
        avatarImage = view.findViewById(R.id.id_user_image);
        accountText = view.findViewById(R.id.id_account_text);
        avatarLayout = view.findViewById(R.id.id_user_img_layout);
        submitButton = view.findViewById(R.id.id_next);
        skipText = view.findViewById(R.id.id_skip);
        submitButton.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        skipText.setOnClickListener(this);
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The submit button is hidden while the nickname is empty and shown once any text
                // is typed.
                if (!TextUtils.isEmpty(s.toString())) {
                    submitButton.setVisibility(View.VISIBLE);
                } else {
                    submitButton.setVisibility(View.GONE);
                }
            }
        });
    }
}
