/*
 * The start command's launcher, no test: starts the app on the phone stand-in as Android does,
 * allows its permission requests and prints what its screen lists. The songs come from
 * stubs/phone/songs.txt, or the file named as the first argument.
 */
package phone;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnenex.volumebooster.MainActivity;
import com.dalnenex.volumebooster.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		System.setProperty("songs", args.length > 0 ? args[0] : "stubs/phone/songs.txt");
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Phone.setUp(new String(Files.readAllBytes(Paths.get(System.getProperty("songs")))), true);
		MainActivity activity = Phone.start().get();
		Phone.answerPermissions(activity, true);
		Phone.answerPermissions(activity, true);
		// the list is filled a second after the songs load
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		System.out.println("Volume Booster started; MainMusicService bound.");
		System.out.println("LR knob: " + ((TextView) activity.findViewById(R.id.lr_text)).getText());
		StringBuilder bands = new StringBuilder("Equalizer bands:");
		for (int id : new int[] {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5}) {
			bands.append(' ').append(((TextView) activity.findViewById(id)).getText());
		}
		System.out.println(bands);
		ListView list = activity.findViewById(R.id.songlist);
		ListAdapter adapter = list.getAdapter();
		System.out.println("Songs (" + (adapter == null ? 0 : adapter.getCount()) + "):");
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.song_number)).getText() + ". "
					+ ((TextView) row.findViewById(R.id.song_title)).getText() + " - "
					+ ((TextView) row.findViewById(R.id.song_artist)).getText());
		}
	}
}
