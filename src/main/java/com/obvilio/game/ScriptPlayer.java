package com.obvilio.game;

import com.obvilio.script.ScriptRunner;
import com.obvilio.script.ScriptStep;

/**
 * Plays the script of the running event, one step of its runner per tick.
 */
public class ScriptPlayer {

	private static ScriptPlayer	instance;

	private ScriptRunner		runner;

	private boolean				running;

	private ScriptPlayer() {
	}

	public static ScriptPlayer getInstance() {
		if (instance == null)
			instance = new ScriptPlayer();
		return instance;
	}

	/** Starts steps on runner; null steps stop the script playing. */
	public void load(ScriptStep[] steps, ScriptRunner runner) {
		this.runner = runner;
		running = (steps != null);
		if (running)
			runner.begin(steps);
	}

	public boolean isRunning() {
		return running;
	}

	public void step() {
		if (!running)
			return;
		runner.step();
		if (runner.isFinished()) {
			running = false;
			// The key that closed the last message does not act again in the field.
			GameCanvas.getInstance().clearKey();
		}
	}

	public ScriptRunner runner() {
		return runner;
	}
}
