package cal.zk.cc.filemanager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Treechildren;
import org.zkoss.zul.Treeitem;

/**
 * Test helper: lays out the folder the tests browse and reads back what a tree lists.
 */
public class TestFolders {

	/** red.png, notes.txt, gallery/blue.png, and a folder "other" that the trees must not list. */
	public static File layout(File root) throws IOException {
		image(new File(root, "red.png"));
		FileUtils.write(new File(root, "notes.txt"), "notes", StandardCharsets.UTF_8);
		image(new File(root, "gallery/blue.png"));
		FileUtils.forceMkdir(new File(root, "other"));
		return root;
	}

	public static File image(File file) throws IOException {
		FileUtils.forceMkdirParent(file);
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** labels of the items directly below a tree or an item, in order */
	public static List<String> labels(Component treeOrItem) {
		List<String> labels = new ArrayList<String>();
		for (Component child : treeOrItem.getChildren()) {
			if (child instanceof Treechildren) {
				for (Component item : child.getChildren()) {
					labels.add(((Treeitem) item).getLabel());
				}
			}
		}
		return labels;
	}

	/** the item of the given label directly below a tree or an item */
	public static <T extends Treeitem> T item(Component treeOrItem, String label) {
		for (Component child : treeOrItem.getChildren()) {
			if (child instanceof Treechildren) {
				for (Component item : child.getChildren()) {
					if (label.equals(((Treeitem) item).getLabel())) {
						@SuppressWarnings("unchecked")
						T found = (T) item;
						return found;
					}
				}
			}
		}
		throw new AssertionError("no item " + label + " in " + labels(treeOrItem));
	}
}
