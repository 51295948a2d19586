package com.dangdang.original.reader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dangdang.original.R;
import com.dangdang.original.reader.config.ReadConfig;

/**
 * 更多阅读设置: volume-key paging, screen-off time, page-turn mode and the night brightness.
 * Started for a result by the reader; result 1 tells it to apply brightness and background
 * again.
 */
public class MoreReadSettingsActivity extends ReadBaseActivity {

	/**
	 * Result telling the reader to apply brightness and background again.
	 */
	private static final int RESULT_BRIGHTNESS_CHANGED = 1;

	/**
	 * Screen-off times of the sleep buttons, in ms; -1 keeps the screen on.
	 */
	private static final int[] SLEEP_TIMES = { 5 * 60 * 1000, 10 * 60 * 1000, 30 * 60 * 1000, -1 };

	private static final int[] SLEEP_BUTTON_IDS = { R.id.read_more_settings_sleep_btn1,
			R.id.read_more_settings_sleep_btn2, R.id.read_more_settings_sleep_btn3,
			R.id.read_more_settings_sleep_btn4 };

	private static final int[] PAGE_TURN_MODES = { ReadConfig.PageTurnMode.HORIZONTAL,
			ReadConfig.PageTurnMode.VERTICAL };

	private static final int[] PAGE_TURN_BUTTON_IDS = { R.id.read_more_settings_pageturn_default,
			R.id.read_more_settings_pageturn_single };

	private ReadConfig config;

	private View[] sleepButtons;

	private View[] pageTurnButtons;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.read_more_settings);
		config = ReadConfig.getInstance();

		CheckBox volumeKey = (CheckBox) findViewById(R.id.read_more_settings_vol_key);
		volumeKey.setChecked(config.isVolumeKeyPaging());
		volumeKey.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				config.setVolumeKeyPaging(isChecked);
			}
		});

		// Deep night: night mode keeps its own, lower brightness instead of the day one.
		CheckBox deepNight = (CheckBox) findViewById(R.id.read_more_settings_deep_night);
		deepNight.setChecked(!config.isNightUseDayBrightness());
		deepNight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				config.setNightUseDayBrightness(!isChecked);
				setResult(RESULT_BRIGHTNESS_CHANGED);
			}
		});

		sleepButtons = findButtons(SLEEP_BUTTON_IDS, sleepClickListener);
		selectValue(sleepButtons, SLEEP_TIMES, config.getScreenOffTime());

		pageTurnButtons = findButtons(PAGE_TURN_BUTTON_IDS, pageTurnClickListener);
		selectValue(pageTurnButtons, PAGE_TURN_MODES, config.getPageTurnMode());
	}

	private View[] findButtons(int[] ids, View.OnClickListener listener) {
		View[] buttons = new View[ids.length];
		for (int i = 0; i < ids.length; i++) {
			buttons[i] = findViewById(ids[i]);
			buttons[i].setTag(Integer.valueOf(i));
			buttons[i].setOnClickListener(listener);
		}
		return buttons;
	}

	/**
	 * Marks the button whose value is value as selected, and no other.
	 */
	private static void selectValue(View[] buttons, int[] values, int value) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setSelected(values[i] == value);
		}
	}

	private final View.OnClickListener sleepClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int time = SLEEP_TIMES[(Integer) v.getTag()];
			config.setScreenOffTime(time);
			selectValue(sleepButtons, SLEEP_TIMES, time);
		}
	};

	private final View.OnClickListener pageTurnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int mode = PAGE_TURN_MODES[(Integer) v.getTag()];
			config.setPageTurnMode(mode);
			selectValue(pageTurnButtons, PAGE_TURN_MODES, mode);
		}
	};

	@Override
	protected void releaseResources() {
	}
}
