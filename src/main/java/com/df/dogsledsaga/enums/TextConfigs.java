/*
 * Names text styles, each of which builds a TextConfig and caches one shared copy.
 */
package com.df.dogsledsaga.enums;

import com.df.dfgdxshared.display.Text.TextConfig;

public enum TextConfigs {
	BLUE_HIGHLIGHT {
		@Override
		public TextConfig create() {
			TextConfig config = new TextConfig();
			config.outlineColor = CommonColor.SELECTED_OUTLINE_BLUE.create();
			config.outlineFontColor = CommonColor.BLUE_FIELD.create();
			return config;
		}
	};

	private TextConfig instance;

	/**
	 * Builds the config once, so every caller shares one object and sees changes made by others.
	 * Call create() for a copy that is not shared.
	 */
	public TextConfig get() {
		if (instance == null) {
			instance = create();
		}
		return instance;
	}

	public abstract TextConfig create();

}
