/*
 * Base command: execute runs doExecute and returns true whenever doExecute does not throw.
 */
package com.dangdang.original.reader.function;

public abstract class IFunction {

	public final boolean execute(Object... parameters) {
		doExecute(parameters);
		return true;
	}
	
	protected abstract void doExecute(Object... parameters);
}
