/*
 * Shows an on-screen debug settings panel: spinners, a checkbox and an AB-code field are filled
 * from AppConfig and from option lists, and collectSettings writes the edits back. Callers must
 * call setOptions before attachTo. attachTo wires the button listeners and a shake detector whose
 * callback calls refresh, and dismiss undoes it. The listener classes reach into panelView and
 * context directly.
 */
package com.renvozo.debugpanel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.debug.config.xml.entry.ConfigEntry;
import com.renvozo.res.R;
import com.renvozo.util.ShakeDetector;

import java.util.ArrayList;
import java.util.List;

public class DebugPanel {
    /**
     * Holds the application context from the constructor, so the panel never keeps the caller's
     * Activity; listeners use it for config loading and restart.
     */
    Context context;
    /**
     * Set by setOptions; attachTo reads entries 0, 1, 2 and 7, so it needs at least eight, each
     * supplying one spinner's choices.
     */
    private List<ConfigEntry> options;
    private ViewGroup parent;
    /**
     * The inflated root; it is package-visible because the click listeners switch its pages and
     * visibility.
     */
    View panelView;
    private ShakeDetector shakeDetector;

    public DebugPanel(Context context) {
        this.context = context.getApplicationContext();
    }

    public void attachTo(ViewGroup viewGroup) {
        parent = viewGroup;
        panelView = LayoutInflater.from(context).inflate(R.layout.activity_custom, null);
        applyAdvancedMode();
        viewGroup.addView(panelView);
        // Each spinner preselects the entry equal to the current config value as text; for
        // example, a push distance of 30 becomes the string 30.
        setupSpinner(AppConfig.getInstance().getChannelId(), R.id.spinder_1, options.get(0).getValues());
        setupSpinner(AppConfig.getPushTimeDistance() + "", R.id.spinder_2, options.get(1).getValues());
        setupSpinner(AppConfig.isCommunityEnabled() ? "社区" : "工具", R.id.spinder_3, options.get(2).getValues());
        setCheckBox(R.id.cb_4, AppConfig.isForDeveloper());
        // The numeric API mode is turned into its label to match the spinner entries; for example,
        // 2 becomes 预上线环境.
        setupSpinner(convertEnv(AppConfig.getApiTestMode() + ""), R.id.spinder_8,
                     options.get(7).getValues());

        String sign = AppConfig.getAbCodeText();
        ((EditText) panelView.findViewById(R.id.tv_code))
                .setText(TextUtils.isEmpty(sign) ? "" : sign);
        panelView.findViewById(R.id.tv_ok).setOnClickListener(OkClickListener.create(this, viewGroup));
        panelView.findViewById(R.id.tv_cancle).setOnClickListener(CollapseClickListener.create(this));
        panelView.findViewById(R.id.tv_more).setOnClickListener(MoreClickListener.create(this));
        panelView.findViewById(R.id.ly_log).setOnClickListener(UploadClickListener.create(this));
        // A later shake of the device calls refresh through PanelCallback.
        shakeDetector = new ShakeDetector(context);
        shakeDetector.setShakeListener(PanelCallback.create(this));
    }

