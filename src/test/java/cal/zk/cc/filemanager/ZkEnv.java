package cal.zk.cc.filemanager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.WebApps;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.sys.ExecutionCtrl;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zk.ui.util.Configuration;

/**
 * Test rule: the least of a running ZK that the components need outside a page, a web app whose
 * configuration detaching reads and a current execution that keeps what is sent to the browser
 * and the events posted.
 */
public class ZkEnv extends ExternalResource {

	public final List<AuResponse> responses = new ArrayList<AuResponse>();
	public final List<Event> posted = new ArrayList<Event>();

	@Override
	protected void before() {
		final Configuration config = new Configuration();
		config.enableEventThread(true);
		final WebApp webApp = proxy(WebApp.class, (p, m, a) -> "getConfiguration".equals(m.getName()) ? config : null);
		TestWebApps.set(webApp);
		final Desktop desktop = proxy(Desktop.class,
				(p, m, a) -> "getWebApp".equals(m.getName()) ? webApp : "getDeviceType".equals(m.getName()) ? "ajax" : null);
		ExecutionsCtrl.setCurrent(proxy(Execution.class, (p, m, a) -> {
			if ("getDesktop".equals(m.getName())) {
				return desktop;
			} else if ("addAuResponse".equals(m.getName())) {
				responses.add((AuResponse) a[a.length - 1]);
			} else if ("postEvent".equals(m.getName())) {
				posted.add((Event) a[a.length - 1]);
			}
			return m.getReturnType() == boolean.class ? false : null;
		}, ExecutionCtrl.class));
	}

	@Override
	protected void after() {
		ExecutionsCtrl.setCurrent(null);
	}

	/** the text of the notifications shown */
	public List<String> notifications() {
		List<String> texts = new ArrayList<String>();
		for (AuResponse response : responses) {
			texts.add(String.valueOf(response.getRawData()[0]));
		}
		return texts;
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler, Class<?>... more) {
		Class<?>[] types = Arrays.copyOf(more, more.length + 1);
		types[more.length] = type;
		return (T) Proxy.newProxyInstance(type.getClassLoader(), types, handler);
	}

	private static class TestWebApps extends WebApps {
		static void set(WebApp webApp) {
			_wapp = webApp;
		}
	}
}
