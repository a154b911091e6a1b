// The app's host here (no device): starts the stub server, launches LaunchActivity under
// Robolectric, lets its 3 s timer run and prints what the home screen shows. See README "Start".
package freepai.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import freepai.stub.StubServer;
import net.quanotec.app.freePai.DefaultActivity;
import net.quanotec.app.freePai.LaunchActivity;
import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.adapter.DefaultAdapter;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Ware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		StubServer server = new StubServer(8765);
		server.start();
		Constants.URL.BASE = server.base();
		try {
			LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			idle(20);
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			Intent next = shadowOf(launch).getNextStartedActivity();
			DefaultActivity home = Robolectric.buildActivity(DefaultActivity.class, next).setup().get();
			ListView list = (ListView) home.findViewById(R.id.lv_default);
			DefaultAdapter adapter = (DefaultAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			ViewPager carousel = (ViewPager) list.findViewById(R.id.vp_headview);
			for (int i = 0; i < 100 && (adapter.getCount() == 0 || carousel.getAdapter() == null); i++) {
				idle(1);
			}
			System.out.println("title: " + ((TextView) home.findViewById(R.id.tv_main)).getText());
			for (List<Ware> row : adapter.getData()) {
				StringBuilder line = new StringBuilder("row:");
				for (Ware ware : row) {
					line.append("  ").append(ware.getName()).append(" (").append(home.getString(R.string.surplus))
							.append(ware.getCount()).append(')');
				}
				System.out.println(line);
			}
			System.out.println("carousel actives: " + (carousel.getAdapter() == null ? 0 : carousel.getAdapter().getCount()));
		} finally {
			server.stop();
		}
	}

	private static void idle(int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
