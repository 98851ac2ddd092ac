package com.obvilio.util;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music player behind GameUi's tunes. Tune id startId + i plays the resource names[i]; ids
 * outside the names play nothing. A tune that is missing or that the device cannot play is
 * skipped quietly, so the game runs the same without sound.
 */
public final class MusicPlayer {
	/** Volume, 0..100, given to every tune that opens. */
	public int level;
	private int startId;
	private String[] names;
	private boolean enabled;
	private Player player;

	private MusicPlayer() {
	}

	public static MusicPlayer create(int startId, String[] names) {
		MusicPlayer manager = new MusicPlayer();
		manager.startId = startId;
		manager.names = names;
		return manager;
	}

	/** A disabled player stops its tune and opens no other. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			reset();
		}
	}

	public void applyLevel(int level) {
		this.level = level;
		if (player != null) {
			VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
			if (volume != null) {
				volume.setLevel(level);
			}
		}
	}

	public int getLevel() {
		return level;
	}

	/** True while a tune plays. */
	public boolean isActive() {
		return player != null && player.getState() == Player.STARTED;
	}

	/** Stops and releases the tune that plays, if any. */
	public void reset() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
			player.close();
			player = null;
		}
	}

	/**
	 * Plays tune id, looping loopCount times (-1 loops until stopped), in place of the one that
	 * plays.
	 */
	public void open(int id, int loopCount) {
		reset();
		int index = id - startId;
		if (!enabled || index < 0 || index >= names.length) {
			return;
		}
		InputStream in = MusicPlayer.class.getResourceAsStream(names[index]);
		if (in == null) {
			return;
		}
		try {
			player = Manager.createPlayer(in, names[index].endsWith(".wav") ? "audio/x-wav" : "audio/midi");
			player.setLoopCount(loopCount);
			player.start();
			applyLevel(level);
		} catch (Exception e) {
			// No sound on this device: the game goes on silent.
			reset();
		}
	}
}
