package com.zallevan.officehelper.testsupport;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

/**
 * The phone's microphone, which under Robolectric is ShadowAudioRecord's source: it hears the given
 * sound (PCM in the recorder's format) and then silence, delivered at the pace of real time as a
 * microphone does. OfficeServerRule gives every test a silent one.
 */
public final class Microphone {

	private Microphone() {
	}

	public static void hears(final byte[] sound) {
		final int[] heard = {0};
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				int n = Math.max(0, Math.min(size, sound.length - heard[0]));
				System.arraycopy(sound, heard[0], buffer, offset, n);
				Arrays.fill(buffer, offset + n, offset + size, (byte) 0);
				heard[0] += n;
				try {
					Thread.sleep(size * 1000L / (record.getSampleRate() * record.getChannelCount() * 2));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}
}
