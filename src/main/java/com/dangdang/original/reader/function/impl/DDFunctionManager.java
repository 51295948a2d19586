/*
 * Lazily created singleton that maps string codes to function objects. registerFunctions fills the
 * table with eight functions bound to one DDReadApp. execute looks up a code and delegates to it,
 * and clear empties the table so that every execute call returns false until registration runs
 * again.
 */
package com.dangdang.original.reader.function.impl;

import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.function.IFunction;
import com.dangdang.zframework.log.LogM;

import java.util.Hashtable;
import java.util.Map;

/**
 * 电子书各种操作功能的注册管理器
 */
public class DDFunctionManager {

	private Map<String, IFunction> functions = new Hashtable<String, IFunction>();

	private static DDFunctionManager instance;

	private DDFunctionManager() {
	}

	public static DDFunctionManager getInstance() {
		// The instance is created on the first call and is then returned unchanged.
		if (instance == null) {
			instance = new DDFunctionManager();
		}
		
		return instance;
	}

	/**
	 * 注册功能
	 */
	private void registerFunction(String fCode, IFunction function) {
		// These explicit checks give a readable message; Hashtable would also throw on a null key
		// or value.
		if (fCode == null) {
			throw new NullPointerException("[ parameter fCode cannot null ]");
		}

		if (function == null) {
			throw new NullPointerException("[ parameter function cannot null ]");
		}

		// put replaces any function already stored under the same code. Calling registerFunctions
		// again therefore rebinds all eight codes to new instances for the given app.
		functions.put(fCode, function);
	}

	/**
	 * 注册功能
	 */
	public final void registerFunctions(DDReadApp app) {
		registerFunction("nextPage", new NextPageFunction(app));
		registerFunction("previousPage", new PrevPageFunction(app));

		registerFunction("function.code.gotopage.chapter", new GotoPageByChapterFunction(app));
		registerFunction("function.code.gotopage.index", new GotoPageIndexFunction(app));

		registerFunction("function.code.operationmenu", new OperationMenuFunction(app));
		registerFunction("function.code.showtoast", new ShowToastFunction(app));

		registerFunction("function.code.addmark", new AddBookmarkFunction(app));
		registerFunction("function.code.removemark", new DelBookmarkFunction(app));
	}

	/**
	 * 执行功能
	 */
	public final boolean execute(String fCode, Object... parameters) {
		// Hashtable.get throws on a null key, so a null fCode ends here with an exception rather
		// than returning false.
		IFunction function = functions.get(fCode);
		if (function != null) {
			// Returns true unless the function throws.
			return function.execute(parameters);
		}

		LogM.error(getClass().getSimpleName(), "[ function == null, fCode = " + fCode + " ]");
		return false;
	}

	/**
	 * 清除功能
	 */
	public final void clear() {
		functions.clear();
	}
}
