package com.obvilio.script;

/**
 * One command of an event's script: its op (see ScriptRunner) and its arguments.
 */
public class ScriptStep {

	public final int	op;

	public final int[]	args;

	public ScriptStep(int op, int[] args) {
		this.op = op;
		this.args = args;
	}
}
