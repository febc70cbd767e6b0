/*
 * Start screen of the notebook app. Once the common permissions check calls back, it loads the
 * stored user information. Without it, a dialog offers only an exit. With it, it sets up the note
 * editor and the operation log, starts a control check and requests the micro-service IP list. On
 * success, realEnterHome either opens the note editor directly, for a status-2 create-note intent,
 * or goes to HomePageActivity. On failure, a dialog offers exit or retry. The state string is
 * combined with each network-speed event to form the status text.
 */
package com.xh.smartclassstu.startpage.ui.impl;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.xh.ainotebook.R;
import com.xh.app.UserStuBasicInfoBean;
import com.xh.common.base.BaseActivity;
import com.xh.common.dialog.CommonDialogHelper;
import com.xh.common.dialog.CommonNewInstanceDialogHelper;
import com.xh.common.fileconfig.FilePathUtil;
import com.xh.common.log.OperationFileHelper;
import com.xh.common.util.ExitApp;
import com.xh.common.util.PermissionReqManager2;
import com.xh.common.util.Utils;
import com.xh.homepage.HomePageActivity;
import com.xh.note.editor.api.NoteEditorManager;
import com.xh.smartclassstu.startpage.presenter.impl.StartPagePresenter;
import com.xh.smartclassstu.startpage.ui.IStartPageView;
import com.xh.xhcore.common.http.XHMicroServer;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.util.XHAppUtil;
import com.xh.xhcore.common.util.XHSPUtil;
import com.zalnerex.service.control.ControlDialog;
import com.zalnerex.service.control.ControlRealTimeManager;
import com.zalnerex.service.control.ControlReq;

public class StartPageActivity extends BaseActivity<IStartPageView, StartPagePresenter> implements IStartPageView {
    /**
     * Saved by callBackSuccess so that setRoleSuccess can pass the same value on later.
     */
    private boolean presentByDate;
    /**
     * The prefix for the status text; onMsgEvent adds the latest network speed after it.
     */
    private String state = "";

    private TextView stateTv;

    @Override
    public int getLayoutResId() {
        return R.layout.student_start_page_activity;
    }

    @Override
    public void initView() {
        // toInit is reached only through this callback; it returns null to satisfy the callback's
        // return type.
        PermissionReqManager2.INSTANCE.checkCommonPermission(this, () -> {
            doSomething();
            return null;
        });
    }

    private void doSomething() {
        toInit();
    }

    private void toInit() {
        TextView versionNameTv = generateFindViewById(R.id.stu_version_name_tv);
        versionNameTv.setText("版本号：" + XHAppUtil.getVersionName());

        stateTv = generateFindViewById(R.id.service_state_tv);
        // When this is false, the login dialog is shown and nothing below runs, so the editor, the
        // logs and the service request are never started.
        boolean userInfoInited = UserStuBasicInfoBean.initUserInfo(Utils.getContext());
        //没有用户信息，提示从平台登录
        if (!userInfoInited) {
            loginFromPlatform();
            return;
        }
        NoteEditorManager.init(UserStuBasicInfoBean.getUserId(), UserStuBasicInfoBean.getSchoolId());
        // The same operation-log path is stored in preferences, given to the log helper and set as
        // its static field.
        XHSPUtil.put("oper_log", FilePathUtil.getOperationLogPath());
        OperationFileHelper.getInstance().init(FilePathUtil.getOperationLogPath());
        OperationFileHelper.logPath = FilePathUtil.getOperationLogPath();
        handleControl();
        requestMicroService();
    }

    private void handleControl() {
        ControlReq controlReq = new ControlReq(this, XHAppUtil.getPackageName());
        // requestMicroService is called right after this returns, without waiting for either
        // button. Only onExit stops the app.
        ControlRealTimeManager.get().checkControl(controlReq, 5, new ControlDialog.ControlCallBack() {
            @Override
            public void onSure() {
                Log.d("StartPageActivity", "checkControlAndShow = onSure");
            }

            @Override
            public void onExit() {
                Log.d("StartPageActivity", "checkControlAndShow = onExit");
                ExitApp.exitApp();
            }
        });
    }

