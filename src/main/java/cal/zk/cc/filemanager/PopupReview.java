/*
 * Window that, once composed, becomes a closable modal dialog sized to 90% each way with
 * scrollable content.
 */
package cal.zk.cc.filemanager;

import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Window;

public class PopupReview extends Window implements AfterCompose {
	public void afterCompose() {
		init();
	}

	private void init() {
		setMode("modal");
		setContentStyle("overflow:auto;");

		setClosable(true);
		setWidth("90%");
		setHeight("90%");
	}
}
