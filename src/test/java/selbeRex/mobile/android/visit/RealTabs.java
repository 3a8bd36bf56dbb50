package selbeRex.mobile.android.visit;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Test shadows (use with @Config(shadows = {RealTabs.Host.class, RealTabs.Tab.class, RealTabs.Spec.class, RealTabs.Children.class})):
 * Robolectric's own TabActivity/TabHost shadows keep a list of tabs that never starts a tab's activity. These run
 * TabHost's real code on the layout's TabHost and start each tab's activity as a child of the tab screen
 * (getParent() set, as LocalActivityManager does on a device); switching tabs pauses one child and resumes the other.
 */
public final class RealTabs {
	private RealTabs() {
	}

	@Implements(TabActivity.class)
	public static class Host extends ShadowActivityGroup {
		@RealObject
		private TabActivity real;

		@Implementation
		protected TabHost getTabHost() {
			return reflector(TabActivityReflector.class, real).getTabHost();
		}
	}

	@Implements(TabHost.class)
	public static class Tab extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(LocalActivityManager.class)
	public static class Children {
		@RealObject
		private LocalActivityManager real;
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		private String current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			ActivityController<? extends Activity> c = started.get(id);
			if (current != null && !current.equals(id))
				started.get(current).pause();
			if (c == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				c = Robolectric.buildActivity(cls, intent);
				Field parent = Activity.class.getDeclaredField("mParent");
				parent.setAccessible(true);
				parent.set(c.get(), reflector(LamReflector.class, real).getParent());
				org.robolectric.Shadows.shadowOf(c.get()).setParent(reflector(LamReflector.class, real).getParent()); // ShadowActivity answers getParent()
				started.put(id, c);
				c.create().start().postCreate(null).resume();
			} else if (!id.equals(current)) {
				c.resume();
			}
			current = id;
			return c.get().getWindow();
		}

		/** A finished tab screen's onDestroy: on a device its children are destroyed with it. */
		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			if (current != null)
				started.get(current).pause();
			for (ActivityController<? extends Activity> c : started.values())
				c.stop().destroy();
			started.clear();
			current = null;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = started.get(id);
			return c == null ? null : c.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : started.get(current).get();
		}
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();
	}

	@ForType(LocalActivityManager.class)
	interface LamReflector {
		@Accessor("mParent")
		Activity getParent();
	}
}
