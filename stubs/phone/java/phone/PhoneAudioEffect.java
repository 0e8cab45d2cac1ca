/*
 * Stand-in for the phone's audio effect engine under Robolectric, whose own (at sdk 35) gives an
 * effect no descriptor and no control: each effect gets the descriptor of its registered type,
 * and has control, as the only app using its session does.
 */
package phone;

import android.media.audiofx.AudioEffect;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

@Implements(AudioEffect.class)
public class PhoneAudioEffect extends ShadowAudioEffect {

	@Implementation
	protected int native_setup(Object ref, String type, String uuid, int priority, int audioSession, int deviceType,
			String deviceAddress, int[] id, Object[] desc, Parcel attributionSource, boolean probe) {
		for (AudioEffect.Descriptor descriptor : AudioEffect.queryEffects()) {
			if (descriptor.type.toString().equals(type)) {
				desc[0] = descriptor;
			}
		}
		return native_setup(ref, type, uuid, priority, audioSession, id, desc, null);
	}

	@Implementation
	protected boolean native_hasControl() {
		return true;
	}
}
