/*
 * Stand-in for the phone's equalizer under Robolectric, whose own has a level range of 0..0 and no
 * presets: five bands from -1500 to 1500 mB, and presets that set the band levels.
 */
package phone;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@Implements(Equalizer.class)
public class PhoneEqualizer extends PhoneAudioEffect {
	// Band levels (mB) of each preset: normal, classical, dance, heavy boost
	static final short[][] PRESETS = {
			{300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100}, {1200, 900, 600, 900, 1200}};

	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
		ByteBuffer p = key.duplicate().order(ByteOrder.nativeOrder());
		switch (p.getInt(0)) {
			case Equalizer.PARAM_NUM_BANDS:
				return shorts((short) 5);
			case Equalizer.PARAM_LEVEL_RANGE:
				return shorts((short) -1500, (short) 1500);
			case Equalizer.PARAM_BAND_LEVEL:
			case Equalizer.PARAM_CURRENT_PRESET:
				// Every band's level and the current preset read 0 until something sets them,
				// whereas on a phone the effect engine reports the values it holds.
				return shorts((short) 0);
			case Equalizer.PARAM_GET_NUM_OF_PRESETS:
				return shorts((short) PRESETS.length);
			default:
				return super.getDefaultParameter(key);
		}
	}

	@Override
	@Implementation
	protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
		if (psize == 4 && ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
			short preset = AudioEffect.byteArrayToShort(value);
			if (preset < 0 || preset >= PRESETS.length) {
				return AudioEffect.ERROR_BAD_VALUE;
			}
			for (int band = 0; band < 5; band++) {
				byte[] bandParam = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder())
						.putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array();
				super.native_setParameter(8, bandParam, 2, AudioEffect.shortToByteArray(PRESETS[preset][band]));
			}
		}
		return super.native_setParameter(psize, param, vsize, value);
	}

	private static Optional<ByteBuffer> shorts(short... values) {
		ByteBuffer buffer = ByteBuffer.allocate(2 * values.length).order(ByteOrder.nativeOrder());
		for (short value : values) {
			buffer.putShort(value);
		}
		buffer.rewind();
		return Optional.of(buffer);
	}
}
