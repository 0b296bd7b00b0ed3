package cal.zk.cc.filemanager;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.WebApps;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.sys.DesktopCtrl;
import org.zkoss.zk.ui.sys.ExecutionCtrl;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zk.ui.util.Configuration;

/**
 * Test rule: the least of a running ZK that the components need outside a page. A web app, a
 * desktop, a page and a current execution, so that components detach and Events.sendEvent runs
 * ZK's own dispatch (listeners, forwards, onXxx methods) at once; what is sent to the browser and
 * the events posted for later are kept.
 */
public class ZkEnv extends ExternalResource {

	public final Configuration config = new Configuration();
	public final List<AuResponse> responses = new ArrayList<AuResponse>();
	public final List<Event> posted = new ArrayList<Event>();

	private interface Answer {
		Object answer(String method, Object[] args);
	}

	@Override
	protected void before() {
		final WebApp webApp = proxy((m, a) -> "getConfiguration".equals(m) ? config : null, WebApp.class);
		TestWebApps.set(webApp);
		final Execution[] exec = new Execution[1];
		final Desktop desktop = proxy((m, a) -> {
			switch (m) {
			case "getWebApp": return webApp;
			case "getDeviceType": return "ajax";
			case "getExecution": return exec[0];
			case "beforeSendEvent": case "beforeProcessEvent": return a[0];
			default: return null;
			}
		}, Desktop.class, DesktopCtrl.class);
		final Page page = proxy((m, a) -> "getUuid".equals(m) ? "page" : null, Page.class);
		exec[0] = proxy((m, a) -> {
			switch (m) {
			case "getDesktop": return desktop;
			case "getCurrentPage": return page;
			case "addAuResponse": responses.add((AuResponse) a[a.length - 1]); return null;
			case "postEvent": posted.add((Event) a[a.length - 1]); return null;
			default: return null;
			}
		}, Execution.class, ExecutionCtrl.class);
		ExecutionsCtrl.setCurrent(exec[0]);
	}

	@Override
	protected void after() {
		ExecutionsCtrl.setCurrent(null);
	}

	/** the texts of the notifications shown */
	public List<String> notifications() {
		List<String> texts = new ArrayList<String>();
		for (AuResponse response : responses) {
			texts.add(String.valueOf(response.getRawData()[0]));
		}
		return texts;
	}

	/** an object of the given interfaces whose methods give the answer, or the type's default */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(Answer answer, Class<T> type, Class<?>... more) {
		Class<?>[] types = new Class<?>[more.length + 1];
		types[0] = type;
		System.arraycopy(more, 0, types, 1, more.length);
		return (T) Proxy.newProxyInstance(type.getClassLoader(), types, (p, m, a) -> {
			Object value = answer.answer(m.getName(), a);
			return value == null && m.getReturnType().isPrimitive() ? defaultOf(m) : value;
		});
	}

	private static Object defaultOf(Method method) {
		return method.getReturnType() == void.class ? null : Array.get(Array.newInstance(method.getReturnType(), 1), 0);
	}

	private static class TestWebApps extends WebApps {
		static void set(WebApp webApp) {
			_wapp = webApp;
		}
	}
}