    private void realEnterHome() {
        // The action string and extra keys are the literal values of NoteLauncher's constants;
        // both sides must change together.
        if ("com.xh.ainotebook.action.CREATE_NOTE".equals(getIntent().getAction())
                && getIntent().getIntExtra("extra_open_new_note_status", 0) == 2) {
            String noteCode = getIntent().getStringExtra("extra_note_note_code");
            String noteTitle = getIntent().getStringExtra("extra_note_title");
            int bizType = getIntent().getIntExtra("extra_note_type_tag", 0);
            String imagePath = getIntent().getStringExtra("extra_note_insert_image_local_path");
            
            Log.d("StartPageActivity", "第三方app直接打开新建笔记 noteCode: " + noteCode + " noteTitle: " + noteTitle + " insertImageLocalPath: " + imagePath);
            // 0L and null are passed for the first two note arguments; the rest come straight from
            // the launching intent.
            NoteEditorManager.openNote(this, 0L,null, noteCode, noteTitle, bizType,imagePath);
            finish();
            return;
        }
        Intent intent = new Intent(this, HomePageActivity.class);
        // 外部拉起时透传新建笔记标记给HomePage
        if ("com.xh.ainotebook.action.CREATE_NOTE".equals(getIntent().getAction())) {
            Log.d("StartPageActivity", "第三方打开新建笔记");
            intent.putExtra("extra_open_new_note_status", 1);
        }
        startActivity(intent);
        finish();
    }


    private void requestMicroService() {
        // Set before the request so that a network-speed event arriving during it shows this text.
        state = "正在启动服务";
        XHMicroServer.getInstance().getMicroServiceIPList(new XHRequestCallBack.HttpCallBack<String>() {
            @Override
            public void success(String s) {
                state = "正在获取服务";
                realEnterHome();
                Log.d("requestMicroService", "requestMicroService success");
            }

            @Override
            public void failed(int code, String msg) {
                // The error dialog's retry button calls this method again, so failures repeat for
                // as long as the user keeps retrying.
                showErrorDialog(msg);
                state = "获取服务失败";
                Log.d("requestMicroService", "requestMicroService failed");
            }
        });
    }

    /**
     * 用户没有登录，弹窗需要从平台登录提示
     */
    private void loginFromPlatform() {
        // Has only one button, and it both finishes this activity and exits the app.
        CommonDialogHelper.getInstance()
                .setMsgContent(getResources().getString(R.string.login_from_platform))
                .setFirstButtonText(getResources().getString(R.string.sure_value))
                .setCallBackListener(new CommonDialogHelper.IDialogButtonOnClickListener() {
                    @Override
                    public void firstButtonClick() {
                        finish();
                        ExitApp.exitApp();
                    }

                    @Override
                    public void secButtonClick() {

                    }
                })
                .showSingleDialog(false);
    }


    @Override
    public StartPagePresenter initPresenter() {
        return new StartPagePresenter(this);
    }

    @Override
    public void netWorkChange(boolean isConnected, int networkType) {

    }

    /**
     * Only changes the status text; navigation happens in realEnterHome.
     */
    public void jumpToHomePage(boolean presentByDate) {
        stateTv.setText("正在检测资源文件...");
    }

    /**
     * 注册服务成功
     */
    @Override
    public void callBackSuccess(boolean presentByDate) {
        state = "注册服务成功";
        // Stored so that a later setRoleSuccess reuses it.
        this.presentByDate = presentByDate;
        jumpToHomePage(presentByDate);
    }

    @Override
    public void setRoleSuccess() {
        jumpToHomePage(presentByDate);
    }

    /**
     * 注册服务失败
     */
    @Override
    public void callBackHasError(int errorCode, String errMsg) {
        showErrorDialog(errMsg);
        state = "注册服务失败";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMsgEvent(String eventType, Object data) {
        super.onMsgEvent(eventType, data);
        if ("action_monitor_net_speed".equals(eventType)) {
            // The event data is cast to String, so it must be the speed text; the label becomes
            // state followed by that speed.
            String netSpeed = (String) data;
            stateTv.setText(state + netSpeed);
        }
    }

    private void showErrorDialog(String msg) {
        // A null message falls back to a generic failure title.
        String title = msg == null ? "初始化失败" : msg;
        CommonNewInstanceDialogHelper.getInstance().setFirstButtonText("退出应用")
                .setSecButtonText("重试")
                .setTitle(title)
                .setCallBackListener(new CommonNewInstanceDialogHelper.IDialogButtonOnClickListener() {
                    @Override
                    public void firstButtonClick() {
                        // Only finishes this activity, whereas loginFromPlatform also calls
                        // ExitApp.exitApp.
                        finish();
                    }

                    @Override
                    public void secButtonClick() {
                        requestMicroService();
                    }
                }).show(false);
    }


}