    /**
     * Re-shows the panel only when the local test flag is on; otherwise a shake does nothing. It
     * uses panelView, so attachTo must have run.
     */
    public void refresh() {
        if (AppConfig.getLocalTestFlag()) {
            applyAdvancedMode();
            panelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a network connection, only a toast is shown and the panel stays. With a connection,
     * logs are pushed and the panel is hidden and reset to page one, leaving the toggle label as
     * it is.
     */
    final void upload() {
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            ToastUtils.showToast(R.string.feedback_error_network);
        } else {
            ModuleBridge.pushLog();
            panelView.findViewById(R.id.ly_container_first).setVisibility(View.VISIBLE);
            panelView.findViewById(R.id.ly_container_second).setVisibility(View.GONE);
            panelView.setVisibility(View.GONE);
            ToastUtils.showToast("正在上传中...");
        }
    }

    /**
     * Maps both ways: the labels 正式环境, 测试环境 and 预上线环境 map to 0, 1 and 2, and those codes map back
     * to the labels. Any other input gives an empty string.
     */
    private String convertEnv(String env) {
        String var = "";
        switch (env) {
            case "正式环境":
                var = "0";
                break;
            case "预上线环境":
                var = "2";
                break;
            case "测试环境":
                var = "1";
                break;
            case "0":
                var = "正式环境";
                break;
            case "2":
                var = "预上线环境";
                break;
            case "1":
                var = "测试环境";
                break;
            default:
                break;
        }
        return var;
    }

    /**
     * Runs on attach and on each refresh. It only ever hides rows and never shows them again, so
     * forced test mode leaves the panel reduced.
     */
    private void applyAdvancedMode() {
        if (AppConfig.isForcedTestMode()) {
            // 强制测试模式下只显示第二页，隐藏多余的选项
            panelView.findViewById(R.id.ly_container_first).setVisibility(View.GONE);
            panelView.findViewById(R.id.ly_container_second).setVisibility(View.VISIBLE);
            panelView.findViewById(R.id.ly_cloud).setVisibility(View.GONE);
            panelView.findViewById(R.id.ly_ab).setVisibility(View.GONE);
            panelView.findViewById(R.id.ly_h5debug).setVisibility(View.GONE);
            panelView.findViewById(R.id.ly_channel).setVisibility(View.GONE);
            panelView.findViewById(R.id.tv_more).setVisibility(View.GONE);
        }
    }

    /**
     * attachTo must have run first, otherwise shakeDetector and parent are null.
     */
    public void dismiss() {
        // Stops shake callbacks so that a later shake cannot call refresh on the removed panel.
        shakeDetector.unregisterSensor();
        parent.removeView(panelView);
    }

    /**
     * Does nothing when datas is null, so the spinner gets no adapter. An empty or unmatched
     * defaultValue leaves the first item selected.
     */
    private void setupSpinner(String defaultValue, int id, List<String> datas) {
        if (datas != null) {
            ArrayAdapter adapter = new ArrayAdapter<>(context, R.layout.layout_spinner_item,
                                                      datas);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (panelView != null) {
                ((Spinner) panelView.findViewById(id)).setAdapter(adapter);
                if (!TextUtils.isEmpty(defaultValue)) {
                    for (int i = 0; i < datas.size(); i++) {
                        if (defaultValue.equals(datas.get(i))) {
                            ((Spinner) panelView.findViewById(id)).setSelection(i);
                        }
                    }
                }
            }
        }
    }

    private void setCheckBox(int id, boolean checked) {
        ((CheckBox) panelView.findViewById(id)).setChecked(checked);
    }

    public void setOptions(List<ConfigEntry> options) {
        this.options = options;
    }

    /**
     * Writes channel, push distance, environment, community, AB code and developer flag into
     * AppConfig. It returns nine strings in a fixed order: channel, push distance, area,
     * environment code, community flag, AB code, developer flag, local test flag and forced test
     * mode.
     */
    public List<String> collectSettings() {
        List<String> list = new ArrayList<>();
        String str;

        str = ((Spinner) panelView.findViewById(R.id.spinder_1)).getSelectedItem().toString();
        AppConfig.getInstance().setChannelId(str);
        list.add(str);

        str = ((Spinner) panelView.findViewById(R.id.spinder_2)).getSelectedItem().toString();
        AppConfig.setPushTimeDistance(str);
        list.add(str);

        str = AppConfig.getArea() +"";
        list.add(str);

        // The selected label is converted back to its code before storing; for example, 测试环境 gives
        // 1.
        str = convertEnv(((Spinner) panelView.findViewById(R.id.spinder_8))
                                 .getSelectedItem().toString());
        AppConfig.setApiTestMode(str);
        list.add(str);

        str = ((Spinner) panelView.findViewById(R.id.spinder_3)).getSelectedItem().toString();
        // Any choice other than 社区 is stored as false.
        if (str.equals("社区")) {
            AppConfig.setCommunityFlag("true");
            list.add("true");
        } else {
            AppConfig.setCommunityFlag("false");
            list.add("false");
        }
        str = ((EditText) panelView.findViewById(R.id.tv_code)).getText().toString();
        AppConfig.setAbCodes(str);
        list.add(TextUtils.isEmpty(str) ? "" : str);
        str = ((CheckBox) panelView.findViewById(R.id.cb_4)).isChecked() + "";
        AppConfig.setForDeveloper(str);
        list.add(str);
        // These last two entries are read from AppConfig and are not changed.
        list.add(AppConfig.getLocalTestFlag() + "");
        list.add(AppConfig.isForcedTestMode() + "" );
        return list;
    }
}
