package com.obvilio.game;

import com.obvilio.script.ScriptStep;

/**
 * An event of the field: data holds the type (1 runs the script), the trigger and the tile column
 * and row.
 */
public class FieldEvent {

	private final int[]			data;

	private final ScriptStep[]	script;

	/** Set once the event has run; entering the scene clears it. */
	public boolean				triggered;

	public FieldEvent(int[] data, ScriptStep[] script) {
		this.data = data;
		this.script = script;
	}

	public int[] getData() {
		return data;
	}

	public ScriptStep[] getScript() {
		return script;
	}
}
