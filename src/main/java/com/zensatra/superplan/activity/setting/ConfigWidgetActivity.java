/*
 * Configures MyPlanListAppWidget by letting the user choose whether completed items are hidden.
 * The choice is stored in CacheStore under "hideComplete" as soon as the switch changes, and
 * initView reads it back to preset the switch. setContentView first registers a cancelled result
 * carrying the widget id, and the confirm button replaces it with RESULT_OK. Both confirm and the
 * back key ask every instance of the widget to reload its list data before the activity closes.
 */
package com.zensatra.superplan.activity.setting;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.widget.MyPlanListAppWidget;

import cache.CacheStore;

public class ConfigWidgetActivity extends BaseActivity {

    private SwitchCompat hideCompleteSwitch;

    private Button confirmButton;

    @Override
    protected void initData() {

    }

    @Override
    protected void setContentView() {
        // The cancelled result is set before the layout, so it is already in place whatever exit
        // follows. The id falls back to -1 when the extra is missing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    -1);
            // 创建一个返回给系统的结果
            Intent resultValue = new Intent();
            // 把 appWidgetId 封装进 intent 中
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // 设置该 activity 的结果代码为 cancel
             setResult(RESULT_CANCELED, resultValue);
        }
        setContentView(R.layout.activity_config_widget);
    }

    @Override
    protected void initView() {
        hideCompleteSwitch=findViewById(R.id.hideCompleteSwitch);
        confirmButton=findViewById(R.id.confirmButton);

        // The switch starts from the stored value, which is false when nothing was ever saved.
        boolean value= CacheStore.getBoolean("hideComplete", false);
        hideCompleteSwitch.setChecked(value);
    }

    @Override
    protected void setListener() {
        hideCompleteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is saved on every toggle rather than on confirm, so leaving with back
                // still keeps the change.
                CacheStore.putBoolean("hideComplete", isChecked);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ConfigWidgetActivity.this);
                ComponentName componentName=new ComponentName(ConfigWidgetActivity.this,MyPlanListAppWidget.class);
                // Every placed instance of this provider is told that its R.id.listView collection
                // changed, so its list is rebuilt under the new setting.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(componentName),R.id.listView);
                // The task is sent to the background first, and then returnWidgetResult sets the
                // OK result and finishes.
                moveTaskToBack(true);
                returnWidgetResult();
            }
        });
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("设置小组件");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Overwrites the cancelled result from setContentView with RESULT_OK for the same widget id.
     * finish runs only when the intent has extras.
     */
    private void returnWidgetResult() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back refreshes the widgets the same way confirm does, but it finishes without setting
        // OK, so the cancelled result from setContentView stands. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ConfigWidgetActivity.this);
            ComponentName componentName=new ComponentName(ConfigWidgetActivity.this,MyPlanListAppWidget.class);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(componentName),R.id.listView);
            moveTaskToBack(true);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
