/*
 * Supplies one mixer that is also its own source data line, built as a dynamic proxy whose handler
 * answers each method by name. It reports a single source line info in 16-bit stereo at 44100 Hz,
 * hands itself back from getLine, and keeps the format given to open in a one-element array that
 * the handler shares. write blocks for as long as the bytes would take to play and reports all of
 * them written; methods not named get false, zero or null.
 */
package com.obvilio.util;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A silent sound device for machines without one (CI), so that the emulator's MIDI player really
 * plays in the tests. Its line takes the audio at the real rate and drops it.
 */
public class TestMixerProvider extends MixerProvider {
	/**
	 * An anonymous subclass, since Mixer.Info's constructor is protected.
	 */
	private static final Mixer.Info INFO = new Mixer.Info("test", "test", "silent line", "1") {
	};

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		// Held in an array so the lambda can replace the format while the variable stays
		// effectively final.
		final AudioFormat[] format = { new AudioFormat(44100, 16, 2, true, false) };
		final Line.Info lineInfo = new DataLine.Info(SourceDataLine.class, format[0]);
		return (Mixer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { Mixer.class, SourceDataLine.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getMixerInfo": return INFO;
					case "getLineInfo": return lineInfo;
					case "getSourceLineInfo": return new Line.Info[] { lineInfo };
					case "getTargetLineInfo": case "getSourceLines": case "getTargetLines":
						// Empty arrays of the method's declared component type, so callers get
						// Line.Info[] or Line[] as they expect.
						return Array.newInstance(method.getReturnType().getComponentType(), 0);
					case "isLineSupported":
						// Only requests for source data lines are supported.
						return SourceDataLine.class.isAssignableFrom(((Line.Info) args[0]).getLineClass());
					case "getLine": return proxy;
					case "getMaxLines": return AudioSystem.NOT_SPECIFIED;
					case "getControls": return new Control[0];
					case "getControl": throw new IllegalArgumentException();
					case "open":
						// A call to open without arguments keeps the current format.
						if (args != null) {
							format[0] = (AudioFormat) args[0];
						}
						return null;
					case "getFormat": return format[0];
					case "getBufferSize": case "available": return 4096;
					case "write":
						// Milliseconds are bytes over bytes per second: 4096 bytes at 44100 frames
						// of 4 bytes give 1000 * 4096 / 176400 = 23 ms.
						Thread.sleep(1000L * (Integer) args[2] / (long) (format[0].getFrameRate() * format[0].getFrameSize()));
						return args[2];
					case "isOpen": case "isRunning": case "isActive": return true;
					case "hashCode": return System.identityHashCode(proxy);
					case "equals": return proxy == args[0];
					case "toString": return "silent line";
					}
					// Any other method returns false, zero or null according to its return type.
					Class t = method.getReturnType();
					return t == boolean.class ? Boolean.FALSE : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null;
				});
	}
}
