/*
 * Runs the covers, bookstore and readfile presets in that order, and each one decides by its own
 * tag whether to act.
 */
package com.dangdang.original.common.preset;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源文件预置管理类
 */
public class PresetMananger {
	
	private List<BasePreset> presets = new ArrayList<BasePreset>();
	
	public PresetMananger(){
		presets.add(new CoversPreset());
		presets.add(new BookstorePreset());
		presets.add(new ReadfilePreset());
	}
	
	/**
	 * 批量导入所有资源文件
	 */
	public final void applyAll(){
		for (BasePreset preset : presets) {
			preset.apply();
		}
		// Single use: the list is emptied and dropped, so call applyAll once per instance.
		if(presets!=null){
			presets.clear();
			presets = null;
		}
	}
}
